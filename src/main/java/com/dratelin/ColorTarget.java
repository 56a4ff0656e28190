/*
 * Something whose colour and label can be set, such as a GameButton.
 */
package com.dratelin;

public interface ColorTarget {
	void setColor(int color);

	void setLabel(String label);
}

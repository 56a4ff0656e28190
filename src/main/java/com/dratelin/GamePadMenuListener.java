/*
 * Opens the edit menu; the flag is true when the pad was tapped.
 */
package com.dratelin;

public interface GamePadMenuListener {
	void showGamePadEditMenu(boolean isSpecial);
}

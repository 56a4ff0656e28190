package com.dratelin;

// a controller item whose colour and key label can be set: a game button
public interface ColorTarget {
	void setColor(int color);

	void setLabel(String label);
}

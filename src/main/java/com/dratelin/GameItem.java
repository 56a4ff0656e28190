package com.dratelin;

import java.io.Serializable;

// a controller item, centred on x, y
public class GameItem implements Serializable {
	int x;
	int y;
	int size;

	/**
	 * A hit lies inside a circle of diameter size, the edge included.
	 */
	boolean contains(float touchX, float touchY) {
		return Math.hypot(touchX - x, touchY - y) <= size / 2f;
	}
}

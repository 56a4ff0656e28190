package com.dratelin;

import java.io.Serializable;

// an item of the game controller, centred on x, y
public class GameItem implements Serializable {
	int x;
	int y;
	int size;

	boolean contains(float touchX, float touchY) {
		return Math.hypot(touchX - x, touchY - y) <= size / 2f;
	}
}

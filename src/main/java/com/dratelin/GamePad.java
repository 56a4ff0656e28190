package com.dratelin;

public class GamePad extends GameItem implements KeyTarget {
	String upKey;
	String downKey;
	String leftKey;
	String rightKey;
	boolean shown = true;

	public void setUpKey(String key) {
		upKey = key;
	}

	public void setDownKey(String key) {
		downKey = key;
	}

	public void setLeftKey(String key) {
		leftKey = key;
	}

	public void setRightKey(String key) {
		rightKey = key;
	}

	// the key of the direction under a touch at dx, dy from the centre
	String keyAt(float dx, float dy) {
		// Ties go to the vertical keys: an exact diagonal goes up or down, and the centre itself
		// (dx 0, dy 0) gives downKey.
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx < 0 ? leftKey : rightKey;
		}
		return dy < 0 ? upKey : downKey;
	}

	@Override
	boolean contains(float touchX, float touchY) {
		return shown && super.contains(touchX, touchY);
	}
}

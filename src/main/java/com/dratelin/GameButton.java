/*
 * A controller button: a GameItem that also carries the key label it sends and its fill colour,
 * both set through ColorTarget.
 */
package com.dratelin;

public class GameButton extends GameItem implements ColorTarget {
	String label;
	int color;

	GameButton(String label, int color, int x, int y, int size) {
		this.label = label;
		this.color = color;
		this.x = x;
		this.y = y;
		this.size = size;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}
}

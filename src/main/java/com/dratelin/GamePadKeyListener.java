/*
 * Receives GController's key codes when a finger presses a key or leaves it.
 */
package com.dratelin;

public interface GamePadKeyListener {
	void pressKey(int key);

	void releaseKey(int key);
}

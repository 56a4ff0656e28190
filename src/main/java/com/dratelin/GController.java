/*
 * Draws an on-screen game controller, made of one direction pad and any number of round buttons,
 * and turns touches on it into key presses for the GamePadKeyListener. In play mode, onTouchEvent
 * finds the item under each finger with itemAt, keyCode maps that item's label to a code, and
 * holdKey releases the finger's old key before pressing the new one, so sliding a finger moves the
 * press. In edit mode, touches select and drag items instead, and a tap opens the edit menu
 * through the GamePadMenuListener. setListeners must run before the first touch lands on an item.
 */
package com.dratelin;

import static android.view.KeyEvent.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GController extends View {

	/**
	 * The two tables are parallel, so the label at position i sends the code at position i; both
	 * hold 19 entries and must keep the same order. BS is KEYCODE_DEL, Android's backspace, while
	 * Del is KEYCODE_FORWARD_DEL.
	 */
	private static final List<String> KEY_LABELS = Arrays.asList("↑", "↓", "←", "→", "▂▂", "↵",
			"ESC", "BS", "Del", "Tab", "CSL", "LS", "RS", "LC", "RC", "LA", "RA", "PU", "PD");
	private static final int[] KEY_CODES = { KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT,
			KEYCODE_DPAD_RIGHT, KEYCODE_SPACE, KEYCODE_ENTER, KEYCODE_ESCAPE, KEYCODE_DEL,
			KEYCODE_FORWARD_DEL, KEYCODE_TAB, KEYCODE_CAPS_LOCK, KEYCODE_SHIFT_LEFT,
			KEYCODE_SHIFT_RIGHT, KEYCODE_CTRL_LEFT, KEYCODE_CTRL_RIGHT, KEYCODE_ALT_LEFT,
			KEYCODE_ALT_RIGHT, KEYCODE_PAGE_UP, KEYCODE_PAGE_DOWN };

	/**
	 * These three fields are package-visible so that profile code can swap in a loaded layout.
	 * After a swap, selected must be cleared and the view invalidated.
	 */
	GamePad gamePad = new GamePad();
	List<GameButton> buttons = new ArrayList<GameButton>();
	GameItem selected;

	private GamePadKeyListener keyListener;
	private GamePadMenuListener menuListener;
	private boolean editMode;
	/**
	 * Alpha from 0 to 255 used only in play mode; edit mode draws items opaque.
	 */
	private int controllerAlpha = 255;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// the key that each finger holds down, by pointer id
	private final SparseIntArray heldKeys = new SparseIntArray();
	/**
	 * The point where the current edit gesture last was, and whether it has passed the 10-pixel
	 * drag threshold. A touch that never drags counts as a tap.
	 */
	private float downX;
	private float downY;
	private boolean dragged;

	public GController(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListeners(GamePadKeyListener keyListener, GamePadMenuListener menuListener) {
		this.keyListener = keyListener;
		this.menuListener = menuListener;
	}

	public void setGamePad(int x, int y, int size) {
		gamePad.x = x;
		gamePad.y = y;
		setGamePadSize(size);
	}

	public void setGamePadKeys(String up, String down, String left, String right) {
		gamePad.upKey = up;
		gamePad.downKey = down;
		gamePad.leftKey = left;
		gamePad.rightKey = right;
		invalidate();
	}

	public void setGamePadShown(boolean shown) {
		gamePad.shown = shown;
		invalidate();
	}

	public void setGamePadSize(int size) {
		gamePad.size = size;
		invalidate();
	}

	public void clearButtons() {
		buttons.clear();
		invalidate();
	}

	public void addButton(String label, int color, int x, int y, int size) {
		buttons.add(new GameButton(label, color, x, y, size));
		invalidate();
	}

	/**
	 * A new button starts as "n/a", which sends no key, in the middle of the view. Before layout,
	 * getWidth() is 0, which places it at the top-left.
	 */
	public void addNewButton(int size) {
		addButton("n/a", Color.GRAY, getWidth() / 2, getHeight() / 2, size);
	}

	/**
	 * When the pad is selected, remove finds nothing in the list, so the pad stays, although the
	 * selection is still cleared.
	 */
	public void removeSelected() {
		buttons.remove(selected);
		selected = null;
		invalidate();
	}

	/**
	 * Precondition: an item is selected. This works for the pad as well as for buttons, since size
	 * is a GameItem field.
	 */
	public void setSelectedSize(int size) {
		selected.size = size;
		invalidate();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		selected = null;
		invalidate();
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setControllerAlpha(int alpha) {
		controllerAlpha = alpha;
		invalidate();
	}

	// the KeyEvent code of a key label; 0, sending nothing, for "n/a"
	static int keyCode(String label) {
		int index = KEY_LABELS.indexOf(label);
		// charAt(0) runs before any match, so the label must not be empty.
		char first = label.charAt(0);
		if (index >= 0) {
			return KEY_CODES[index];
		} else if (label.matches("F([1-9]|1[0-2])")) {
			return KEYCODE_F1 + Integer.parseInt(label.substring(1)) - 1;
		} else if (label.matches("[0-9]")) {
			return KEYCODE_0 + first - '0';
		}
		// A single capital letter such as Z gives KEYCODE_A + 25, which is 54. Any other label,
		// including "n/a", gives 0.
		return label.matches("[A-Z]") ? KEYCODE_A + first - 'A' : 0;
	}

	private GameItem itemAt(float x, float y) {
		// Buttons are searched from last to first, the reverse of drawing order, so the button
		// drawn on top wins where circles overlap. The pad is checked last and matches only when
		// shown.
		for (int i = buttons.size() - 1; i >= 0; i--) {
			if (buttons.get(i).contains(x, y)) {
				return buttons.get(i);
			}
		}
		return gamePad.contains(x, y) ? gamePad : null;
	}

	// holds down the key under a finger, releasing the one that it held before
	private void holdKey(int pointerId, float x, float y) {
		// A NaN x fails every contains test, so callers pass NaN when a finger lifts: the key
		// becomes 0 and only the old key is released.
		GameItem item = itemAt(x, y);
		// On the pad, the key comes from the offset to its centre. A touch straight above the
		// centre picks upKey, and a label of ↑ gives KEYCODE_DPAD_UP, which is 19.
		int key = item == null ? 0 : keyCode(item == gamePad ? gamePad.keyAt(x - gamePad.x,
				y - gamePad.y) : ((GameButton) item).label);
		// SparseIntArray gives 0 for an unknown pointer id, which reads as no key held.
		int oldKey = heldKeys.get(pointerId);
		// Events are sent only when the key changes, so moving within one button sends nothing
		// more. Sliding from ↑ to ← sends a release of 19, then a press of 21.
		if (oldKey != key) {
			if (oldKey != 0) {
				keyListener.releaseKey(oldKey);
			}
			heldKeys.put(pointerId, key);
			if (key != 0) {
				keyListener.pressKey(key);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action lets POINTER_DOWN and POINTER_UP compare as plain actions, and the
		// action index names the finger that changed.
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		float x = event.getX(index);
		float y = event.getY(index);
		// A first finger on empty space, or any first finger in edit mode, starts a possible
		// selection. In play mode this returns false, so the touch goes to the view beneath and
		// the rest of that gesture never reaches this view.
		if (action == MotionEvent.ACTION_DOWN && (editMode || itemAt(x, y) == null)) {
			selected = itemAt(x, y);
			downX = x;
			downY = y;
			dragged = false;
			return editMode;
		}
		if (editMode) {
			if (selected != null && action == MotionEvent.ACTION_MOVE
					&& (dragged || Math.hypot(x - downX, y - downY) > 10)) {
				dragged = true;
				// The item moves by the step since the last event, and then the reference point
				// follows the finger.
				selected.x += (int) (x - downX);
				selected.y += (int) (y - downY);
				downX = x;
				downY = y;
				invalidate();
			} else if (selected != null && action == MotionEvent.ACTION_UP && !dragged) {
				invalidate();
				menuListener.showGamePadEditMenu(selected == gamePad);
			}
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
			// MOVE carries every pointer, so each finger is tested again. CANCEL passes NaN for
			// each finger, which releases all held keys.
			for (int i = 0; i < event.getPointerCount(); i++) {
				holdKey(event.getPointerId(i), action == MotionEvent.ACTION_CANCEL ? Float.NaN
						: event.getX(i), event.getY(i));
			}
		} else {
			// DOWN and POINTER_DOWN press the key under the new finger. UP and POINTER_UP pass
			// NaN, so only that finger's key is released.
			boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
			holdKey(event.getPointerId(index), up ? Float.NaN : x, y);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAlpha(editMode ? 255 : controllerAlpha);
		if (gamePad.shown) {
			// The four direction labels sit a third of the size from the centre. For a 180-pixel
			// pad that is 60 pixels, inside its 90-pixel radius.
			float r = gamePad.size / 3f;
			drawItem(canvas, gamePad, Color.DKGRAY, null);
			drawLabel(canvas, gamePad.upKey, gamePad.x, gamePad.y - r);
			drawLabel(canvas, gamePad.downKey, gamePad.x, gamePad.y + r);
			drawLabel(canvas, gamePad.leftKey, gamePad.x - r, gamePad.y);
			drawLabel(canvas, gamePad.rightKey, gamePad.x + r, gamePad.y);
		}
		// Buttons are drawn in list order, so later ones cover earlier ones, which matches the
		// reverse search in itemAt.
		for (GameButton button : buttons) {
			drawItem(canvas, button, button.color, button.label);
		}
		if (editMode && selected != null) {
			// The selection is outlined by drawing the item again as a 6-pixel yellow stroke, and
			// the style goes back to FILL for the next frame.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			drawItem(canvas, selected, Color.YELLOW, null);
			paint.setStyle(Paint.Style.FILL);
		}
	}

	// a filled circle, labelled in black on light colours, in white on dark ones
	private void drawItem(Canvas canvas, GameItem item, int color, String label) {
		// setColor overwrites alpha with the colour's own, so the frame's alpha is saved first and
		// restored after each setColor.
		int alpha = paint.getAlpha();
		paint.setColor(color);
		paint.setAlpha(alpha);
		// Text is a quarter of the item's size, so a 100-pixel button gets 25.
		paint.setTextSize(item.size / 4f);
		canvas.drawCircle(item.x, item.y, item.size / 2f, paint);
		// Brightness uses weights 3, 6 and 1, for a maximum of 2550, with the cut at 1280. Pure
		// red scores 765 and gets white text; yellow scores 2295 and gets black text.
		boolean light = Color.red(color) * 3 + Color.green(color) * 6 + Color.blue(color) > 1280;
		paint.setColor(light ? Color.BLACK : Color.WHITE);
		paint.setAlpha(alpha);
		if (label != null) {
			drawLabel(canvas, label, item.x, item.y);
		}
	}

	private void drawLabel(Canvas canvas, String label, float x, float y) {
		// Subtracting half of ascent plus descent centres the text vertically on y instead of
		// putting its baseline there.
		canvas.drawText(label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
	}
}

package com.dratelin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// the on-screen game controller drawn over the page: a game pad and game buttons
public class GController extends View {

	private static final List<String> NAMED_KEYS = Arrays.asList("↑", "↓", "←", "→", "▂▂",
			"↵", "ESC", "BS", "Del", "Tab", "CSL", "LS", "RS", "LC", "RC", "LA", "RA", "PU", "PD");
	private static final int[] NAMED_KEY_CODES = { KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT,
			KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ESCAPE,
			KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_TAB,
			KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT,
			KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT, KeyEvent.KEYCODE_ALT_LEFT,
			KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN };

	GamePad gamePad = new GamePad();
	List<GameButton> buttons = new ArrayList<GameButton>();
	GameItem selected;

	private GamePadKeyListener keyListener;
	private GamePadMenuListener menuListener;
	private boolean editMode;
	private int controllerAlpha = 255;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// the key each finger holds down, by pointer id
	private final SparseIntArray pressedKeys = new SparseIntArray();
	private float lastX;
	private float lastY;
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
		selected = null;
		invalidate();
	}

	public void addButton(String label, int color, int x, int y, int size) {
		buttons.add(new GameButton(label, color, x, y, size));
		invalidate();
	}

	public void addNewButton(int size) {
		addButton("n/a", 0xff666666, getWidth() / 2, getHeight() / 2, size);
	}

	public void removeSelected() {
		buttons.remove(selected);
		selected = null;
		invalidate();
	}

	public void setSelectedSize(int size) {
		if (selected != null) {
			selected.size = size;
			invalidate();
		}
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

	// the KeyEvent code of a key label, 0 for "n/a"
	static int keyCode(String label) {
		int index = NAMED_KEYS.indexOf(label);
		if (index >= 0) {
			return NAMED_KEY_CODES[index];
		}
		char first = label.charAt(0);
		if (label.length() == 1 && first >= '0' && first <= '9') {
			return KeyEvent.KEYCODE_0 + first - '0';
		}
		if (label.length() == 1 && first >= 'A' && first <= 'Z') {
			return KeyEvent.KEYCODE_A + first - 'A';
		}
		if (first == 'F' && label.matches("F([1-9]|1[0-2])")) {
			return KeyEvent.KEYCODE_F1 + Integer.parseInt(label.substring(1)) - 1;
		}
		return 0;
	}

	private GameItem itemAt(float x, float y) {
		for (int i = buttons.size() - 1; i >= 0; i--) {
			if (buttons.get(i).contains(x, y)) {
				return buttons.get(i);
			}
		}
		return gamePad.contains(x, y) ? gamePad : null;
	}

	private int keyAt(float x, float y) {
		GameItem item = itemAt(x, y);
		if (item == gamePad) {
			return keyCode(gamePad.keyAt(x - gamePad.x, y - gamePad.y));
		}
		return item == null ? 0 : keyCode(((GameButton) item).label);
	}

	// holds the key under a finger down, releasing the one it held before
	private void holdKey(int pointerId, int key) {
		int oldKey = pressedKeys.get(pointerId);
		if (oldKey == key) {
			return;
		}
		if (oldKey != 0) {
			keyListener.releaseKey(oldKey);
		}
		pressedKeys.put(pointerId, key);
		if (key != 0) {
			keyListener.pressKey(key);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		float x = event.getX(index);
		float y = event.getY(index);
		if (editMode) {
			return editTouch(action, x, y);
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (action == MotionEvent.ACTION_DOWN && itemAt(x, y) == null) {
				return false;
			}
			holdKey(event.getPointerId(index), keyAt(x, y));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				holdKey(event.getPointerId(i), keyAt(event.getX(i), event.getY(i)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			holdKey(event.getPointerId(index), 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < pressedKeys.size(); i++) {
				holdKey(pressedKeys.keyAt(i), 0);
			}
			break;
		}
		return true;
	}

	// edit mode: a tap selects an item and opens its menu, a drag moves it
	private boolean editTouch(int action, float x, float y) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selected = itemAt(x, y);
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null && (dragged || Math.hypot(x - lastX, y - lastY) > 10)) {
				dragged = true;
				selected.x += (int) (x - lastX);
				selected.y += (int) (y - lastY);
			} else {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (selected != null && !dragged) {
				menuListener.showGamePadEditMenu(selected == gamePad);
			}
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int alpha = editMode ? 255 : controllerAlpha;
		paint.setTextSize(gamePad.size / 6f);
		if (gamePad.shown) {
			float r = gamePad.size / 2f;
			drawCircle(canvas, gamePad, 0xff444444, alpha);
			drawLabel(canvas, gamePad.upKey, gamePad.x, gamePad.y - r * 2 / 3, Color.WHITE, alpha);
			drawLabel(canvas, gamePad.downKey, gamePad.x, gamePad.y + r * 2 / 3, Color.WHITE, alpha);
			drawLabel(canvas, gamePad.leftKey, gamePad.x - r * 2 / 3, gamePad.y, Color.WHITE, alpha);
			drawLabel(canvas, gamePad.rightKey, gamePad.x + r * 2 / 3, gamePad.y, Color.WHITE, alpha);
		}
		for (GameButton button : buttons) {
			paint.setTextSize(button.size / 3f);
			drawCircle(canvas, button, button.color, alpha);
			boolean light = Color.red(button.color) * 299 + Color.green(button.color) * 587
					+ Color.blue(button.color) * 114 > 128000;
			drawLabel(canvas, button.label, button.x, button.y,
					light ? Color.BLACK : Color.WHITE, alpha);
		}
		if (editMode && selected != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setColor(Color.YELLOW);
			canvas.drawCircle(selected.x, selected.y, selected.size / 2f + 4, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}

	private void drawCircle(Canvas canvas, GameItem item, int color, int alpha) {
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawCircle(item.x, item.y, item.size / 2f, paint);
	}

	private void drawLabel(Canvas canvas, String label, float x, float y, int color, int alpha) {
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawText(label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
	}
}

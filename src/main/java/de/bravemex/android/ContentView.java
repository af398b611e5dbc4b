/*
 * Painting is split between threads. Any thread marks regions in dirty and calls postInvalidate,
 * and paintPending brings the bitmap up to date, run either by onDraw or by serviceRepaints.
 * paintPending takes Displayable.LOCK before dirty, and repaintRegion takes only dirty, so marks
 * can be added while a paint runs. onSizeChanged replaces the bitmap and canvas under LOCK and
 * then marks the whole view. The input method is given TextInput as its connection.
 */
package de.bravemex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.dialog.Display;
import app.dialog.Displayable;
import app.dialog.Graphics;

/**
 * The one view of the MIDletManager. The current Displayable is painted into a screen-sized
 * bitmap through one Graphics, and onDraw shows that bitmap. repaint marks a region and may be
 * called from any thread; serviceRepaints paints the marked region at once on the calling thread,
 * so it never waits for the UI thread. Touches, keys, typed text and size changes go to
 * Display.getCurrent().
 */
public final class ContentView extends View {

	/**
	 * Also sent by MIDletManager.onBackPressed.
	 */
	public static final int KEY_BACK = -101;

	/** current size of this view */
	public int width;
	/**
	 * Set together with the bitmap in onSizeChanged; both stay 0 until the first valid size.
	 */
	public int height;

	private final MIDletManager manager;

	/** marked region; guarded by itself and never held while painting */
	private final Rect dirty = new Rect();

	/** the painted screen; painting holds Displayable.LOCK */
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Graphics graphics;

	private final TextInput textInput;

	ContentView(MIDletManager manager) {
		super(manager);
		this.manager = manager;
		this.textInput = new TextInput(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * True when the window has the fullscreen flag.
	 */
	public boolean isFullscreen() {
		return (manager.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * Marks the whole view for painting.
	 */
	public void repaint() {
		repaintRegion(0, 0, width, height);
	}

	/**
	 * Marks the region between the given edges for painting.
	 */
	public void repaintRegion(int left, int top, int right, int bottom) {
		synchronized (dirty) {
			// union grows the region: marking (0,0,10,10) then (20,20,30,30) leaves (0,0,30,30),
			// so one paint covers both.
			dirty.union(left, top, right, bottom);
			// The flag is set under the same lock that paintPending clears it under, so it always
			// matches dirty.
			Displayable.repaintPending = true;
		}
		// postInvalidate runs outside the lock, so the UI thread is never asked to draw while
		// dirty is held.
		postInvalidate(left, top, right, bottom);
	}

	/**
	 * Paints what is marked now, on the calling thread.
	 */
	public void serviceRepaints() {
		// The pending flag is true only while this call is painting.
		Displayable.serviceRepaintsPending = true;
		if (paintPending()) {
			// The UI thread is asked to show the bitmap only when something was actually painted
			// into it.
			postInvalidate();
		}
		Displayable.serviceRepaintsPending = false;
	}

	/**
	 * The text input state of this view; reset() drops what the input method has typed so far.
	 */
	public TextInput getTextInput() {
		return textInput;
	}

	/**
	 * Paints the marked region of the current displayable into the bitmap. Returns false when
	 * nothing was painted.
	 */
	private boolean paintPending() {
		synchronized (Displayable.LOCK) {
			Rect region;
			synchronized (dirty) {
				// Before the first size there is no bitmap, so the marks are kept and painted once
				// it exists.
				if (dirty.isEmpty() || buffer == null) {
					return false;
				}
				// The region is copied and dirty emptied before painting, so marks made during the
				// paint wait for the next pass instead of being lost.
				region = new Rect(dirty);
				dirty.setEmpty();
				Displayable.repaintPending = false;
			}
			Displayable current = Display.getCurrent();
			if (current == null) {
				// With no current displayable the marks are already cleared, so nothing is drawn
				// for them later.
				return false;
			}
			if (graphics == null) {
				graphics = new Graphics();
			}
			// The clip is saved and restored so the next pass starts unclipped; the finally block
			// restores it even when paint throws.
			int saved = bufferCanvas.save();
			try {
				bufferCanvas.clipRect(region);
				graphics.setCanvas(bufferCanvas);
				current.paint(graphics);
			} catch (RuntimeException e) {
				android.util.Log.w("ContentView", "paint", e);
			} finally {
				bufferCanvas.restoreToCount(saved);
			}
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Pending marks are painted first, so the bitmap shown is current.
		paintPending();
		synchronized (Displayable.LOCK) {
			if (buffer != null) {
				canvas.drawBitmap(buffer, 0, 0, null);
			}
		}
	}

	/**
	 * The first size starts the MIDlet. Later sizes go to the current displayable: setSize first,
	 * then sizeChanged.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero or negative size is ignored, and the old bitmap stays.
		if (w <= 0 || h <= 0) {
			return;
		}
		synchronized (Displayable.LOCK) {
			width = w;
			height = h;
			// The new bitmap starts blank and is filled by the repaint at the end.
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
		}
		// startMidlet only creates the MIDlet while none exists, so later size changes do not
		// start it again.
		manager.startMidlet();
		Displayable current = Display.getCurrent();
		if (current != null) {
			current.setSize(w, h);
			current.sizeChanged(w, h);
		}
		repaint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Displayable current = Display.getCurrent();
		if (current == null) {
			return true;
		}
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			// Move events report every pointer; other actions concern only the pointer at the
			// action index. For example, a second finger going down reports only index 1.
			if (action != MotionEvent.ACTION_MOVE && i != event.getActionIndex()) {
				continue;
			}
			// the MIDlet reads which finger it is from this property, as on a multi-touch handset
			System.setProperty("com.nokia.pointer.number", String.valueOf(event.getPointerId(i)));
			int x = (int) event.getX(i);
			int y = (int) event.getY(i);
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					current.pointerPressed(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					current.pointerDragged(x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					current.pointerReleased(x, y);
					break;
				default:
					break;
			}
		}
		// Returning true keeps the rest of the gesture coming to this view, even with no
		// displayable.
		return true;
	}

	/**
	 * Android key codes as the MIDlet expects them; 0 for keys it does not take.
	 */
	static int toMidletKey(int keyCode, KeyEvent event) {
		// Example: DPAD_LEFT gives -3, ENTER gives 10 and a letter key gives its character. 8, 9
		// and 10 are the ASCII backspace, tab and line feed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return KEY_BACK;
			case KeyEvent.KEYCODE_MENU:
				return -102;
			case KeyEvent.KEYCODE_DPAD_UP:
				return -1;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return -2;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return -3;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return -4;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return -5;
			case KeyEvent.KEYCODE_PAGE_UP:
				return -103;
			case KeyEvent.KEYCODE_PAGE_DOWN:
				return -104;
			case KeyEvent.KEYCODE_MOVE_HOME:
				return -105;
			case KeyEvent.KEYCODE_MOVE_END:
				return -106;
			case KeyEvent.KEYCODE_DEL:
				return 8;
			case KeyEvent.KEYCODE_TAB:
				return 9;
			case KeyEvent.KEYCODE_ENTER:
				return 10;
			default:
				// getUnicodeChar gives 0 for keys with no character, and onKeyDown then hands
				// those back to Android.
				return event.getUnicodeChar();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = toMidletKey(keyCode, event);
		Displayable current = Display.getCurrent();
		if (code == 0 || current == null) {
			// Unmapped keys, and every key while no displayable is shown, get the default
			// handling.
			return super.onKeyDown(keyCode, event);
		}
		current.keyPressed(code);
		return true;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true lets the soft keyboard attach to this view.
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		// No extract editor, so the input method does not cover the view with its own full-screen
		// field.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return textInput;
	}

	/**
	 * The input method's connection to the view. Committed text goes to the current displayable
	 * as a message; key events (delete, enter) come back through onKeyDown.
	 */
	public static final class TextInput extends BaseInputConnection {

		TextInput(View view) {
			// true makes this a full editor, so getEditable returns a buffer that reset can clear.
			super(view, true);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			Displayable current = Display.getCurrent();
			// Empty commits are dropped.
			if (current != null && text.length() > 0) {
				current.onMessage(text.toString());
			}
			// The buffer is cleared after each commit, so the next commit holds only new text.
			reset();
			return true;
		}

		/**
		 * Drops the text and composing state the input method holds.
		 */
		public void reset() {
			Editable editable = getEditable();
			if (editable != null) {
				editable.clear();
			}
		}
	}
}

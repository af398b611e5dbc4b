/*
 * Base class for anything that can be shown. It keeps a title, a command list, a command listener,
 * a full-screen flag and a width and height. The width and height are read from MIDletManager's
 * content view when the object is built, so that view must already exist. The static repaint
 * helpers forward to the content view and log failures instead of throwing. Key, pointer, message,
 * show/hide and size-change callbacks are empty for subclasses to override; setFullScreenMode
 * passes the request on to the Display singleton.
 */
package app.dialog;

import de.bravemex.android.MIDletManager;

import java.util.Vector;

public abstract class Displayable {

	static int KEY_DPAD_DOWN = 20;
	static int KEY_DPAD_CENTER = 23;

	static int KEY_SOFT_LEFT = -1;
	static int KEY_SOFT_RIGHT = -1;
	static int KEY_CLEAR = -1;
	static int KEY_BACK = -1;
	static int KEY_0 = 7;
	static int KEY_1 = 8;
	static int KEY_2 = 9;
	static int KEY_3 = 10;
	static int KEY_4 = 11;
	static int KEY_5 = 12;
	static int KEY_6 = 13;
	static int KEY_7 = 14;
	static int KEY_8 = 15;
	static int KEY_8_ALT = 15;
	static int KEY_POUND = 18;
	static int KEY_STAR = 17;

	static int KEY_DPAD_LEFT = 21;
	static int KEY_DPAD_RIGHT = 22;
	static int KEY_DPAD_UP = 19;

	private static String TAG = "Displayable";

	public static final Object LOCK;
	public static boolean repaintPending = false;
	public static boolean serviceRepaintsPending = false;

	protected String title;
	protected CommandListener commandListener;
	public boolean fullScreen = false;

	static {
		LOCK = new Object();
	}

	protected Vector commands = new Vector();

	/**
	 * Width of this displayable in pixels.
	 */
	protected int width = MIDletManager.instance.getContentView().width;

	/**
	 * Height of this displayable in pixels.
	 */
	protected int height = MIDletManager.instance.getContentView().height;

	/**
	 * Turns width and height into the right and bottom edges the content view expects; for example
	 * (10, 20, 30, 40) becomes 10, 20, 40, 60. Any exception is logged and swallowed.
	 */
	static public void repaintRegion (int x, int y, int width, int height) {
		try {
			MIDletManager.instance.getContentView().repaintRegion(x, y, x + width, y + height);
		} catch (Exception e) {
			android.util.Log.w(TAG, "repaint(..)", e);
		}
	}

	/**
	 * Always true, whichever displayable is current.
	 */
	static public boolean isShown () {
		return true;
	}

	/**
	 * Always true as well; no state is consulted.
	 */
	static public boolean isActive () {
		return true;
	}

	/**
	 * Requests a full repaint of the content view; a failure is only logged.
	 */
	static public void repaint2 () {
		try {
			MIDletManager.instance.getContentView().repaint();
		} catch (Exception e) {
			android.util.Log.w(TAG, "repaint()", e);
		}
	}

	/**
	 * Asks the content view to service pending repaints; exceptions are logged, not rethrown.
	 */
	static public void serviceRepaints2 () {
		try {
			MIDletManager.instance.getContentView().serviceRepaints();
		} catch (Exception e) {
			android.util.Log.w(TAG, "serviceRepaints()", e);
		}
	}

	/**
	 * Only stores the size; sizeChanged is not called.
	 */
	public void setSize (int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Renders this displayable with the given graphics.
	 */
	public abstract void paint (Graphics g);

	public void sizeChanged (int width, int height) {
	}

	/**
	 * Null is rejected, but duplicates are kept, so adding the same command twice lists it twice.
	 */
	public void addCommand (Command cmd) {
		if (cmd == null) {
			throw new NullPointerException("Command cannot be null");
		}

		this.commands.add(cmd);
	}

	/**
	 * The flag is set first because requestFullscreen reads it. Needs Display.getInstance to
	 * have run; INSTANCE is null until then.
	 */
	public final void setFullScreenMode (boolean enable) {

		android.util.Log.v(TAG, "setFullScreenMode(" + enable + ")");

		fullScreen = enable;

		Display.INSTANCE.requestFullscreen(this);
	}

	public void keyPressed (int keycode) {
	}

	public void pointerPressed (int x, int y) {
	}

	public void pointerReleased (int x, int y) {
	}

	public void pointerDragged (int x, int y) {
	}

	public void onMessage (String message) {
	}

	public final void setTitle (String title) {
		this.title = title;
	}

	/**
	 * Replaces any earlier listener; passing null leaves no listener.
	 */
	public void setCommandListener (CommandListener l) {
		this.commandListener = l;
	}

	public void showNotify () {
	}

	public void hideNotify () {
	}

	public final String getTitle () {
		return this.title;
	}

	/**
	 * Returns the live Vector rather than a copy, so a caller's changes alter this displayable's
	 * commands.
	 */
	public final Vector getCommands () {
		return this.commands;
	}

	public final CommandListener getCommandListener () {
		return this.commandListener;
	}

	public final int getHeight () {
		return this.height;
	}

	public final int getWidth () {
		return this.width;
	}
}

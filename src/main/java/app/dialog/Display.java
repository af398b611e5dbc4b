/*
 * Keeps one Display for the app and the screen currently shown, and sizes screens for the Android
 * window. getInstance must run first: it stores the platform and fills in the colour figures from
 * MIDletManager's pixel format, which getColorCount then reports. setCurrent hands an Alert to the
 * alert itself. Any other screen is swapped in and gets its fullscreen flag through
 * setFullScreenMode, which changes the window flags on the main thread or posts a task there and
 * polls the content view. requestFullscreen takes the same path for the current screen and only
 * resizes other screens.
 */
package app.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.view.WindowManager;

import app.platform.Platform;

import de.bravemex.android.MIDletManager;

/**
 * Holds one shared instance. The current displayable and the color figures are static, so every
 * caller sees the same values.
 */
public final class Display {

	public static Platform surface;
	/**
	 * Created once by getInstance; all other state is static.
	 */
	protected static Display INSTANCE = null;
	/**
	 * Changed only by setCurrent; an Alert is never stored here.
	 */
	private static Displayable current;

	private static String TAG = "Display";

	/**
	 * Stays -1 until getInstance has run.
	 */
	static int colorCount = -1;

	static int colorStep = 1;

	/**
	 * Returns the maximum number of different colors that can be displayed on
	 * the current display.
	 */
	public static int getColorCount() {
		return Display.colorCount;
	}

	/**
	 * Returns the current display for this application, creating it on first use.
	 */
	public static Display getInstance (Platform midPFactory) {
		// Only the first call stores the platform and works out the colors. Later calls ignore
		// their argument.
		if (INSTANCE == null) {
			surface = midPFactory;
			// The known formats below take 2 raised to their colour bits, e.g. RGB_565 has 16 bits
			// and gives 65536; the alpha bits of RGBA_4444 and RGBA_5551 are not counted.
			int pixelFormat = de.bravemex.android.MIDletManager.getPixelFormat();
			if (pixelFormat == PixelFormat.RGB_332) {
				colorCount = 256;
				colorStep = 1;
			} else {
				if (pixelFormat == PixelFormat.RGBA_4444) {
					colorCount = 4096;
					colorStep = 16;
				} else {
					if (pixelFormat == PixelFormat.RGBA_5551) {
						colorCount = 32768;
						colorStep = 2;
					} else {
						if (pixelFormat == PixelFormat.RGB_565) {
							colorCount = 65536;
							colorStep = 1;
						} else {
							if (pixelFormat == PixelFormat.RGB_888) {
								colorCount = 16777216;
								colorStep = 1;
							} else {
								if (pixelFormat == PixelFormat.RGBA_8888) {
									colorCount = 16777216;
									colorStep = 256;
								} else {
									if (pixelFormat == PixelFormat.RGBX_8888) {
										colorCount = 16777216;
										colorStep = 256;
									} else {
										// For other formats the count comes from the bits per
										// pixel. With alpha, or above 24 bits, three quarters of
										// the bits count, e.g. 32 bits become 24, giving 16777216
										// colors. A 16-bit format without alpha gives 65536.
										PixelFormat info = new PixelFormat();
										PixelFormat.getPixelFormatInfo(pixelFormat, info);
										int bbp = info.bitsPerPixel;
										if (bbp <= 24 && !PixelFormat.formatHasAlpha(pixelFormat)) {
											colorStep = 1;
										} else {
											bbp = (bbp * 3) / 4;
											colorStep = 256;
										}
										// The int cast saturates at Integer.MAX_VALUE for 31 or
										// more bits.
										colorCount = (int) Math.pow(2, bbp);
									}
								}
							}
						}
					}
				}
			}
			INSTANCE = new Display();
		}
		return INSTANCE;
	}

	/**
	 * Returns false when no vibrator service exists or the call throws. It returns true only after
	 * vibrate was invoked.
	 */
	public static boolean vibrate (int millis) {
		boolean success = false;
		Vibrator vibrator = null;
		try {
			// Needs MIDletManager.instance to be set; if it is null, the NullPointerException is
			// caught like any other failure.
			vibrator = (Vibrator) (de.bravemex.android.MIDletManager.instance.getSystemService(Context.VIBRATOR_SERVICE));
			if (vibrator != null) {
				vibrator.vibrate(millis);
				success = true;
			}
		} catch (Exception e) { // empty
		}
		return success;
	}

	/**
	 * Return the current displayed screen.
	 */
	public static Displayable getCurrent() {
		return Display.current;
	}

	/**
	 * Sets the current Displayable for this Display, displaying it immediately.
	 * An Alert is shown as a dialog on top of the current Displayable; a null
	 * argument is ignored.
	 * 
	 * @param nextDisplay
	 *            screen to be shown to the user
	 * @see Screen
	 */
	public final void setCurrent (Displayable nextDisplay) {
		// The Alert test compares getClass(), so only the exact Alert class opens as a dialog,
		// while a subclass of Alert is switched to like any other screen.
		if (nextDisplay != null) {
			// An Alert never becomes current. It opens over the current screen, which is passed
			// along so that OK can return to it.
			if (nextDisplay.getClass().equals(Alert.class)) {
				((Alert) nextDisplay).showOnDisplay(this, current);
			} else {
				// Order: hide the old screen, switch, apply its fullscreen mode, notify, then
				// repaint and service the repaint.
				if (current != null) {
					// Setting the screen that is already current still runs hideNotify and then
					// showNotify on it.
					current.hideNotify();
				}
				current = nextDisplay;
				// Runs before showNotify, so the screen is told it is shown only after the window
				// mode has changed or the wait for it has ended.
				setFullScreenMode(current.fullScreen);
				current.showNotify();
				current.repaint2();
				current.serviceRepaints2();
			}
		}
	}

	/**
	 * Switches the window's fullscreen mode. Off the main thread the change is
	 * posted and awaited for at most about half a second.
	 */
	public final void setFullScreenMode (boolean enable) {
		android.util.Log.v(TAG, "setFullScreenMode(" + enable + ")");
		if (enable) {
			// On the main thread the flags are set directly. A posted task could not run there
			// while this thread waits.
			if (Thread.currentThread() == MIDletManager.mainThread) {
				MIDletManager.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				MIDletManager.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				// The posted task runs later on the main thread, and this thread polls the content
				// view until it reports fullscreen.
				MIDletManager.instance.handler.post(new FullscreenOnTask(this));
				try {
					// Polls every 5 ms for at most 100 rounds, about 500 ms. It returns even if
					// the view never reports the new mode. An interruption ends the wait early.
					for (int counter = 0; !MIDletManager.instance.getContentView().isFullscreen() && counter < 100; counter++) {
						Thread.sleep(5);
					}
				} catch (Exception e) { // empty
				}
			}
		} else {
			// Leaving fullscreen uses the same split, with the two flags swapping roles.
			if (Thread.currentThread() == MIDletManager.mainThread) {
				MIDletManager.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				MIDletManager.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				MIDletManager.instance.handler.post(new FullscreenOffTask(this));
				try {
					// Waits while the view still reports fullscreen, with the same limit of 100
					// rounds of 5 ms.
					for (int counter = 0; MIDletManager.instance.getContentView().isFullscreen() && counter < 100; counter++) {
						Thread.sleep(5);
					}
				} catch (Exception e) { // empty
				}
			}
		}
	}

	/**
	 * For the current screen this changes the window mode. Any other screen is only resized: to
	 * the content view size, or to the full screen size when it is fullscreen and screenOffset is
	 * 0.
	 */
	public final void requestFullscreen (Displayable displayable) {

		android.util.Log.v(TAG, "requestFullscreen(..)");

		// Compared by reference, so only the very object held in current changes the window.
		if (displayable == current) {
			setFullScreenMode(displayable.fullScreen);
		} else {
			// With a non-zero screenOffset even a fullscreen screen gets the content view size.
			if (!displayable.fullScreen || MIDletManager.screenOffset != 0) {
				displayable.setSize(MIDletManager.instance.getContentView().width, MIDletManager.instance.getContentView().height);
			} else {
				// The two screen dimensions are swapped when the content view is not wider than
				// tall.
				if (de.bravemex.android.MIDletManager.instance.getContentView().width > de.bravemex.android.MIDletManager.instance
						.getContentView().height) {
					// A content view of 800 by 480 gives screenWidth by screenHeight, and one of
					// 480 by 800 gives them swapped, so the size follows the view's orientation.
					displayable.setSize(de.bravemex.android.MIDletManager.screenWidth, de.bravemex.android.MIDletManager.screenHeight);
				} else {
					displayable.setSize(de.bravemex.android.MIDletManager.screenHeight, de.bravemex.android.MIDletManager.screenWidth);
				}
			}
		}
	}
}

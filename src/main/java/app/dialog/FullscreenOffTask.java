/*
 * Runnable that takes MIDletManager's activity window out of fullscreen by changing its window
 * flags; it is the counterpart of FullscreenOnTask.
 */
package app.dialog;

import android.view.WindowManager;

import de.bravemex.android.MIDletManager;

/**
 * Sets force-not-fullscreen and clears fullscreen, which setFullScreenMode polls for.
 */
final class FullscreenOffTask implements Runnable {

	final Display display;

	FullscreenOffTask (Display display) {
		this.display = display;
	}

	public final void run () {
		MIDletManager.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		MIDletManager.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}

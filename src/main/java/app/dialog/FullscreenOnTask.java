package app.dialog;

import android.view.WindowManager;

import de.bravemex.android.MIDletManager;

/**
 * Sets fullscreen and clears the force-not-fullscreen flag, which setFullScreenMode polls for.
 */
final class FullscreenOnTask implements Runnable {

	final Display display;

	FullscreenOnTask (Display display) {
		this.display = display;
	}

	public final void run () {
		MIDletManager.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MIDletManager.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
}

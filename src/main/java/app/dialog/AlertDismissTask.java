/*
 * Posted to MIDletManager's handler to close an alert's dialog once. It clears the reference and
 * resets the requested orientation to unspecified, undoing the orientation AlertShowTask
 * requested.
 */
package app.dialog;

import android.content.pm.ActivityInfo;

import de.bravemex.android.MIDletManager;

final class AlertDismissTask implements Runnable {

	final Alert alert;

	AlertDismissTask(Alert alert) {
		this.alert = alert;
	}

	public final void run() {
		if (alert.dialog == null) {
			return;
		}
		alert.dialog.dismiss();
		alert.dialog = null;
		MIDletManager.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}

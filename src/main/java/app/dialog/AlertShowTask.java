/*
 * Posted to MIDletManager's handler to build and show the Android dialog for an Alert, with the
 * alert's title and message and one button labelled from OK_COMMAND that is wired to
 * AlertButtonListener. The created dialog is stored in alert.dialog, which Alert.dismiss and
 * AlertDismissTask check before acting.
 */
package app.dialog;

import android.app.AlertDialog;

import de.bravemex.android.MIDletManager;

final class AlertShowTask implements Runnable {

	final Alert alert;
	final Display display;
	final Displayable displayable;

	AlertShowTask (Alert alert, Display display, Displayable displayable) {
		this.alert = alert;
		this.display = display;
		this.displayable = displayable;
	}

	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MIDletManager.instance);
		builder.setTitle(alert.getTitle());
		builder.setMessage(alert.message);
		// Not cancelable, so the button or a dismiss call are the ways the dialog closes.
		builder.setCancelable(false);
		builder.setPositiveButton(Alert.OK_COMMAND.getLabel(), new AlertButtonListener(this));
		alert.dialog = builder.create();
		MIDletManager.instance.setRequestedOrientation(MIDletManager.instance.isPortrait());
		alert.dialog.show();
	}
}

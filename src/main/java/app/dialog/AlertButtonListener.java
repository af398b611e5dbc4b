/*
 * On a click of the dialog's button, binds the alert's router to the display and screen that
 * AlertShowTask captured, then routes OK_COMMAND to close the alert and show that screen.
 */
package app.dialog;

import android.content.DialogInterface;

final class AlertButtonListener implements DialogInterface.OnClickListener {

	final AlertShowTask task;

	AlertButtonListener (AlertShowTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int id) {
		task.alert.router.bind(task.display, task.displayable);
		task.alert.router.onCommand(Alert.OK_COMMAND, task.alert);
	}
}

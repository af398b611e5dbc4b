/*
 * A Screen that shows its message in an Android AlertDialog and paints nothing itself.
 * showOnDisplay posts an AlertShowTask. That task builds the dialog and stores it in the dialog
 * field. Pressing OK sends OK_COMMAND through this alert's own CommandRouter, which dismisses the
 * alert and then shows the displayable that was passed in. dismiss posts an AlertDismissTask only
 * while a dialog is set.
 */
package app.dialog;

import android.app.AlertDialog;

import de.bravemex.android.MIDletManager;

public class Alert extends Screen {

	public static final Command OK_COMMAND = new Command("OK", Command.OK, 0);

	public static final int FOREVER = -2;

	private int timeout;
	private Image image;

	public Alert (String message, Mode mode) {
		super.setTitle(null);
		this.message = message;
		this.timeout = 10 * 1000;
		this.image = null;
		this.mode = mode;
		super.setCommandListener(router);
	}

	public final void setTimeout (int newTimeout) {
		// Any positive number of milliseconds or FOREVER is accepted; zero and every other
		// negative value throws.
		if (newTimeout <= 0 && newTimeout != FOREVER) {
			throw new IllegalArgumentException("Timeout must be positive or Alert.FOREVER");
		}
		timeout = newTimeout;
	}

	@Override
	public final void paint (Graphics g) {
	}

	final CommandRouter router = new CommandRouter();

	String message;

	private Mode mode;

	/**
	 * Empty, so the router that the constructor installed through super stays the listener and
	 * callers cannot replace it.
	 */
	@Override
	public final void setCommandListener (CommandListener l) {
	}

	public final void showOnDisplay (Display display, Displayable current) {
		MIDletManager.instance.handler.post(new AlertShowTask(this, display, current));
	}

	AlertDialog dialog;

	public final void dismiss () {
		if (dialog != null) {
			MIDletManager.instance.handler.post(new AlertDismissTask(this));
		}
	}
}

/*
 * Routes commands: when the source's class is exactly Alert, it dismisses the alert and, if bind
 * supplied both a display and a next screen, makes that screen current.
 */
package app.dialog;

final class CommandRouter implements CommandListener {

	final public void onCommand (Command command, Displayable displayable) {
		if (displayable.getClass().equals(Alert.class)) {
			((Alert) displayable).dismiss();
			if (display != null && next != null) {
				display.setCurrent(next);
			}
		}
	}

	public final void bind (Display display, Displayable next) {
		this.display = display;
		this.next = next;
	}

	private Display display;
	private Displayable next;

}

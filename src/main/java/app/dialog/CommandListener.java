/*
 * Callback that receives a Command together with the Displayable it came from.
 */
package app.dialog;

public interface CommandListener {

	public void onCommand (Command command, Displayable displayable);
}

/*
 * Receives a dialog's outcome as an int code and a file name.
 */
package de.a.a.screens;

public interface DialogResultListener {
	public void onResult(int flags, String fileName);
}

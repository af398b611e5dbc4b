/*
 * Adapts the Platform lifecycle to MIDlet-style hooks. start, stop and onDestroy each forward to
 * one abstract method, so a subclass supplies startApp, pauseApp, destroyApp and the two
 * handleIntent overloads. The other methods pass straight to static Platform helpers for opening a
 * link, reading manifest values and sending the task to the back. The two file writers do nothing.
 */
package de.bravemex.platform;

import app.platform.Platform;

import connection.transport.ConnectionException;

import java.io.InputStream;

/**
 * The MIDlet on top of the Android platform. The Activity creates the one subclass and drives it
 * through the hooks startApp, pauseApp, destroyApp and handleIntent; the Platform callbacks map
 * onto those hooks.
 */
public abstract class PlatformMidlet extends Platform {

	protected PlatformMidlet() {
	}

	/**
	 * Called on the first start and on every resume.
	 */
	public abstract void startApp();

	/**
	 * Called when the Activity is paused.
	 */
	public abstract void pauseApp();

	/**
	 * Called when the Activity is destroyed.
	 */
	public abstract void destroyApp();

	/**
	 * Hands a stream that came with an intent to the MIDlet.
	 */
	public abstract void handleIntent(String intentName, InputStream value);

	/**
	 * Hands a value that came with an intent, as "key=value", to the MIDlet.
	 */
	public abstract void handleIntent(String intentName, String value);

	public void start() {
		startApp();
	}

	public void stop() {
		pauseApp();
	}

	public void onDestroy() {
		destroyApp();
	}

	/**
	 * Nothing is written to the file system on this platform.
	 */
	public void writeStream(String fileName, InputStream reader) {
	}

	/**
	 * Nothing is written to the file system on this platform.
	 */
	public void writeText(String fileName, String assetFileName) {
	}

	/**
	 * Opens the url through Android (store or browser). The result is what openUrl gives, so it
	 * is always false; a failed launch is thrown as ConnectionException.
	 */
	public boolean platformRequest(String url) throws ConnectionException {
		try {
			// Only a RuntimeException is turned into a ConnectionException, and only its
			// e.toString() text, the class name and message, is carried over.
			return Platform.openUrl(url);
		} catch (RuntimeException e) {
			throw new ConnectionException(e.toString());
		}
	}

	/**
	 * A value from the manifest, or null.
	 */
	public String getAppProperty(String key) {
		return Platform.getManifestValue(key);
	}

	/**
	 * Tells the platform that the MIDlet went to the background: the task is moved back.
	 */
	public void notifyPaused() {
		Platform.moveToBack();
	}

	/**
	 * A value from the manifest, or null.
	 */
	public static String getProperty(String key) {
		// Static, unlike getAppProperty, so it can be called without an instance; all three
		// lookups give the same value for a key.
		return Platform.getManifestValue(key);
	}

	/**
	 * A value from the manifest, or null.
	 */
	public static String getAppAttribute(String key) {
		return Platform.getManifestValue(key);
	}
}

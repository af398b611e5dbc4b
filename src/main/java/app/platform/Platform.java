package app.platform;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.bravemex.android.MIDletManager;

import java.io.InputStream;

/**
 * setManager must be called before any static method here, or they fail on a null manager.
 */
public abstract class Platform {


	/**
	 * reference to the {@link MIDletManager}
	 */
	static MIDletManager manager;


	protected Platform() {
	}


	/**
	 * set the MIDletManager instance that this Platform is to use
	 */
	public static void setManager(MIDletManager manager) {
		Platform.manager = manager;
	}


	/**
	 * get the MIDletManager instance that this Platform is to use
	 */
	public static MIDletManager getManager() {
		return manager;
	}


	/**
	 * starts the platform
	 */
	public abstract void start();


	/**
	 * stops the platform
	 */
	public abstract void stop();


	/**
	 * Gets the specified property from the manifest.&nbsp;In the case of Android, the manifest
	 * metaData is used for this.
	 * @param key a key string
	 * @return the value as string represented or null (not a failure, there might be none at all)
	 */
	public static String getManifestValue(String key) {
		// The key must not be null. This key is matched ignoring case and answered with the
		// package versionName.
		if (key.equalsIgnoreCase("MIDlet-Version")) {
			// get the version 
			try {
				PackageInfo packageInfo;
				packageInfo = manager.getPackageManager().getPackageInfo(manager.getPackageName(), 0);
				return packageInfo.versionName;
			} catch (Exception x) {
			}
		}
		else {
			// get the meta data
			try {
				int flags = PackageManager.GET_META_DATA;

				ApplicationInfo info;
				info = manager.getPackageManager().getApplicationInfo(manager.getPackageName(), flags);
				// A key missing from the meta-data gives null, as does a failed lookup.
				Object value = info.metaData.get(key);
				return value != null ? String.valueOf(value) : null;
			} catch (Exception x) {
			}
		}
		return null;
	}


	/**
	 * launches the application store or the web browser for the given url
	 * @param url the target url to be launched
	 */
	public static boolean openUrl(String url) {
		// Only market, http and https addresses launch anything; others are ignored. Every path
		// returns false.
		if (url.startsWith("market://")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			manager.startActivity(i);
		}
		else 
		if (url.startsWith("http://") ||
			url.startsWith("https://")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			manager.startActivity(browserIntent);
		}
		return false;
	}


	/**
	 * moves the application task to the background
	 */
	public static void moveToBack() {
		// call the Android way
		manager.moveTaskToBack(true);
	}


	/**
	 * invoked when the platform is to be destroyed
	 */
	public abstract void onDestroy();


	/**
	 * write the given file name
	 * @param fileName the file name used for writing to file system
	 * @param reader the reader to read the input
	 */
	public abstract void writeStream(String fileName, InputStream reader);


	/**
	 * write the given file name
	 * @param fileName the destination file name used for writing to file system
	 * @param assetFileName the source file name
	 */
	public abstract void writeText(String fileName, String assetFileName);

}

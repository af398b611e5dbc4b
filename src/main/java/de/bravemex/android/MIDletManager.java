/*
 * onCreate fills the static screen size, metrics, handler and system properties, registers with
 * Platform, DeviceState and BluetoothConnector, and then shows the ContentView. The MIDlet exists
 * only after the view's first valid size calls startMidlet; until then resume, pause, destroy and
 * new intents do nothing to it. Afterwards resume, pause and destroy queue startApp, pauseApp and
 * destroyApp on the lifecycle thread in the order Android calls them. Shared intents and the
 * answer to the Bluetooth prompt are passed on from here.
 */
package de.bravemex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import app.dialog.Display;
import app.dialog.Displayable;
import app.platform.Platform;

import bluetooth.BluetoothConnector;

import de.a.remote.RemoteMidlet;
import de.bravemex.platform.DeviceState;
import de.bravemex.platform.PlatformMidlet;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Activity that hosts the MIDlet. It sets the statics the MIDlet layer reads, shows one
 * ContentView, and once that view has its first size creates the MIDlet and starts it off the UI
 * thread. Lifecycle calls to the MIDlet run in order on one worker thread, since startApp may sleep
 * for seconds on its error paths.
 */
public class MIDletManager extends Activity {

	/** request code of the Bluetooth enable prompt (BluetoothDiscovery) */
	public static final int REQUEST_ENABLE_BLUETOOTH = 758712947;

	/**
	 * Set in onCreate; getPixelFormat reads it, so onCreate must have run first.
	 */
	public static MIDletManager instance;

	/** the UI thread */
	public static Thread mainThread;

	/** full screen size: width is the long side, height the short side */
	public static int screenWidth;
	public static int screenHeight;

	/** top inset of the content; 0 when a fullscreen displayable gets the full screen size */
	public static int screenOffset = 0;

	public static DisplayMetrics displayMetrics;

	/** posts to the UI thread */
	public Handler handler;

	private ContentView contentView;

	private PlatformMidlet midlet;

	/**
	 * A single worker thread, so a slow startApp delays any queued pauseApp until it returns.
	 */
	private final ExecutorService lifecycle = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mainThread = Thread.currentThread();
		// Bound to the main looper, so its posts run on the UI thread whichever thread uses it.
		handler = new Handler(Looper.getMainLooper());
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		// Example: a 1080 by 2400 display gives screenWidth 2400 and screenHeight 1080 in either
		// rotation.
		screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		screenHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		screenOffset = 0;
		// Android creates fonts of any size: the UI version that tells FontManagerImpl so.
		System.setProperty("com.nokia.mid.ui.version", "1.2");
		// The device name a MIDP runtime reports; the update check sends it.
		System.setProperty("microedition.platform", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
		// The phone's language and country (e.g. de-DE), the locale a MIDP runtime reports.
		Locale locale = getResources().getConfiguration().locale;
		// A locale with no country, such as a bare "en", gives only the language.
		System.setProperty("microedition.locale", locale.getCountry().length() > 0
				? locale.getLanguage() + "-" + locale.getCountry() : locale.getLanguage());

		// DeviceState must know the manager before PlatformFacade loads and creates it.
		Platform.setManager(this);
		DeviceState.setMidletManager(this);
		BluetoothConnector.initialise();

		// The view is created last, so its first size, which starts the MIDlet, comes after all
		// the setup above.
		contentView = new ContentView(this);
		setContentView(contentView);
		contentView.requestFocus();
	}

	/**
	 * Called by the content view when it gets its first size: the MIDlet is created and started.
	 */
	final void startMidlet() {
		if (midlet == null) {
			midlet = new RemoteMidlet();
			// startApp runs on the lifecycle thread, so this call on the UI thread returns at
			// once.
			lifecycle.execute(new Runnable() {
				public void run() {
					midlet.startApp();
				}
			});
			// a share that started the program
			if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
				// onNewIntent ignores intents while midlet is null, so a share that launched the
				// program is replayed here once the MIDlet exists.
				onNewIntent(getIntent());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes before the view has a size; the MIDlet is started from there.
		if (midlet != null) {
			lifecycle.execute(new Runnable() {
				public void run() {
					midlet.startApp();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (midlet != null) {
			lifecycle.execute(new Runnable() {
				public void run() {
					midlet.pauseApp();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (midlet != null) {
			lifecycle.execute(new Runnable() {
				public void run() {
					midlet.destroyApp();
				}
			});
		}
	}

	/**
	 * Back goes to the MIDlet as key code -101; the Activity is not finished here.
	 */
	@Override
	public void onBackPressed() {
		Displayable current = Display.getCurrent();
		if (current != null) {
			// With no current displayable, Back is dropped.
			current.keyPressed(ContentView.KEY_BACK);
		}
	}

	/**
	 * A stream (EXTRA_STREAM or the data uri) goes to the MIDlet as a stream, every other extra as
	 * "key=value". The MIDlet waits for a connection, so this runs on its own thread.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Before startMidlet, the intent is only stored through setIntent, and startMidlet replays
		// it if it is a share.
		if (midlet == null) {
			return;
		}
		new Thread("intent") {
			public void run() {
				String name = intent.getAction();
				// EXTRA_STREAM is used in place of the data uri when both are set.
				Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (stream == null) {
					stream = intent.getData();
				}
				if (stream != null) {
					try {
						midlet.handleIntent(name, getContentResolver().openInputStream(stream));
					} catch (Exception e) {
						android.util.Log.w("MIDletManager", "onNewIntent(" + stream + ")", e);
					}
				}
				Bundle extras = intent.getExtras();
				if (extras != null) {
					for (String key : extras.keySet()) {
						// The stream extra is skipped because it already went out as a stream. For
						// example, an extra "text" with value "hi" is sent as "text=hi".
						if (!key.equals(Intent.EXTRA_STREAM)) {
							midlet.handleIntent(name, key + "=" + extras.get(key));
						}
					}
				}
			}
		}.start();
	}

	/**
	 * The answer to the Bluetooth enable prompt wakes the waiting discovery.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code wakes the waiters, whether or not Bluetooth was turned on.
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			try {
				BluetoothConnector.getInstance().getDiscovery().notifyWaiters();
			} catch (Exception e) {
				android.util.Log.w("MIDletManager", "onActivityResult()", e);
			}
		}
	}

	public ContentView getContentView() {
		return contentView;
	}

	/**
	 * Despite the name, the ActivityInfo orientation constant for the current orientation, as
	 * setRequestedOrientation takes it.
	 */
	public int isPortrait() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * The android.graphics.PixelFormat of the display.
	 */
	public static int getPixelFormat() {
		// Reads the static instance, so it needs onCreate to have run.
		return instance.getWindowManager().getDefaultDisplay().getPixelFormat();
	}
}

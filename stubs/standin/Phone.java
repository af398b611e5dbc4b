/*
 * Stand-in for the phone: the program runs on Robolectric instead of a device. This runner starts
 * the real Activity (de.bravemex.android.MIDletManager) under Robolectric with native graphics,
 * plays a script of touches, keys and text, saves the named screens as PNG, and prints what the
 * stand-in PC server (standin.PcServer, on loopback) received.
 *
 * Script, one step a line ('#' starts a comment):
 *   tap x y                 press and release at (x, y) in content-view pixels
 *   hold x y ms             press at (x, y), keep it down ms, release
 *   drag x1 y1 x2 y2        press at (x1, y1), move in steps, release at (x2, y2)
 *   key code                an Android key code, as number or name (BACK, MENU, DPAD_UP, ENTER...)
 *   text "..."              text committed by the input method: into the program's text box when
 *                           one is open (it opens on a tap into a field), else to the content view
 *   ok, cancel              the open text box's OK or Cancel
 *   wait ms                 let the program run
 *   shot name               save the content view as <out>/<name>.png
 *   pc                      store the stand-in PC (a LAN connection to it, its password) and select it
 *   background ms           the user leaves the Activity (paused, stopped), the program runs on for ms,
 *                           then the user comes back (restarted, resumed)
 *   share "..."             another app shares the text with the program (SEND, to the running Activity)
 *   bt                      the phone's Bluetooth is on and the stand-in PC's device is in reach
 *                           (standin.BluetoothPc)
 *
 * Usage: java standin.Phone <script> [<out dir>]. The server listens on 127.0.0.1; the system
 * properties pc.password, pc.name, pc.folder (its shared folder), pc.udp (8888) and pc.update (a
 * newer version it offers) set it up; phone.locale (e.g. de-DE) is the phone's language. Robolectric
 * needs a JUnit runner, so the Activity runs inside de.bravemex.android.StartTest$OnPhone (test
 * class path), which calls play(). No JUnit class is named here at compile time.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.a.remote.RemoteMidlet;
import de.bravemex.android.MIDletManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app from the command line: main starts the PC server, fills in any unset system
 * properties, and runs the JUnit entry class by reflection, which calls play() inside Robolectric
 * and reports failures and the exit code back here. play() starts the Activity through start(),
 * which keeps the ActivityController in the static controller field, waits for the start-up to
 * finish, then feeds each script line to step(). Every step ends by calling idle(), which drains
 * the main looper in 10 ms slices and, once a "bt" step has set the static bluetooth field, lets
 * that device answer on each slice. A "background" step uses controller, so start() has to run
 * before it.
 */
public final class Phone {

	/** the JUnit class that runs play() inside Robolectric */
	static final String ENTRY = "de.bravemex.android.StartTest$OnPhone";

	/** Robolectric's ActivityController of the started Activity */
	static ActivityController<MIDletManager> controller;
	/** the PC's Bluetooth device once a step "bt" (or a test) has put it in reach, else null */
	public static BluetoothPc bluetooth;

	private Phone() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: standin.Phone <script> [<out dir>]");
			System.exit(2);
		}
		System.setProperty("phone.script", args[0]);
		System.setProperty("phone.out", args.length > 1 ? args[1] : "target/phone");
		defaultProperty("robolectric.logging", "stdout");
		defaultProperty("pc.password", "secret7");
		PcServer server = new PcServer(System.getProperty("pc.password"), System.getProperty("pc.name", "TESTPC"),
				"00:11:22:33:44:55", new File(System.getProperty("pc.folder", ".")), System.getProperty("pc.update"),
				Integer.getInteger("pc.udp", 8888), 0, 0);
		server.wolPort = 0;
		server.start();
		System.getProperties().put("pc.server", server); // for "bt", inside Robolectric's class loader
		defaultProperty("remote.wol.port", String.valueOf(server.wolPort()));
		defaultProperty("remote.update.url", server.updateUrl());

		Class<?> core = Class.forName("org.junit.runner.JUnitCore");
		Object result = core.getMethod("runClasses", Class[].class)
				.invoke(null, new Object[] { new Class<?>[] { Class.forName(ENTRY) } });
		for (Object failure : (List<?>) result.getClass().getMethod("getFailures").invoke(result)) {
			System.err.println("FAILED: " + failure.getClass().getMethod("getTrace").invoke(failure));
		}

		System.out.println("---- the PC server received:");
		for (String line : server.received()) {
			System.out.println(line);
		}
		boolean ok = (Boolean) result.getClass().getMethod("wasSuccessful").invoke(result);
		server.stop();
		System.exit(ok ? 0 : 1);
	}

	static void defaultProperty(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/**
	 * Points the addresses the program fixes (broadcast, probe and sweep, update check) at this
	 * machine, unless they are set already.
	 */
	static void loopback() {
		defaultProperty("remote.broadcast", "127.0.0.1");
		defaultProperty("remote.probe", "127.0.0.1");
		defaultProperty("remote.update.url", "http://127.0.0.1:1/update.php");
	}

	/**
	 * Starts the Activity as the launcher would (create, start, resume, visible) and returns it.
	 * Must run inside Robolectric.
	 */
	public static MIDletManager start() {
		return start(null);
	}

	/**
	 * Starts the Activity with this intent (null: the launcher's), e.g. a share's SEND.
	 */
	public static MIDletManager start(Intent intent) {
		loopback();
		String locale = System.getProperty("phone.locale");
		if (locale != null) { // as the phone's settings: its configuration and the default locale
			Locale chosen = Locale.forLanguageTag(locale);
			RuntimeEnvironment.setQualifiers("+" + chosen.getLanguage() + (chosen.getCountry().isEmpty() ? "" : "-r" + chosen.getCountry()));
		}
		controller = Robolectric.buildActivity(MIDletManager.class, intent).setup();
		return controller.get();
	}

	/**
	 * Lets the program run for about ms milliseconds: the UI thread's queue is worked off and the
	 * Android clock moves with real time, while the program's own threads go on.
	 */
	public static void idle(long ms) throws Exception {
		for (long done = 0; done < ms; done += 10) {
			if (bluetooth != null) {
				bluetooth.answer();
			}
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Waits until the start-up is over: the main screen is built, its splash dropped, and the
	 * program's StartupThread has ended; at most timeoutMs. True when it is over.
	 */
	public static boolean awaitStartup(long timeoutMs) throws Exception {
		for (long waited = 0; waited < timeoutMs; waited += 100) {
			if (RemoteMidlet.mainScreen != null && RemoteMidlet.mainScreen.splash == null && !running("de.a.remote.StartupThread")) {
				return true;
			}
			idle(100);
		}
		return false;
	}

	/**
	 * True while a thread of the program's class of this name runs.
	 */
	public static boolean running(String threadClass) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals(threadClass) && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The content view as it is drawn now.
	 */
	public static Bitmap screen(Activity activity) {
		View view = ((MIDletManager) activity).getContentView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Starts the Activity and plays the script named by the system property phone.script. Runs
	 * inside Robolectric.
	 */
	public static void play() throws Exception {
		File out = new File(System.getProperty("phone.out", "target/phone"));
		out.mkdirs();
		MIDletManager activity = start();
		if (!awaitStartup(60000)) {
			throw new IllegalStateException("the main screen was not built within 60 s");
		}
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("phone.script")));
		try {
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				System.out.println("phone> " + line);
				try {
					step(activity, line, out);
				} catch (RuntimeException e) {
					throw new IllegalArgumentException("script line " + number + ": " + line, e);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Plays one script step; out is the folder for shots.
	 */
	public static void step(MIDletManager activity, String line, File out) throws Exception {
		String[] word = line.split("\\s+");
		View view = activity.getContentView();
		if (word[0].equals("tap") || word[0].equals("hold")) {
			touch(view, MotionEvent.ACTION_DOWN, word[1], word[2]);
			idle(word[0].equals("tap") ? 50 : Long.parseLong(word[3]));
			touch(view, MotionEvent.ACTION_UP, word[1], word[2]);
			idle(200);
		} else if (word[0].equals("drag")) {
			float x1 = Float.parseFloat(word[1]), y1 = Float.parseFloat(word[2]);
			float x2 = Float.parseFloat(word[3]), y2 = Float.parseFloat(word[4]);
			touch(view, MotionEvent.ACTION_DOWN, x1, y1);
			for (int i = 1; i <= 10; i++) {
				idle(20);
				touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			}
			idle(20);
			touch(view, MotionEvent.ACTION_UP, x2, y2);
			idle(200);
		} else if (word[0].equals("key")) {
			int code = keyCode(word[1]);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			idle(200);
		} else if (word[0].equals("text")) {
			EditText box = textBox("editor");
			(box != null ? box : view).onCreateInputConnection(new EditorInfo()).commitText(quoted(line.substring(4)), 1);
			idle(200);
		} else if (word[0].equals("ok") || word[0].equals("cancel")) {
			AlertDialog box = textBox("dialog");
			if (box == null) {
				throw new IllegalStateException("no text box is open");
			}
			box.getButton(word[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(300);
		} else if (word[0].equals("background")) {
			controller.pause().stop();
			idle(Long.parseLong(word[1]));
			controller.restart().resume();
			idle(200);
		} else if (word[0].equals("share")) {
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, quoted(line.substring(5)));
			ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, share);
			idle(500);
		} else if (word[0].equals("bt")) {
			bluetooth = new BluetoothPc(System.getProperties().get("pc.server"), System.getProperty("pc.name", "TESTPC") + "-BT");
		} else if (word[0].equals("wait")) {
			idle(Long.parseLong(word[1]));
		} else if (word[0].equals("pc")) {
			addPc(System.getProperty("pc.name", "TESTPC"), "127.0.0.1:" + Integer.getInteger("pc.udp", 8888),
					System.getProperty("pc.password", ""));
			idle(500);
		} else if (word[0].equals("shot")) {
			idle(0);
			File file = new File(out, word[1] + ".png");
			OutputStream stream = new FileOutputStream(file);
			try {
				screen(activity).compress(Bitmap.CompressFormat.PNG, 100, stream);
			} finally {
				stream.close();
			}
			System.out.println("phone> saved " + file.getPath());
		} else {
			throw new IllegalArgumentException("unknown step " + word[0]);
		}
	}

	/**
	 * Stores a PC with one encrypted LAN connection to address and the given password through the
	 * program's own settings, as a scan result that the user adopts, and selects the connection,
	 * which connects to it. Returns the stored PC.
	 */
	public static PcEntry addPc(String name, String address, String password) {
		PcEntry pc = new PcEntry(null);
		pc.setField(0, name);
		pc.setField(1, name);
		pc.setField(2, password);
		ConnectionEntry connection = new ConnectionEntry(pc);
		connection.setField(0, "LAN " + address);
		connection.setField(1, "LAN");
		connection.updateHosts(address, address);
		connection.setField(3, "true");
		pc.addEntry(connection);
		pc.setSelected(connection);
		RemoteMidlet.preferences.addScannedPcEntry(pc);
		connection.save();
		RemoteMidlet.preferences.onItemSelected(connection);
		return pc;
	}

	/**
	 * The text of a step after its name (rest), without the quotes around it.
	 */
	static String quoted(String rest) {
		String text = rest.trim();
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * A field of the program's text box (app.dialog.TextBox): its "editor" or "dialog" while it
	 * is open, else null.
	 */
	@SuppressWarnings("unchecked")
	static <T> T textBox(String name) throws Exception {
		if (RemoteMidlet.textBox == null) {
			return null;
		}
		Field field = RemoteMidlet.textBox.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(RemoteMidlet.textBox);
	}

	static int keyCode(String name) {
		if (name.matches("\\d+")) {
			return Integer.parseInt(name);
		}
		int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name.toUpperCase());
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("unknown key " + name);
		}
		return code;
	}

	static void touch(View view, int action, String x, String y) {
		touch(view, action, Float.parseFloat(x), Float.parseFloat(y));
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}

/*
 * Base for the job tests. Before each test it creates a temporary shared folder, starts the PC
 * server on it and sets the update URL property to the server; after each test it stops the
 * server. Tests go through start, connect or open, each building on the one before, drive the
 * program with step, tap and tapTile, and poll with await. sent searches everything the server
 * received, so a command can be checked without relying on order. field reaches the private state
 * of the program's objects by reflection.
 */
package de.a.remote;

import static org.junit.Assert.assertTrue;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.BaseTab;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.MainScreen;
import de.a.a.screens.TextButton;
import de.bravemex.android.MIDletManager;
import de.valleria.ConnectionManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.PcServer;
import standin.Phone;

/**
 * Base of the job tests: the stand-in PC server on loopback, and the program started as the
 * launcher starts it. Each test class runs in its own JVM (surefire reuseForks=false), since the
 * program keeps its state in statics, as on a phone where it owns its process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTest {

	/**
	 * The password the server demands and connect stores with the PC.
	 */
	protected static final String PASSWORD = "secret7";

	protected PcServer server;
	protected MIDletManager activity;
	/** the PC's shared folder: a sub-folder and two files */
	protected File folder;

	@Before
	public void startServer() throws Exception {
		folder = Files.createTempDirectory("pc").toFile();
		new File(folder, "Music").mkdir();
		write(new File(folder, "notes.txt"), "notes");
		write(new File(folder, "song.mp3"), "song");
		server = new PcServer(PASSWORD, "TESTPC", "00:11:22:33:44:55", folder, "1.7.12", 0, 0, 0);
		server.scanPort = -1;
		server.start();
		// Set before any test starts the program, so the value is in place whenever the program
		// reads it.
		System.setProperty("remote.update.url", server.updateUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/**
	 * Starts the program and waits until its start-up is over.
	 */
	protected void start() throws Exception {
		activity = Phone.start();
		assertTrue("start-up did not finish", Phone.awaitStartup(60000));
	}

	/**
	 * Starts the program, stores the stand-in PC with its password and waits until the program is
	 * connected and has asked the PC for its state.
	 */
	protected void connect() throws Exception {
		start();
		// After the PC is added, the connection gets 20 s and SV.PC a further 10 s.
		Phone.addPc("TESTPC", server.connectionAddress(), PASSWORD);
		await("connected", () -> ConnectionManager.isConnected(), 20000);
		await("SV.PC sent", () -> server.received().contains("SV.PC"), 10000);
	}

	/**
	 * Connects, goes back to the main menu and taps the program's tile, which starts it on the PC
	 * and shows its screen; returns the screen once the PC reports it running and its pages are
	 * built.
	 */
	protected <T extends BaseTab> T open(String code, Class<T> type) throws Exception {
		connect();
		MainScreen main = RemoteMidlet.mainScreen;
		// At most three Back presses, so a screen deeper than that makes the later tile tap fail
		// instead of looping.
		for (int i = 0; i < 3 && main.getCurrentScreen() != main.mainMenu; i++) {
			step("key BACK");
		}
		tapTile(code + "Closed");
		// The screen is then found by its class, not by the code.
		sent(code + ".Start");
		T screen = type.cast(main.findScreen(type));
		await(code + " shown", () -> main.getCurrentScreen() == screen, 5000);
		// RN=2 shows "Starting ..." on the screen; RN=1 clears it
		await(code + " running", () -> field(screen, "message") == null && main.mainMenu.findButton(code + "Running").isVisible(), 10000);
		// Loading counts as done once the screen reports loaded and Phone.running no longer finds
		// PanelLoader.
		await(code + " loaded", () -> screen.isLoaded() && !Phone.running("de.a.a.screens.PanelLoader"), 15000);
		return screen;
	}

	/** taps a tile of the main menu, dragging the menu up first when the tile lies below it */
	protected void tapTile(String name) throws Exception {
		TextButton tile = RemoteMidlet.mainScreen.mainMenu.findButton(name);
		// A width of 0 means the menu has not laid the tile out yet.
		await("the tile laid out", () -> tile.getWidth() > 0, 10000);
		FlingContainer list = field(RemoteMidlet.mainScreen.mainMenu, "infoPanel");
		// below is how far the tile's bottom reaches past the visible list. With the tile's bottom
		// at 900 and the list's at 800 it is 100, so the drag goes from y up to y-120.
		int below = tile.getY() + tile.getHeight() - (list.getY() + list.getHeight());
		if (below > 0) {
			int x = list.getX() + list.getWidth() / 2, y = list.getY() + list.getHeight() - 5;
			step("drag " + x + " " + y + " " + x + " " + (y - below - 20));
			int[] last = { -1 };
			// Compares the stored offset with a fresh read and stores the fresh one; the menu is
			// at rest once two reads 50 ms apart agree.
			await("the menu at rest", () -> last[0] == (last[0] = (Integer) field(list, "scrollOffset")), 5000);
		}
		// Tile positions ignore the scroll, so the current offset is subtracted from the tap's y.
		int scrolled = (Integer) field(list, "scrollOffset");
		step("tap " + (tile.getX() + tile.getWidth() / 2) + " " + (tile.getY() + tile.getHeight() / 2 - scrolled));
	}

	/**
	 * Lets the program run until the condition holds, at most ms; fails with what was awaited.
	 */
	protected void await(String what, BooleanSupplier condition, long ms) throws Exception {
		// The condition is tested before the limit, so a condition that holds on the last poll
		// still passes; waited grows by 50 per idle step.
		for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
			assertTrue("timed out waiting for: " + what, waited < ms);
			Phone.idle(50);
		}
	}

	/**
	 * Waits for a command that starts with prefix to reach the PC and returns it.
	 */
	protected String sent(String prefix) throws Exception {
		String[] found = new String[1];
		// found is an array so the lambda can hand out the match.
		await(prefix + " at the PC", () -> (found[0] = last(prefix)) != null, 10000);
		return found[0];
	}

	/**
	 * Keeps overwriting found, so the latest matching command wins; null if none matched.
	 */
	private String last(String prefix) {
		String found = null;
		for (String command : server.received()) {
			if (command.startsWith(prefix)) {
				found = command;
			}
		}
		return found;
	}

	/**
	 * Plays one step of the phone's script: "tap x y", "drag x1 y1 x2 y2", "key BACK", "text ...".
	 */
	protected void step(String line) throws Exception {
		Phone.step(activity, line, null);
	}

	/**
	 * A field that the program's object keeps to itself, declared in its class or above.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		// Walks from the runtime class up to Object; the lowest class that declares the name wins,
		// so a subclass field hides one of the same name further up.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("no field " + name);
	}

	/** the visible button of this name inside a panel, at any depth, or null */
	protected static TextButton button(Object panel, String name) {
		if (!(panel instanceof ContainerPanel)) {
			return null;
		}
		for (Object child : ((Vector<?>) field(panel, "children")).toArray()) {
			// A matching button that is hidden is skipped and the search goes on to later
			// children; any other child is searched at depth.
			TextButton found = child instanceof TextButton && ((TextButton) child).getName().equals(name)
					? (TextButton) child : button(child, name);
			if (found != null && found.isVisible()) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps the middle of a widget.
	 */
	protected void tap(BaseComponent widget) throws Exception {
		// Uses the widget's own coordinates, with no scroll offset applied.
		step("tap " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
	}
}

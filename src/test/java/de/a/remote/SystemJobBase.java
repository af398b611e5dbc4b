/*
 * openSystem connects, reaches the System tab and keeps it in system, which page reads, so
 * openSystem has to run first. widgets walks the component graph by reflection from a root:
 * collect follows fields and Vectors, and widgets keeps only what lies inside the root. dialogText
 * uses widgets on the dialog that topDialog returns.
 */
package de.a.remote;

import de.a.a.c.desktop.SystemPanel;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.TextButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * What the System tab job tests share: the way from the start to the System tab, its pages, and
 * the widgets the program built, found by their names.
 */
abstract class SystemJobBase extends JobTest {

	/**
	 * Set by openSystem and dereferenced by page.
	 */
	protected SystemPanel system;

	/**
	 * Connects, goes back from the first-start dialog and the settings to the main menu, taps the
	 * SYSTEM tile and waits until the tab has loaded.
	 */
	protected SystemPanel openSystem() throws Exception {
		connect();
		MainScreen screen = RemoteMidlet.mainScreen;
		// Presses BACK at most three times, stopping as soon as the main menu is current.
		for (int i = 0; i < 3 && screen.getCurrentScreen() != screen.mainMenu; i++)
			step("key BACK");
		TextButton tile = screen.mainMenu.findButton("SYRunning");
		// The running tile is tapped when it is visible, otherwise the closed one.
		tap(tile.isVisible() ? tile : screen.mainMenu.findButton("SYClosed"));
		system = (SystemPanel) screen.findScreen(SystemPanel.class);
		await("System tab shown and loaded", () -> screen.getCurrentScreen() == system && system.isLoaded(), 20000);
		standin.Phone.idle(1000); // a person looks before the first tap; an earlier one is lost
		return system;
	}

	/**
	 * Taps beside the selected page title (right of it) until the page of this class shows.
	 */
	protected <T extends MenuPanel> T page(Class<T> type) throws Exception {
		BaseComponent strip = (BaseComponent) field(system, "pageList");
		for (int i = 0; i < 4 && !type.isInstance(system.currentPage()); i++)
			step("tap " + (strip.getX() + strip.getWidth() - 4) + " " + (strip.getY() + strip.getHeight() / 2));
		await(type.getSimpleName() + " shown", () -> type.isInstance(system.currentPage()), 2000);
		return type.cast(system.currentPage());
	}

	/** waits for the button of this name in the dialog on top and returns it */
	protected TextButton dialogButton(String name) throws Exception {
		TextButton[] found = new TextButton[1];
		await("dialog button " + name, () -> (found[0] = button(topDialog(), name)) != null, 5000);
		return found[0];
	}

	/** the dialog on top, or null */
	protected static BaseComponent topDialog() {
		try {
			Vector<?> open = (Vector<?>) field(MainScreen.dialogs, "dialogs");
			// Element 0 of the dialogs Vector is taken as the top one. field's checked exceptions
			// are wrapped, so callers inside lambdas need no try.
			return open.isEmpty() ? null : (BaseComponent) open.elementAt(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the lines of text the dialog on top shows, one a line */
	protected static String dialogText() {
		StringBuilder text = new StringBuilder();
		// Any non-static field holding a String[], in any class of a widget's hierarchy, counts as
		// shown text, with each array joined by newlines.
		for (BaseComponent c : widgets(topDialog()))
			for (Class<?> k = c.getClass(); k != null; k = k.getSuperclass())
				for (Field f : k.getDeclaredFields())
					if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && value(c, f) instanceof String[])
						text.append(String.join("\n", (String[]) value(c, f))).append('\n');
		return text.toString();
	}

	/** root and every widget inside it (its owner chain leads to root), found through fields */
	protected static List<BaseComponent> widgets(BaseComponent root) {
		List<BaseComponent> all = new ArrayList<>();
		if (root != null)
			collect(root, all, new IdentityHashMap<>());
		// collect can also reach components through fields that point outside root, so every
		// component whose owner chain misses root is removed; with a null root the list stays
		// empty.
		all.removeIf(c -> !inside(c, root));
		return all;
	}

	private static boolean inside(BaseComponent c, BaseComponent root) {
		for (; c != null; c = c.getOwner())
			if (c == root)
				return true;
		return false;
	}

	private static void collect(BaseComponent c, List<BaseComponent> all, Map<Object, Boolean> seen) {
		// The identity map stops cycles and repeats. The owner field is skipped so the walk never
		// climbs upward, and a Vector named selectedItems is not followed.
		if (c == null || seen.put(c, true) != null)
			return;
		all.add(c);
		for (Class<?> k = c.getClass(); k != null && k != Object.class; k = k.getSuperclass())
			for (Field f : k.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getName().equals("owner"))
					continue;
				Object v = value(c, f);
				if (v instanceof BaseComponent)
					collect((BaseComponent) v, all, seen);
				else if (v instanceof Vector && !f.getName().equals("selectedItems"))
					for (Object e : ((Vector<?>) v).toArray())
						if (e instanceof BaseComponent)
							collect((BaseComponent) e, all, seen);
			}
	}

	private static Object value(Object o, Field f) {
		try {
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Any reflective or access failure yields null, so the callers skip that field.
			return null;
		}
	}
}

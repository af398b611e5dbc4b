package de.a.remote;

import de.a.a.screens.BaseTab;
import de.a.a.screens.ConnectingScreen;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.TextButton;

import java.lang.reflect.Field;

/**
 * Base of the tests of a PC program's tab: the way to it from the program's start (the main menu's
 * tile), and reading the widgets the program keeps to itself.
 */
public abstract class ProgramJobTest extends JobTest {

	/**
	 * Connects, leaves the first-run screens for the main menu, taps the program's tile and waits
	 * until the PC reports the program running (XX.RN=1) and its tab is loaded.
	 */
	protected <T extends BaseTab> T open(String code, Class<T> tab) throws Exception {
		connect();
		step("key BACK"); // the first-run welcome
		step("key BACK"); // the settings it opened
		tapTile(code + "Closed");
		T screen = tab.cast(RemoteMidlet.mainScreen.findScreen(tab));
		await(code + " running", () -> screen.getView().state == 1 && screen.isLoaded(), 10000);
		return screen;
	}

	/** taps a tile of the main menu, scrolling the menu up first when the tile lies below the screen */
	protected void tapTile(String name) throws Exception {
		TextButton tile = RemoteMidlet.mainScreen.mainMenu.findButton(name);
		await("tiles laid out", () -> tile.getWidth() > 0, 10000);
		if (tile.getY() + tile.getHeight() > activity.getContentView().getHeight()) {
			step("drag 160 400 160 100"); // the menu scrolls up to its last row
			step("wait 500");
		}
		Object menu = field(RemoteMidlet.mainScreen.mainMenu, ConnectingScreen.class, "infoPanel");
		int scrolled = (Integer) field(menu, FlingContainer.class, "scrollOffset");
		step("tap " + (tile.getX() + tile.getWidth() / 2) + " " + (tile.getY() - scrolled + tile.getHeight() / 2));
	}

	/** drags across the middle of the screen to the next page of the tab strip */
	protected void nextPage() throws Exception {
		int w = activity.getContentView().getWidth(), h = activity.getContentView().getHeight();
		step("drag " + w * 7 / 8 + " " + h * 2 / 3 + " " + w / 8 + " " + h * 2 / 3);
		step("wait 500");
	}

	/** the visible button of that name inside a panel, at any depth */
	static TextButton button(Object panel, String name) {
		for (Object child : (Iterable<?>) field(panel, ContainerPanel.class, "children")) {
			TextButton found = child instanceof TextButton && ((TextButton) child).getName().equals(name)
					? (TextButton) child : child instanceof ContainerPanel ? button(child, name) : null;
			if (found != null && found.isVisible2()) {
				return found;
			}
		}
		return null;
	}

	/** a field the program keeps to itself (owner null: a static field of type) */
	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

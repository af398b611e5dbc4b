package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import de.a.a.c.desktop.FilesTab;
import de.a.a.screens.FileBrowser;
import de.a.a.screens.FileBrowserBase;
import de.a.a.screens.ListItem;
import de.a.a.screens.ListPanel;
import de.a.a.screens.MainScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FilesJobTest extends SystemJobBase {

	FileBrowser browser;

	@Test
	public void browsesOpensAndChangesFiles() throws Exception {
		openSystem();
		browser = page(FilesTab.class).fileChooser;
		String root = folder.getCanonicalPath();
		showsList(browser, root, "..", "Music", "notes.txt", "song.mp3");
		await("the PC's icons", () -> FileIcons.getIcon(1) != null && FileIcons.getIcon(2) != null, 5000);

		tapRow(browser, "Music");
		showsList(browser, root + File.separator + "Music", "..");
		tap(button(browser, "File.FolderUp"));
		showsList(browser, root, "..", "Music", "notes.txt", "song.mp3");
		tapRow(browser, "notes.txt");
		assertEquals("SY.OpenFile=" + root + "\\notes.txt", sent("SY.OpenFile=" + root + "\\n"));

		tap(button(browser, "File.NewFolder"));
		type("Docs");
		showsList(browser, root, "..", "Docs", "Music", "notes.txt", "song.mp3");
		tap(button(browser, "File.NewFolder"));
		type("");
		assertEquals("SY.newfolder=", sent("SY.newfolder="));
		await("refused", () -> dialogText().contains("Can't name it"), 5000);
		tap(dialogButton("Status.Dialog.Ok"));

		menu("notes.txt", "Menu.Rename");
		type("todo.txt");
		showsList(browser, root, "..", "Docs", "Music", "song.mp3", "todo.txt");
		menu("song.mp3", "Menu.Delete");
		tap(dialogButton("DeleteFile.song.mp3.Dialog.Ok"));
		showsList(browser, root, "..", "Docs", "Music", "todo.txt");

		menu("Music", "Menu.Details");
		assertEquals("SY.filedetails=" + root + "\\Music", sent("SY.filedetails="));
		await("details", () -> dialogText().contains("Music"), 5000);
		step("key BACK");

		menu("todo.txt", "Menu.OpenWith");
		assertEquals("SY.openwithlist=.txt", sent("SY.openwithlist="));
		ListPanel programs = (ListPanel) field(browser.getOpenWithDialog().getList(), "listPanel");
		await("programs", () -> names(programs).size() == 2, 5000);
		step("tap " + rowAt(programs, names(programs).get(1))[0] + " " + rowAt(programs, names(programs).get(1))[1]);
		assertEquals("SY.openwith=" + names(programs).get(1) + "\u001etodo.txt", sent("SY.openwith="));

		menu("todo.txt", "Menu.Copy");
		FileBrowserBase folders = browser.getFolderListDialog().getBrowser();
		showsList(folders, root, "..", "Docs", "Music");
		tapRow(folders, "Music");
		showsList(folders, root + File.separator + "Music", "..");
		tap(dialogButton("Dialog.Ok"));
		await("copied", () -> new File(folder, "Music/todo.txt").isFile(), 5000);
		menu("todo.txt", "Menu.Move");
		tapRow(browser.getFolderListDialog().getBrowser(), "Docs");
		tap(dialogButton("Dialog.Ok"));
		showsList(browser, root, "..", "Docs", "Music");
		assertTrue(new File(folder, "Docs/todo.txt").isFile());
	}

	/** holds a row of the browser and picks an entry of the menu that opens */
	void menu(String row, String entry) throws Exception {
		ListPanel list = browser.getFileList();
		int[] at = rowAt(list, row);
		hold(at[0], at[1]);
		tap(dialogOrMenu(entry));
	}

	de.a.a.screens.TextButton dialogOrMenu(String entry) throws Exception {
		de.a.a.screens.TextButton[] found = new de.a.a.screens.TextButton[1];
		await("menu entry " + entry, () -> (found[0] = button(browser, entry)) != null, 5000);
		return found[0];
	}

	/** types the text into the text box the program opened and presses its OK */
	void type(String text) throws Exception {
		await("text box", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) field(RemoteMidlet.textBox, "editor")).setText(text);
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		standin.Phone.idle(300);
	}

	void showsList(FileBrowserBase list, String path, String... names) throws Exception {
		await(path + " lists " + String.join(", ", names), () -> path.equals(list.getPath())
				&& names(list.getFileList()).equals(java.util.Arrays.asList(names)), 5000);
	}

	static List<String> names(ListPanel list) {
		List<String> names = new ArrayList<>();
		try {
			for (Object item : ((Vector<?>) field(list, "items")).toArray())
				names.add(((ListItem) item).getText(0));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return names;
	}

	void tapRow(FileBrowserBase browser, String name) throws Exception {
		int[] at = rowAt(browser.getFileList(), name);
		step("tap " + at[0] + " " + at[1]);
	}

	static int[] rowAt(ListPanel list, String name) throws Exception {
		int row = names(list).indexOf(name), height = (Integer) field(list, "rowHeight");
		return new int[] { list.getX() + list.getWidth() * 2 / 3, list.getY() + row * height + height / 2 - list.getScrollY() };
	}

	void hold(int x, int y) throws Exception {
		android.view.View view = activity.getContentView();
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		standin.Phone.idle(1200);
		now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
		standin.Phone.idle(300);
	}
}

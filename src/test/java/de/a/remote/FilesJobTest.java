/*
 * A Robolectric test drives the files tab of the system page from end to end: it browses folders,
 * opens a file, creates, renames and deletes entries, views details, opens a file with a program,
 * and copies and moves a file. It checks both the messages sent and the list the browser shows.
 * The helpers turn a row name into screen coordinates through the list's private items and
 * rowHeight, then tap or long-press there. showsList and await poll until the screen matches, so
 * each step waits for the reply before the next one starts. The test sets browser before menu
 * reads it.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.a.a.c.desktop.FilesTab;
import de.a.a.screens.FileBrowser;
import de.a.a.screens.FileBrowserBase;
import de.a.a.screens.ListItem;
import de.a.a.screens.ListPanel;
import de.a.a.screens.TextButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

public class FilesJobTest extends SystemJobBase {

	FileBrowser browser;

	@Test
	public void browsesOpensAndChangesFiles() throws Exception {
		openSystem();
		browser = page(FilesTab.class).fileChooser;
		String root = folder.getCanonicalPath();
		showsList(browser, root, "..", "Music", "notes.txt", "song.mp3");
		// Holds off for up to 5000 ms until icons 1 and 2 are both loaded.
		await("the PC's icons", () -> FileIcons.getIcon(1) != null && FileIcons.getIcon(2) != null, 5000);

		tapRow(browser.getFileList(), "Music");
		showsList(browser, root + File.separator + "Music", "..");
		tap(button(browser, "File.FolderUp"));
		showsList(browser, root, "..", "Music", "notes.txt", "song.mp3");
		tapRow(browser.getFileList(), "notes.txt");
		// The sent message joins the path with a backslash, while showsList compares against the
		// local path built with File.separator.
		assertEquals("SY.OpenFile=" + root + "\\notes.txt", sent("SY.OpenFile=" + root + "\\n"));

		tap(button(browser, "File.NewFolder"));
		type("Docs");
		showsList(browser, root, "..", "Docs", "Music", "notes.txt", "song.mp3");
		tap(button(browser, "File.NewFolder"));
		// An empty name is still sent, and the refusal comes back as a dialog that has to be
		// closed with OK before the next step.
		type("");
		assertEquals("SY.newfolder=", sent("SY.newfolder="));
		await("refused", () -> dialogText().contains("Can't name it"), 5000);
		tap(dialogButton("Status.Dialog.Ok"));
		// a double tap that reaches the text box twice before its dialog is up opens one dialog
		browser.onCommand("File.NewFolder");
		browser.onCommand("File.NewFolder");
		Phone.idle(300);
		// Only dialogs still showing are counted, because the shadow's list of shown dialogs also
		// keeps the ones already dismissed.
		Object[] open = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).toArray();
		assertEquals(1, open.length);
		((AlertDialog) open[0]).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle(300);

		menu("notes.txt", "Menu.Rename");
		type("todo.txt");
		showsList(browser, root, "..", "Docs", "Music", "song.mp3", "todo.txt");
		menu("song.mp3", "Menu.Delete");
		// The OK button's name carries the file name of the delete being confirmed.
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
		tapRow(programs, names(programs).get(1));
		assertEquals("SY.openwith=" + names(programs).get(1) + "\u001etodo.txt", sent("SY.openwith="));

		menu("todo.txt", "Menu.Copy");
		FileBrowserBase folders = browser.getFolderListDialog().getBrowser();
		showsList(folders, root, "..", "Docs", "Music");
		tapRow(folders.getFileList(), "Music");
		showsList(folders, root + File.separator + "Music", "..");
		tap(dialogButton("Dialog.Ok"));
		await("copied", () -> new File(folder, "Music/todo.txt").isFile(), 5000);
		menu("todo.txt", "Menu.Move");
		showsList(folders, root, "..", "Docs", "Music");
		tapRow(folders.getFileList(), "Docs");
		tap(dialogButton("Dialog.Ok"));
		showsList(browser, root, "..", "Docs", "Music");
		assertTrue(new File(folder, "Docs/todo.txt").isFile());
	}

	/** holds the row (a long press) and picks the entry of the menu that opens */
	void menu(String row, String entry) throws Exception {
		int[] at = rowAt(browser.getFileList(), row);
		View view = activity.getContentView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// Holding for 1200 ms between down and up at the same point makes the press a long press.
		Phone.idle(1200);
		now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
		// A one-slot array lets the lambda keep the button it found for the tap after the wait.
		TextButton[] found = new TextButton[1];
		await("menu entry " + entry, () -> (found[0] = button(browser, entry)) != null, 5000);
		tap(found[0]);
	}

	/** types the text into the text box the program opened and presses its OK */
	void type(String text) throws Exception {
		await("text box", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		((EditText) field(RemoteMidlet.textBox, "editor")).setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle(300);
	}

	void showsList(FileBrowserBase list, String path, String... names) throws Exception {
		// Both the path and the names, in the given order, must match, so ".." is listed first.
		await(path + " lists " + String.join(", ", names),
				() -> path.equals(list.getPath()) && names(list.getFileList()).equals(Arrays.asList(names)), 5000);
	}

	static List<String> names(ListPanel list) {
		List<String> names = new ArrayList<>();
		try {
			for (Object item : ((Vector<?>) field(list, "items")).toArray())
				names.add(((ListItem) item).getText(0));
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked so that names can run inside await
			// conditions.
			throw new IllegalStateException(e);
		}
		return names;
	}

	void tapRow(ListPanel list, String name) throws Exception {
		int[] at = rowAt(list, name);
		// Taps the point through a "tap x y" step command.
		step("tap " + at[0] + " " + at[1]);
	}

	/** the middle of the row with this name, right of the selection column */
	static int[] rowAt(ListPanel list, String name) throws Exception {
		int row = names(list).indexOf(name), height = (Integer) field(list, "rowHeight");
		// With row 2, a height of 40, a top of 100 and no scroll, y is 100 + 80 + 20 = 200. A name
		// that is not in the list gives row -1, a point half a row above the list's top.
		return new int[] { list.getX() + list.getWidth() * 2 / 3, list.getY() + row * height + height / 2 - list.getScrollY() };
	}
}

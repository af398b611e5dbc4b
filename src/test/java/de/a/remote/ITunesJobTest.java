/*
 * Opens the IT program's screen, moves to its next page where the track list is, and waits for the
 * two lines the PC sends. Tapping the second line must send IT.PlayTrack=1, so tracks are counted
 * from zero, and the marker then moves to that line and off the first.
 */
package de.a.remote;

import de.a.a.screens.ITunesSource;
import de.a.a.screens.ListItem;
import de.a.a.screens.ListPanel;

import java.util.Vector;

import org.junit.Test;

/**
 * iTunes' playlist: the PC's lines show, a tap on a line plays that track (IT.PlayTrack=n), and the
 * line the PC then reports as current gets the marker.
 */
public class ITunesJobTest extends ProgramJobTest {

	@Test
	public void playsATrackFromThePlaylist() throws Exception {
		ITunesSource itunes = open("IT", ITunesSource.class);
		nextPage();
		ListPanel list = itunes.getListView().trackList.getListPanel();
		Vector<?> lines = (Vector<?>) field(list, "items");
		await("the PC's playlist shown", () -> lines.size() == 2, 10000);
		ListItem second = (ListItem) lines.elementAt(1);
		tap(second);
		sent("IT.PlayTrack=1");
		await("the second line marked", () -> marker(second) != null && marker((ListItem) lines.elementAt(0)) == null, 5000);
	}

	/**
	 * The marker is the line's private icon field; null means the line is unmarked.
	 */
	static Object marker(ListItem line) {
		return field(line, "icon");
	}
}

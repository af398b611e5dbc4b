/*
 * Opens the player with code GM and turns to its playlist page. It waits for the two tracks the
 * server sends, taps the second line, then checks the play command, the moved marker and the shown
 * title.
 */
package de.a.a.screens;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GoogleMusicJobTest extends PlayerJobBase {

	@Test
	public void showsThePlaylistAndPlaysATappedLine() throws Exception {
		GoogleMusicMenu gm = open("GM", GoogleMusicMenu.class);
		PlaylistPanel2 playlist = gm.getPlaylistPanel();
		page(gm, playlist);
		ListPanel list = playlist.trackList.listPanel;
		await("the PC's playlist", () -> list.items.size() == 2, 5000);
		assertEquals("song.mp3", ((ListItem) list.items.elementAt(1)).getText(0));
		await("the current line marked", () -> ((ListItem) list.items.elementAt(0)).icon == PlaylistPanel2.STOP_ICON, 5000);
		// rowHeight * 3 / 2 is the middle of the row at index 1, less the scroll offset; with rows
		// 40 px high and no scroll, the tap lands 60 px below the list's top.
		step("tap " + (list.getX() + list.getWidth() / 2) + " " + (list.getY() + list.rowHeight * 3 / 2 - list.getScrollY()));
		assertEquals("GM.PlayTrack=1", sent("GM.PlayTrack"));
		// The marker must move: the play icon on the tapped row and no icon left on row 0.
		await("the tapped line marked playing", () -> ((ListItem) list.items.elementAt(1)).icon == PlaylistPanel2.PLAY_ICON
				&& ((ListItem) list.items.elementAt(0)).icon == null, 5000);
		await("its title", () -> gm.getArtistPanel().getProgressBar().getText().contains("song.mp3"), 5000);
	}
}

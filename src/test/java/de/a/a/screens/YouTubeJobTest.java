/*
 * Opens the player with code YT, plays and skips a track, and waits for the bar to show the next
 * title and its length from the server.
 */
package de.a.a.screens;

import org.junit.Test;

public class YouTubeJobTest extends PlayerJobBase {

	@Test
	public void playsAndShowsTheNextTitle() throws Exception {
		YouTubePanel yt = open("YT", YouTubePanel.class);
		PlayerBar bar = yt.getSeekControl();
		tap(bar.findButton("YT.Play"));
		sent("YT.Play");
		// Play and Pause share one place: after the tap, Pause must be visible and Play hidden.
		await("Pause in place of Play", () -> bar.findButton("YT.Pause").isVisible() && !bar.findButton("YT.Play").isVisible(), 5000);
		tap(bar.findButton("YT.Next"));
		sent("YT.Next");
		await("the next title", () -> bar.getProgressBar().getText().contains("song.mp3"), 5000);
		await("its length", () -> bar.getVolumeBar().getText().contains("0:30"), 5000);
	}
}

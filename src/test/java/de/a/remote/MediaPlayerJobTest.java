/*
 * Opens the MP tab and waits for the volume level the PC reports. It then taps the slider, expects
 * MP.VolUp to be sent and waits for the level to move from 50 to 55.
 */
package de.a.remote;

import de.a.a.screens.MediaPlayerPage;
import de.a.a.screens.VolumeSlider;

import org.junit.Test;

/**
 * Media Player: a tap on the right of the volume slider raises the volume, and the slider shows the
 * volume the PC sends back.
 */
public class MediaPlayerJobTest extends ProgramJobTest {

	@Test
	public void raisesTheVolume() throws Exception {
		MediaPlayerPage player = open("MP", MediaPlayerPage.class);
		StatusTask module = player.getView();
		await("the PC's volume shown", () -> module.getLevel() == 50, 10000);
		VolumeSlider slider = player.getMediaList().getTimeLabel();
		// x is three quarters across the slider, in its right half: a slider at x 20 and 400 wide
		// is tapped at 320, and y is its middle.
		step("tap " + (slider.getX() + slider.getWidth() * 3 / 4) + " " + (slider.getY() + slider.getHeight() / 2));
		sent("MP.VolUp");
		await("the new volume shown", () -> module.getLevel() == 55, 5000);
	}
}

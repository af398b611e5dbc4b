/*
 * Taps seven key buttons on the System tab's basic page, and each must send its command. It then
 * drives the volume slider from both sides: PC broadcasts set its level and mute, and a tap on it
 * sends the volume-up command.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;

import de.a.a.c.desktop.SystemTab;
import de.a.a.screens.VolumeSlider;

import org.junit.Test;

public class SystemBasicsJobTest extends SystemJobBase {

	@Test
	public void keysAndTheSystemVolume() throws Exception {
		openSystem();
		SystemTab basic = page(SystemTab.class);
		for (String command : new String[] { "SY.ScreenSaver", "SY.key=WIN", "SY.showDesktop", "SY.Prev", "SY.Play",
				"SY.Next", "SY.Stop" }) {
			tap(button(basic, command));
			assertEquals(command, sent(command));
		}

		// the slider shows the level and the mute state the PC reports
		VolumeSlider slider = basic.getVolumeSlider();
		server.broadcast("SY.VO=30");
		server.broadcast("SY.MU=1");
		// The level is read from the System panel's view, and mute from the slider's own flag.
		await("level 30, muted", () -> system.getView().getLevel() == 30 && slider.muted, 5000);
		server.broadcast("SY.MU=0");
		await("not muted", () -> !slider.muted, 5000);

		// a tap on its right half turns the volume up; the PC's answer moves the slider
		step("tap " + (slider.getX() + slider.getWidth() * 3 / 4) + " " + (slider.getY() + slider.getHeight() / 2));
		// The command sent for SY.Vol must be SY.VolUp, not a volume-down.
		assertEquals("SY.VolUp", sent("SY.Vol"));
		await("level 55", () -> system.getView().getLevel() == 55, 5000);
	}
}

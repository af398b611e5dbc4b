/*
 * Sets a timer on the System tab's timer page and starts it, then waits while the PC's countdown
 * shows. It stops the timer, and finally checks the elapsed notice the PC broadcasts.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;

import de.a.a.c.desktop.TimerPanel;
import de.a.a.screens.ClockEditor;

import org.junit.Test;

public class ShutdownTimerJobTest extends SystemJobBase {

	@Test
	public void startsStopsAndTellsWhenElapsed() throws Exception {
		openSystem();
		TimerPanel timer = page(TimerPanel.class);
		// One hour up, two minutes up and one minute down set 1 h 1 min, sent as 1:1:0.
		for (String key : new String[] { "Hours.Up", "Minutes.Up", "Minutes.Up", "Minutes.Down" })
			tap(button(timer, key));
		tap(button(timer, "Timer.Start"));
		assertEquals("TI.startTimer=1:1:0:shutdown", sent("TI.startTimer"));

		// the PC counts down: the panel shows the time left and offers Stop
		ClockEditor clock = (ClockEditor) field(timer, "clock");
		// button returns null for a button that is not shown, so Stop replacing Start marks the
		// running state; 1:01:00 less a few seconds reads 1:00 with more than 50 seconds.
		await("running, 1:00:xx left", () -> button(timer, "Timer.Stop") != null && button(timer, "Timer.Start") == null
				&& clock.getHours() == 1 && clock.getMinutes() == 0 && clock.getSeconds() > 50, 5000);
		tap(button(timer, "Timer.Stop"));
		assertEquals("TI.stopTimer", sent("TI.stopTimer"));
		await("stopped", () -> button(timer, "Timer.Start") != null && button(timer, "Timer.Stop") == null, 5000);

		// the PC tells when a timer has elapsed
		server.broadcast("TI.TE=shutdown");
		await("Timer elapsed shown", () -> dialogText().contains("Timer elapsed: shutdown"), 5000);
	}
}

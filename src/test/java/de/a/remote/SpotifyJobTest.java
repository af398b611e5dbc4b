/*
 * Opens the SP tab, waits for the length the PC sends and turns two pages to reach the Pad. It
 * feeds a hand-made touch sequence straight into the content view, then expects SP.Forward= and a
 * position past 0:00.
 */
package de.a.remote;

import android.os.SystemClock;
import android.view.MotionEvent;

import de.a.a.screens.SpotifyPanel;
import de.a.a.screens.TransportPad;

import org.junit.Test;

import standin.Phone;

/**
 * Spotify's Pad page: a slow drag to the right seeks forward (SP.Forward=n), and the position the
 * PC sends back shows on the page's time label.
 */
public class SpotifyJobTest extends ProgramJobTest {

	@Test
	public void seeksByDrag() throws Exception {
		SpotifyPanel spotify = open("SP", SpotifyPanel.class);
		TransportPad pad = spotify.getPlayer();
		await("the PC's length shown", () -> pad.getSeekBar().getText().endsWith("0:30"), 10000);
		nextPage();
		nextPage();
		await("Pad page", () -> pad.isVisible(), 5000);
		int y = pad.getY() + pad.getHeight() * 2 / 3;
		touch(MotionEvent.ACTION_DOWN, 100, y);
		Phone.idle(300); // held a moment, so it is a drag and not a flick to the next page
		// Ten moves from 120 to 300 in steps of 20, 30 ms apart, make a slow 200 px drag.
		for (int x = 120; x <= 300; x += 20) {
			touch(MotionEvent.ACTION_MOVE, x, y);
			Phone.idle(30);
		}
		touch(MotionEvent.ACTION_UP, 300, y);
		sent("SP.Forward=");
		await("a later position shown", () -> !pad.getSeekBar().getText().startsWith("0:00"), 5000);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Each event gets the current time as both down time and event time, and no meta state;
		// recycle returns it to MotionEvent's pool once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getContentView().dispatchTouchEvent(event);
		event.recycle();
	}
}

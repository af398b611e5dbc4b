/*
 * Feeds synthetic touch events to the content view and checks the command each mouse gesture
 * sends. A drag moves the pointer, taps click or double-click, a still press right-clicks, and
 * tap-then-hold drags with the left button down. A drag on the wheel strip scrolls and a
 * two-finger pinch zooms. touch and pinch build the raw event sequences, and send dispatches each
 * event and recycles it.
 */
package de.a.a.c.desktop;

import android.os.SystemClock;
import android.view.MotionEvent;
import de.a.a.screens.MainScreen;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;
import org.junit.Test;
import standin.Phone;

public class MouseJobTest extends JobTest {

	@Test
	public void touchpadAndWheelDriveThePcMouse() throws Exception {
		connect();
		step("key BACK"); // the first-run dialog over the settings
		step("key BACK"); // the settings, back to the main menu
		tap(RemoteMidlet.mainScreen.mainMenu.findButton("DTRunning"));
		await("the mouse page", () -> MainScreen.touchPanel.getTaskbar() != null && MainScreen.touchPanel.getTaskbar().isVisible(), 5000);
		MouseTab mouse = MainScreen.touchPanel.getTaskbar();
		// Every gesture on the touch area starts from its centre.
		int x = mouse.mouseArea.getX() + mouse.mouseArea.getWidth() / 2, y = mouse.mouseArea.getY() + mouse.mouseArea.getHeight() / 2;

		// A drag 60 px right and 30 px down must give a move start followed by moves.
		step("drag " + x + " " + y + " " + (x + 60) + " " + (y + 30));
		sent("SY.MouseMoveStart");
		sent("SY.MouseMove=");
		step("tap " + x + " " + y);
		sent("SY.MouseClickLeft");
		// Two quick taps must count as one double click.
		step("tap " + x + " " + y);
		step("tap " + x + " " + y);
		sent("SY.MouseDoubleClick");
		touch(1000, x, y); // held still: the right button
		sent("SY.MouseClickRight");
		step("tap " + x + " " + y); // tap, then hold and drag: the left button held down
		touch(700, x, y);
		sent("SY.MouseHoldLeft");
		sent("SY.MouseReleaseLeft");

		int wheel = mouse.scrollWheel.getX() + mouse.scrollWheel.getWidth() / 2;
		// An upward drag of 160 px on the wheel strip scrolls up, and the reverse drag scrolls
		// down.
		step("drag " + wheel + " " + (y + 80) + " " + wheel + " " + (y - 80));
		sent("SY.ScrollUp");
		step("drag " + wheel + " " + (y - 80) + " " + wheel + " " + (y + 80));
		sent("SY.ScrollDown");

		// Fingers 40 px apart spread to 160 px apart to zoom in; the next call closes them again
		// to zoom out.
		pinch(x - 20, x + 20, x - 80, x + 80, y);
		sent("SY.MouseZoomIn");
		pinch(x - 80, x + 80, x - 20, x + 20, y);
		sent("SY.MouseZoomOut");
	}

	/** one finger: down at (x, y), still for ms, then (when ms < 1000) a drag of 60 px, up */
	private void touch(long ms, int x, int y) throws Exception {
		long down = SystemClock.uptimeMillis();
		send(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Phone.idle(ms);
		int end = ms < 1000 ? x + 60 : x;
		// The loop runs only when end differs from x, so a press of 1000 ms or more never moves; a
		// shorter press moves in ten steps of 6 px, 20 ms apart.
		for (int step = 1; step <= 10 && end != x; step++) {
			send(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (end - x) * step / 10, y, 0));
			Phone.idle(20);
		}
		send(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end, y, 0));
		Phone.idle(600);
	}

	/** two fingers on one line at height y, moving from a1, b1 to a2, b2 */
	private void pinch(int a1, int b1, int a2, int b2, int y) throws Exception {
		long down = SystemClock.uptimeMillis();
		send(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a1, y, 0));
		// The second finger goes down as pointer index 1, held in the action's pointer-index bits.
		send(two(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a1, b1, y));
		for (int step = 1; step <= 10; step++) {
			Phone.idle(30);
			// Both fingers move linearly in ten steps, 30 ms apart; with a1 = x - 20 and a2 = x -
			// 80, the fifth step puts the first finger at x - 50.
			send(two(down, MotionEvent.ACTION_MOVE, a1 + (a2 - a1) * step / 10, b1 + (b2 - b1) * step / 10, y));
		}
		// Pointer 1 lifts first, then the remaining finger lifts with ACTION_UP, the order Android
		// uses for a two-finger gesture.
		send(two(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a2, b2, y));
		send(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, a2, y, 0));
		Phone.idle(600);
	}

	private MotionEvent two(long down, int action, int a, int b, int y) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			at[i].x = i == 0 ? a : b;
			at[i].y = y;
		}
		// Pointer ids 0 and 1 match the array order; meta and button state, device, edge flags,
		// source and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void send(MotionEvent event) {
		activity.getContentView().dispatchTouchEvent(event);
		// The event is recycled right after dispatch, so a caller must never keep or reuse it.
		event.recycle();
	}
}

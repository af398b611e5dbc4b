/*
 * Drops the link twice, first by stopping the server and then by pausing the activity. Each time
 * it checks that the program reconnects, by counting the server's successful password checks.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;

import de.valleria.ConnectionManager;

import java.util.Collections;

import org.junit.Test;

/**
 * When the link drops the program says so and reconnects once the PC is back; going to the
 * background lets the link go, coming back connects again.
 */
public class ReconnectJobTest extends PcJobBase {

	@Test
	public void reconnectsAfterALossAndAfterTheBackground() throws Exception {
		startConnected();
		server.stop(); // the PC goes away
		awaitDialog("ConnectionLost");
		await("link down", () -> !ConnectionManager.isConnected(), 10000);
		server.start();
		await("reconnected", () -> ConnectionManager.isConnected(), 30000);
		// Two successful checks, one from the first start and one from the reconnect.
		assertEquals(2, Collections.frequency(server.received(), "PASSWORD:*** (ok)"));

		// The Instrumentation is fetched by reflection on the androidx registry class, looked up
		// by name.
		Instrumentation phone = (Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null);
		// Lifecycle callbacks run on the main thread through runOnMainSync, which returns once
		// they have finished.
		phone.runOnMainSync(() -> phone.callActivityOnPause(activity));
		await("released in the background", () -> !ConnectionManager.isConnected(), 10000);
		phone.runOnMainSync(() -> phone.callActivityOnResume(activity));
		await("connected in the foreground", () -> ConnectionManager.isConnected(), 30000);
		assertEquals(3, Collections.frequency(server.received(), "PASSWORD:*** (ok)"));
	}
}

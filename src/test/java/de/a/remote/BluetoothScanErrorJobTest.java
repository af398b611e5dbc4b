/*
 * Starts connected with the default Bluetooth adapter reported as off, then starts Scan Bluetooth
 * from the connection settings. The program asks Android to enable Bluetooth through an activity
 * started for a result, and drops the session. The test answers that request with RESULT_CANCELED
 * and expects the connection to return.
 */
package de.a.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import de.a.a.c.settings.SettingsScreen;
import de.valleria.ConnectionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Bluetooth scan's error path: with Bluetooth off and the request to switch it on declined, Scan
 * Bluetooth can't start; the session that the scan dropped comes back.
 */
public class BluetoothScanErrorJobTest extends PcJobBase {

	@Test
	public void reconnectsWhenTheScanCannotStart() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		startConnected();
		step("key MENU");
		press(field(RemoteMidlet.mainScreen, "softKeys"), "Settings");
		SettingsScreen view = RemoteMidlet.mainScreen.sessionScreen;
		await("settings built", () -> view.getConnectionSettings() != null, 5000);
		press(field(view.getConnectionSettings(), "pcListScreen"), "Message.ScanBluetooth");
		// The activity's shadow records the activities the program starts for a result; the enable
		// request shows up there.
		ShadowActivity phone = shadowOf(activity);
		await("asked to switch Bluetooth on", () -> phone.peekNextStartedActivityForResult() != null, 10000);
		await("disconnected for the scan", () -> !ConnectionManager.isConnected(), 5000);
		// Delivers the request's own intent back with a cancelled result, as if the user had
		// declined.
		phone.receiveResult(phone.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		await("connected again", () -> ConnectionManager.isConnected(), 20000);
	}
}

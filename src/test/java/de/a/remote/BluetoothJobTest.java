package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import de.a.a.settings.ConnectionEntry;
import de.valleria.ConnectionManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Job 6: Scan Bluetooth finds the PC's device with the scan service, asks its name over RFCOMM
 * and adopts it; its Bluetooth connection then logs in with the same handshake over RFCOMM.
 */
@Config(shadows = BluetoothJobTest.Sockets.class)
public class BluetoothJobTest extends PcJobBase {

	/** Robolectric's RFCOMM socket, kept once the program has connected it */
	@Implements(BluetoothSocket.class)
	public static class Sockets extends ShadowBluetoothSocket {
		static final List<Sockets> opened = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected void connect() throws IOException {
			super.connect();
			opened.add(this);
		}
	}

	static final ParcelUuid[] SERVICES = { ParcelUuid.fromString("5274EDE4-CF22-4E45-ADFC-CCBF50109F80"),
			ParcelUuid.fromString("3613938E-BE3A-4CA3-B338-0EBD0E7252AB") };
	BluetoothAdapter radio;
	BluetoothDevice pc;
	int sdp, served;

	@Test
	public void findsThePcAndConnectsOverBluetooth() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		radio = BluetoothAdapter.getDefaultAdapter();
		shadowOf(radio).setEnabled(true);
		pc = radio.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(pc).setName("TESTPC-BT");
		shadowOf(pc).setUuids(SERVICES);
		java.lang.reflect.Constructor<BluetoothClass> laptop = BluetoothClass.class.getDeclaredConstructor(int.class);
		laptop.setAccessible(true);
		shadowOf(pc).setBluetoothClass(laptop.newInstance(BluetoothClass.Device.COMPUTER_LAPTOP));
		start();
		ok("Welcome");
		press(field(RemoteMidlet.mainScreen.sessionScreen.getConnectionSettings(), "pcListScreen"), "Message.ScanBluetooth");
		air("the PC found", () -> dialog("PCfound_1") != null);
		press(dialog("PCfound_1"), "PCfound_1.Dialog.Ok");
		air("the scan's result", () -> dialog("ScanManagerStatus") != null
				&& dialog("ScanManagerStatus").findButton("ScanManagerStatus.Dialog.Ok").isVisible2());
		press(dialog("ScanManagerStatus"), "ScanManagerStatus.Dialog.Ok");
		await("no dialog left", () -> !de.a.a.screens.MainScreen.dialogs.hasDialogs(), 5000);
		step("key BACK"); // leaving the settings connects to it
		air("connected over Bluetooth", () -> ConnectionManager.isConnected());
		ConnectionEntry connection = RemoteMidlet.preferences.findPcEntry("TESTPC").getSelected();
		assertEquals("BT", connection.getField(1));
		assertEquals("TESTPC-BT", connection.getField(2));
		assertEquals(PASSWORD, RemoteMidlet.preferences.findPcEntry("TESTPC").getField(2));
		sent("SV.PC");
	}

	/** waits for the condition while the PC's device answers the phone's radio as a real one would */
	void air(String what, BooleanSupplier condition) throws Exception {
		await(what, () -> {
			if (radio.isDiscovering()) { // an inquiry: the device shows up, then the inquiry ends
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
				radio.cancelDiscovery();
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
			if (shadowOf(pc).getFetchUuidsWithSdpCount() > sdp) { // an SDP query: its services
				sdp++;
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, pc).putExtra(BluetoothDevice.EXTRA_UUID, SERVICES));
			}
			if (Sockets.opened.size() > served) { // RFCOMM: the first asks the name, later ones log in
				Sockets socket = Sockets.opened.get(served++);
				try {
					if (served == 1) {
						server.serveName(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
					} else {
						server.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			return condition.getAsBoolean();
		}, 30000);
	}
}

/*
 * Stand-in for the PC's Bluetooth device and the phone's radio: Robolectric's Bluetooth shadows
 * instead of a device in reach. The phone's Bluetooth is on, an inquiry finds a laptop with the
 * PC's two services, and the RFCOMM sockets the program connects to it are joined to the stand-in
 * PC server (standin.PcServer): the first answers the scan's name request, later ones are sessions.
 * Runs inside Robolectric, with the shadow BluetoothPc.Sockets set (@Config(shadows = ...)).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

public final class BluetoothPc {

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

	/** the scan's service and the session's */
	static final ParcelUuid[] SERVICES = { ParcelUuid.fromString("5274EDE4-CF22-4E45-ADFC-CCBF50109F80"),
			ParcelUuid.fromString("3613938E-BE3A-4CA3-B338-0EBD0E7252AB") };

	/** a PcServer, also one of another class loader (the runner's, outside Robolectric) */
	final Object server;
	final BluetoothAdapter radio;
	final BluetoothDevice device;
	int sdp, served;

	/**
	 * Switches the phone's Bluetooth on, grants the program its permissions and puts the PC's
	 * device, named name, in reach.
	 */
	public BluetoothPc(Object server, String name) throws Exception {
		this.server = server;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		radio = BluetoothAdapter.getDefaultAdapter();
		shadowOf(radio).setEnabled(true);
		// The device always gets this one address, where a real remote device reports its own
		// adapter's address.
		device = radio.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setName(name);
		shadowOf(device).setUuids(SERVICES);
		Constructor<BluetoothClass> laptop = BluetoothClass.class.getDeclaredConstructor(int.class);
		laptop.setAccessible(true);
		shadowOf(device).setBluetoothClass(laptop.newInstance(BluetoothClass.Device.COMPUTER_LAPTOP));
	}

	/**
	 * Answers what the phone's radio asked since the last call, as a real device would; runs on
	 * the main thread (Phone.idle calls it).
	 */
	public void answer() throws Exception {
		// A real inquiry runs for several seconds and reports every device in reach; here the next
		// answer() call reports only this device and ends the inquiry at once.
		if (radio.isDiscovering()) { // an inquiry: the device shows up, then the inquiry ends
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			radio.cancelDiscovery();
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
		if (shadowOf(device).getFetchUuidsWithSdpCount() > sdp) { // an SDP query: its services
			sdp++;
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_UUID, SERVICES));
		}
		if (Sockets.opened.size() > served) { // RFCOMM: the first asks the name, later ones log in
			Sockets socket = Sockets.opened.get(served++);
			server.getClass().getMethod(served == 1 ? "serveName" : "serve", InputStream.class, OutputStream.class)
					.invoke(server, socket.getOutputStreamSink(), socket.getInputStreamFeeder());
		}
	}
}

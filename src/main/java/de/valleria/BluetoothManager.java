package de.valleria;

import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.talrolor.text.Localizer;

import java.util.Vector;

/**
 * All scan state is static, so only one scan can run at a time. Service searches go through the
 * found devices one at a time.
 */
public class BluetoothManager {
	
	static Vector devices;
	
	static int deviceIndex;

	static d.a.a.a.e log = d.a.a.a.f.a(BluetoothManager.class);

	static int activeConnections = 0;
	
	private static c.a.i localDevice;
	static c.a.e discoveryAgent;

	static BtDiscoveryListener service;

	static {
		// If setup fails, localDevice stays null and startDiscovery returns an error text instead
		// of scanning.
		log.a(d.a.a.a.d_2.e);
		try {
			localDevice = c.a.i.b();
			discoveryAgent = localDevice.c();
			service = new BtDiscoveryListener();
		} catch (Exception e) {
			log.a("<init>: ", e);
		}
	}

    /**
     * Starts a device scan
     * 
     * @return an error message if Bluetooth could not be initialised, else the result of starting the scan
     */
	public static String startDiscovery() {
		String s = null;
		if (localDevice == null) {
			s = Localizer.translate("Bluetooth initialisation failed");
		} else {
			if (devices == null)
				devices = new Vector();
			// Each scan starts from an empty device list. onDeviceFound relies on this list having
			// been created here.
			devices.removeAllElements();

			s = service.startScan();
		}
		return s;
	}

	static void onDeviceFound(c.a.j device) {
		devices.addElement(device);
		try {
			log.a("Found BT device address: " + device.b());
			log.a("Found BT device name:    " + device.a());
		} catch (Exception e) {
			log.c("Error retrieving BT device name", e);
		}
	}

	/**
	 * With lookupName, the name is fetched on its own thread. activeConnections counts these
	 * threads so the search is not reported finished too early.
	 */
	static void onServiceFound(c.a.k record, boolean lookupName) {
		PcEntry entry = new PcEntry(null);
		if (lookupName) {
			String url = record.b();
			if (url != null) {
				activeConnections++;
				new Thread(new PcNameLoader(url, entry, record)).start();
			}
		} else {
			// skip the 3-character prefix of attribute 256; name and extra part are separated by "___"
			String s = ((String) record.a(256).a()).substring(3);
			int indexOf = s.indexOf("___");
			if (indexOf >= 0) {
				// Example: "Office___7" after the prefix gives fields 0 and 1 "Office" and field 2
				// "7".
				entry.setField(0, s.substring(0, indexOf));
				entry.setField(1, s.substring(0, indexOf));
				indexOf += 3;
				entry.setField(2, s.substring(indexOf));
			} else {
				entry.setField(0, s);
				entry.setField(1, s);
			}
			ConnectionEntry ce = createConnectionEntry(entry, record);
			entry.addConnection(ce);
			entry.setActiveConnection(ce);
			DiscoveryUi.addPc(entry);
		}
	}

	static void onInquiryCompleted(boolean completed) {
		// An aborted inquiry reports finished with true. An inquiry that completed but found no
		// devices reports false.
		if (completed) {
			if (!devices.isEmpty()) {
				deviceIndex = 0;
				String s = service.searchServices((c.a.j) devices.elementAt(deviceIndex));
				// A non-null result is an error text. It is shown, and no further device is
				// searched.
				if (s != null) {
					DiscoveryUi.showMessage(s);
				}
			} else {
				DiscoveryUi.searchFinished(false);
			}
		} else {
			DiscoveryUi.searchFinished(true);
		}
	}
	
	static ConnectionEntry createConnectionEntry(PcEntry entry, c.a.k service) {
		ConnectionEntry ce = null;
		try {
			ce = new ConnectionEntry(entry);
			ce.setField(0, "BT " + service.a().a());
			ce.setField(1, "BT");
			ce.setField(2, service.a().a());
			ce.setField(4, service.a().b());
			ce.setField(3, "false");
		} catch (Exception e) {
			log.c("createConnectionEntry(..)", e);
			ce = null;
		}
		return ce;
	}

    /**
     * Stop any running scan
     */
	public static void cancelDiscovery() {
		if(service != null)
			service.cancelScan();
	}

	static void checkFinished() {
		// Reports finished only once no name lookup threads are pending.
		if (activeConnections == 0) {
			DiscoveryUi.searchFinished(false);
		}
	}

	/**
	 * Continues the service search with the next found device
	 */
	static void onServiceSearchCompleted() {
		String s = null;
		// Moves to the next device. The search ends when the list is exhausted or starting a
		// search fails, but only once no name lookups are pending.
		if (++deviceIndex < devices.size()) {
			s = service.searchServices((c.a.j) devices.elementAt(deviceIndex));
			if (s != null) {
				DiscoveryUi.showMessage(s);
			}
		}
		if (s == null && activeConnections == 0) {
			DiscoveryUi.searchFinished(false);
		}
	}
}

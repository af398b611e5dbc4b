/*
 * Runs a Bluetooth scan for PCs through static state. startDiscovery clears the device list and
 * starts an inquiry. The package-level callbacks collect the found devices, then search their
 * services one device at a time. Each found service becomes a PcEntry queued with ScanManager,
 * either directly or through a name-lookup thread counted in activeConnections. The scan is
 * reported finished only once every device has been searched and no lookup is pending.
 */
package de.valleria;

import app.logging.Level;
import app.logging.Logger;
import app.logging.LoggerFactory;
import bluetooth.BluetoothConnector;
import bluetooth.BluetoothDiscovery;
import bluetooth.RemoteDevice;
import bluetooth.ServiceRecord;
import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.talrolor.text.Localizer;

import java.util.Vector;

public class BluetoothManager {
	
	/**
	 * Created by the first startDiscovery, so the callbacks need that call to run first.
	 */
	static Vector devices;
	
	/**
	 * Index into devices of the device whose services are being searched.
	 */
	static int deviceIndex;

	static Logger log = LoggerFactory.getLogger(BluetoothManager.class);

	/**
	 * Name-lookup threads started; the scan is reported finished only while this is zero.
	 */
	static int activeConnections = 0;
	
	private static BluetoothConnector localDevice;
	static BluetoothDiscovery discoveryAgent;

	static BtDiscoveryListener service;

	static {
		log.setLevel(Level.DEBUG);
		// If setup fails, localDevice stays null and startDiscovery returns an error text instead
		// of scanning.
		try {
			localDevice = BluetoothConnector.getInstance();
			discoveryAgent = localDevice.getDiscovery();
			service = new BtDiscoveryListener();
		} catch (Exception e) {
			log.info("<init>: ", e);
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
			devices.removeAllElements();

			s = service.startScan();
		}
		return s;
	}

	static void onDeviceFound(RemoteDevice device) {
		devices.addElement(device);
		try {
			log.info("Found BT device address: " + device.getAddress());
			log.info("Found BT device name:    " + device.getName());
		} catch (Exception e) {
			log.error("Error retrieving BT device name", e);
		}
	}

	static void onServiceFound(ServiceRecord record, boolean lookupName) {
		PcEntry entry = new PcEntry(null);
		if (lookupName) {
			String url = record.getUrl();
			if (url != null) {
				// Counted before the thread starts, so the count already covers the lookup while
				// its thread runs.
				activeConnections++;
				new Thread(new RemoteNameFetcher(url, entry, record)).start();
			}
		} else {
			// skip the 3-character prefix of attribute 256; name and extra part are separated by "___"
			String s = ((String) record.getAttribute(256).getValue()).substring(3);
			// Example: "abcHome___x" gives s = "Home___x", "Home" in fields 0 and 1, and "x" in
			// field 2.
			int indexOf = s.indexOf("___");
			if (indexOf >= 0) {
				entry.setField(0, s.substring(0, indexOf));
				entry.setField(1, s.substring(0, indexOf));
				indexOf += 3;
				entry.setField(2, s.substring(indexOf));
			} else {
				entry.setField(0, s);
				entry.setField(1, s);
			}
			ConnectionEntry ce = createConnectionEntry(entry, record);
			entry.addEntry(ce);
			entry.setSelected(ce);
			ScanManager.queuePc(entry);
		}
	}

	static void onInquiryCompleted(boolean completed) {
		if (completed) {
			if (!devices.isEmpty()) {
				deviceIndex = 0;
				// Service search starts with the first device; a non-null result is an error text.
				String s = service.searchService((RemoteDevice) devices.elementAt(deviceIndex));
				if (s != null) {
					ScanManager.showScanError(s);
				}
			} else {
				ScanManager.onBluetoothScanFinished(false);
			}
		} else {
			// An inquiry that did not complete ends the scan with true.
			ScanManager.onBluetoothScanFinished(true);
		}
	}
	
	static ConnectionEntry createConnectionEntry(PcEntry entry, ServiceRecord service) {
		ConnectionEntry ce = null;
		try {
			ce = new ConnectionEntry(entry);
			ce.setField(0, "BT " + service.getRemoteDevice().getName());
			ce.setField(1, "BT");
			ce.setField(2, service.getRemoteDevice().getName());
			ce.setField(4, service.getRemoteDevice().getAddress());
			ce.setField(3, "false");
		} catch (Exception e) {
			log.error("createConnectionEntry(..)", e);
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
		if (activeConnections == 0) {
			ScanManager.onBluetoothScanFinished(false);
		}
	}

	/**
	 * Continues the service search with the next found device
	 */
	static void onServiceSearchCompleted() {
		String s = null;
		// Example: with 3 devices at index 2, the increment gives 3, so no search starts, and the
		// scan finishes if no lookups remain. An error text also ends the scan.
		if (++deviceIndex < devices.size()) {
			s = service.searchService((RemoteDevice) devices.elementAt(deviceIndex));
			if (s != null) {
				ScanManager.showScanError(s);
			}
		}
		if ((deviceIndex >= devices.size() || s != null) && activeConnections == 0) {
			ScanManager.onBluetoothScanFinished(false);
		}
	}
}

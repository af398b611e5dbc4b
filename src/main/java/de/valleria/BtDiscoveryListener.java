/*
 * Receives Bluetooth discovery callbacks and passes them on to BluetoothManager, with two flags so
 * that a new device discovery or service search is only started while none is marked running.
 * startScan begins device discovery and tells ScanManager the scan is running, and each found
 * device goes to BluetoothManager.onDeviceFound. searchService looks for one fixed service UUID on
 * a single device, and the first matching record is reported before that search is stopped. The
 * two status callbacks clear their flag and report completion to BluetoothManager.
 */
package de.valleria;

import bluetooth.BluetoothException;
import bluetooth.DiscoveryListener;
import bluetooth.RemoteDevice;
import bluetooth.ServiceRecord;
import bluetooth.ServiceUuid;

/** Handles events from the discovery listener during the Bluetooth scan process.
 */
final class BtDiscoveryListener implements DiscoveryListener {
  /**
   * Set before discovery starts and cleared by onDiscoveryStatus or by a failed start; cancelScan
   * only cancels discovery while it is set.
   */
  private boolean scanStarted = false;
  
  private boolean serviceSearchActive = false;
  
  /** 
   * Handle from current service transaction.
   */
  private int transactionId = 8758967;
  
  /** Cancels currently running device discovery and service search. */
  final void cancelScan() {
    if (this.scanStarted) {
      BluetoothManager.discoveryAgent.cancelDeviceDiscovery(this);
    }
    if (this.serviceSearchActive) {
      int transaction = transactionId;
      BluetoothManager.discoveryAgent.stopServiceSearch();
    }
  }
  
  @Override
  public final void onDiscoveryStatus(int code) {
    String str;
    if (code == 0 || code == 7 || code == 5) {
      str = "";
    } else {
      str = "" + code;
    }
    this.scanStarted = false;
    // Only status 0 is reported as a completed inquiry; every other code passes false.
    BluetoothManager.onInquiryCompleted(code == 0);
  }
  
  @Override
  public final void onDeviceFound(RemoteDevice device) {
    try {
      // Exceptions from handling a device are logged here, so they do not escape into the
      // discovery callback.
      BluetoothManager.onDeviceFound(device);
    } catch (Exception e) {
      BluetoothManager.log.error("deviceDiscovered(...): error", e);
    }
  }
  
  @Override
  public final void onServicesFound(ServiceRecord[] records) {
    ServiceRecord record;
    boolean newRecord;
    for (int i = 0; i < records.length; i++) {
      record = records[i];
      // Records are matched by the string in attribute 0x100: a "tr_" prefix gives newRecord
      // false, the exact name "TouchRemoteScanService" gives true, and any other value skips the
      // record.
      String sval = (String) record.getAttribute(0x100).getValue();
      if (sval.startsWith("tr_")) {
        newRecord = false;
      } else if (sval.equals("TouchRemoteScanService")) {
        newRecord = true;
      } else {
        continue;
      }
      BluetoothManager.onServiceFound(record, newRecord);
      int transaction = transactionId;
      // Only the first matching record is reported; the search is stopped and the loop left at
      // once.
      BluetoothManager.discoveryAgent.stopServiceSearch();
      break;
    }
  }
  
  final String startScan() {
    if (!this.scanStarted) {
      try {
        // The flag is set before starting and cleared again if the start throws, so a later call
        // can try again.
        this.scanStarted = true;
        BluetoothManager.discoveryAgent.startDeviceDiscovery(this);
        ScanManager.markBluetoothScanRunning();
      } catch (BluetoothException e) {
        this.scanStarted = false;
        BluetoothManager.log.error("scanBluetooth()", e);
        return "Could not start Bluetooth scan: " + e.getMessage();
      }
    }
    // Null means discovery was started or was already running; otherwise the error text is
    // returned.
    return null;
  }
  
  final String searchService(RemoteDevice rdev) {
    String error = null;
    if (!this.serviceSearchActive) {
      try {
        this.serviceSearchActive = true;
        int[] attrSet = new int[] {0x100};
        this.transactionId = BluetoothManager.discoveryAgent.startServiceSearch(
         new ServiceUuid[] {new ServiceUuid("5274EDE4CF224E45ADFCCCBF50109F80")},
         rdev, 
         this
        );
      } catch (Exception e) {
        this.serviceSearchActive = false;
        BluetoothManager.log.error("findService()", e);
        error = "Error searching service: " + e.getMessage();
      }
    }
    // Null when the search started or one was already active; a message only when starting failed.
    return error;
  }
  
  @Override
  public final void onServiceStatus(int code) {
    String str;
    if (code == 1 || code == 3 || code == 2 || code == 6 || code == 4) {
      str = "";
    } else {
      str = "" + code;
    }
    // The flag is cleared before notifying, so the search for the next device can start from
    // onServiceSearchCompleted().
    this.serviceSearchActive = false;
    BluetoothManager.onServiceSearchCompleted();
  }
}

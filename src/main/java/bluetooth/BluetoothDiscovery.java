/*
 * Runs device discovery and service searches on the Android Bluetooth adapter and reports results
 * to a DiscoveryListener. Device discovery registers a receiver for found-device and
 * discovery-finished broadcasts; that receiver fills devicesByName, which ServicesReceiver and
 * BluetoothConnector.openConnection then search by name. A service search asks the device for its
 * UUIDs over SDP and leaves building the records to ServicesReceiver, or reports the requested
 * UUIDs directly when that fails. The listener field holds whichever listener was last passed to a
 * start method, and both receivers deliver to it.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.platform.Platform;

import de.bravemex.android.MIDletManager;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

public final class BluetoothDiscovery {
    private final BroadcastReceiver deviceFoundReceiver = new DeviceFoundReceiver(this);
    private final BroadcastReceiver servicesReceiver = new ServicesReceiver(this);
 
    private BluetoothAdapter adapter;
    /**
     * Maps device name to RemoteDevice; cleared at each discovery start, and a later device with
     * the same name replaces the earlier one.
     */
    Map devicesByName;
    /**
     * Set by the start methods and read by both receivers when broadcasts arrive.
     */
    DiscoveryListener listener;
 
    protected BluetoothDiscovery(BluetoothAdapter adapter) {
        this.adapter = adapter;
        devicesByName = new TreeMap();
    }
 
    // Reports the requested UUIDs as service records without an SDP query.
    private static int reportUuids(ServiceUuid[] uuids, RemoteDevice remoteDevice, DiscoveryListener listener) {
     int id = 111;
     ServiceRecord[] records = new ServiceRecord[uuids.length];
     for (int i = 0; i < uuids.length; i++) {
      records[i] = new ServiceRecordImpl(remoteDevice);
      records[i].setAttribute(3, new Attribute(24, uuids[i].toString()));
      // Attribute 3 holds the UUID text that ServiceRecordImpl.getUrl appends after the device
      // name; attribute 256 gets a service name only for these two UUIDs.
      if (uuids[i].toString().equals("3613938EBE3A4CA3B3380EBD0E7252AB"))
       records[i].setAttribute(256, new Attribute(32, "TouchRemoteBtService"));
      else if (uuids[i].toString().equals("5274EDE4CF224E45ADFCCCBF50109F80"))
       records[i].setAttribute(256, new Attribute(32, "TouchRemoteScanService"));
     }
     // Results reach the listener on the caller's thread, before startServiceSearch returns,
     // followed by status 1.
     listener.onServicesFound(records);
     listener.onServiceStatus(0x01);
     return id;
    }
    
    /**
     * Blocks until notifyWaiters is called or 15 seconds pass; an interrupt ends the wait early
     * and is ignored.
     */
    private synchronized void waitForEnable() {
  try {
   this.wait(15000);
  } catch (Exception ex) {}
    }
    
    public final int startServiceSearch(ServiceUuid[] uuids, RemoteDevice remoteDevice, DiscoveryListener listener) {
     if (listener == null)
      throw new NullPointerException("DiscoveryListener must not be null");
     int id;
     this.listener = listener;
     try {
      if (Build.VERSION.SDK_INT >= 15) {
       // From API level 15 the SDP fetch is found by reflection and invoked; the UUIDs arrive
       // later in an ACTION_UUID broadcast, and the requested uuids are not used on this path.
       Method method = BluetoothDevice.class.getDeclaredMethod("fetchUuidsWithSdp");
           IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_UUID);
           // Registering before the fetch starts means an early broadcast is not missed.
           Platform.getManager().registerReceiver(servicesReceiver, intent);
           method.invoke(remoteDevice.getBluetoothDevice());
           // Both paths return the same id, 111.
           id = 111;
      }
      else
       id = reportUuids(uuids, remoteDevice, listener);
     } catch (Exception ex) {
      id = reportUuids(uuids, remoteDevice, listener);
     }
     return id;
    }
 
    public final RemoteDevice getDevice(String name) {
     return (RemoteDevice)devicesByName.get(name);
    }
    
    /**
     * Wakes a thread blocked in waitForEnable; being synchronized lets it take the monitor that
     * wait has released.
     */
    public final synchronized void notifyWaiters() {
     notifyAll();
    }
    
 /**
  * Synchronized so waitForEnable can wait on this same monitor.
  */
 public final synchronized boolean startDeviceDiscovery(DiscoveryListener listener) throws BluetoothException {
  if (listener == null)
   throw new NullPointerException("DiscoveryListener must not be null");
  this.listener = listener;
  devicesByName.clear();
  // If Bluetooth is off, asks the user to enable it, waits up to 15 seconds plus one more, then
  // rechecks below and throws if it is still disabled.
  if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            MIDletManager.instance.startActivityForResult(enableBtIntent, MIDletManager.REQUEST_ENABLE_BLUETOOTH);
            waitForEnable();
            try {Thread.sleep(1000);} catch (Exception ex) {}
  }
  if (!adapter.isEnabled())
   throw new BluetoothException("Cannot start Device Discovery: not enabled");
  // One receiver is registered for both actions, so the single unregister in cancelDeviceDiscovery
  // removes both.
  IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
  Platform.getManager().registerReceiver(deviceFoundReceiver, intent);
  intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
  Platform.getManager().registerReceiver(deviceFoundReceiver, intent);
  adapter.startDiscovery();
  return true;
 }
 
 /**
  * Unregisters the service receiver and reports status 2 to the current listener; any exception,
  * such as the receiver not being registered, gives false.
  */
 public final boolean stopServiceSearch() {
  try {
      Platform.getManager().unregisterReceiver(servicesReceiver);
      if (listener != null)
       listener.onServiceStatus(2);
      return true;
  } catch (Exception ex) {return false;}
  }
 
 /**
  * Stops adapter discovery, unregisters the device receiver and reports status 5 to the listener
  * passed in; a null listener throws before anything is cancelled.
  */
 public final synchronized boolean cancelDeviceDiscovery(DiscoveryListener listener) {
  if (listener == null)
   throw new NullPointerException("DiscoveryListener must not be null");
  try {
      adapter.cancelDiscovery();
      Platform.getManager().unregisterReceiver(deviceFoundReceiver);
      if (listener != null)
 listener.onDiscoveryStatus(5);
      else if (this.listener != null)
       this.listener.onDiscoveryStatus(5);
      return true;
  } catch (Exception ex) {return false;}
 }
 
 
}

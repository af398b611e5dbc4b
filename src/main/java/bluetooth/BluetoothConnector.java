/*
 * Keeps one process-wide connector around the default Bluetooth adapter and opens RFCOMM
 * connections to devices found by its discovery. initialise must run first, and getInstance throws
 * if no adapter existed. openConnection returns null until getDiscovery has created a discovery
 * and a device with the given name has been found there. The url argument carries the service id
 * as 32 hex characters without dashes, which are reformatted into UUID form before the socket is
 * created.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import connection.transport.IOConnection;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothConnector {
  private BluetoothAdapter adapter;
 private BluetoothDiscovery discovery;
 /**
  * Null until initialise finds an adapter; the static methods check it before touching the
  * discovery.
  */
 private static BluetoothConnector instance = null;
 
  private BluetoothConnector() {
      adapter = BluetoothAdapter.getDefaultAdapter();
  }

  public static IOConnection openConnection(String deviceName, String url) throws IOException {
      IOConnection ioc = null;
      if ((instance != null) && (instance.discovery != null)) {
       RemoteDevice remoteDevice = instance.discovery.getDevice(deviceName);
       if (remoteDevice != null) {
        // insert the dashes of the canonical UUID form
        String uuid = url.substring(0, 8) + "-" + url.substring(8,12);
        // For example 0123456789ABCDEF0123456789ABCDEF becomes
        // 01234567-89AB-CDEF-0123-456789ABCDEF.
        uuid = uuid + "-" + url.substring(12,16);
        uuid = uuid + "-" + url.substring(16,20);
        uuid = uuid + "-" + url.substring(20);
        BluetoothSocket socket;
        // The insecure variant is tried first; where the platform lacks that method, the
        // NoSuchMethodError falls back to the authenticated socket.
        try {
         socket = remoteDevice.getBluetoothDevice().createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
        } catch (NoSuchMethodError ex) {
         socket = remoteDevice.getBluetoothDevice().createRfcommSocketToServiceRecord(UUID.fromString(uuid));
        }
        if (socket != null) {
         try {
          ioc = new BluetoothConnection(socket);
         } catch (IOException ex) {
          // Closes the socket when connecting fails so it is not left open, then rethrows the
          // original error.
          try {
           socket.close();
          } catch (IOException ignored) {
          }
          throw ex;
         }
        }
       }
      }
      return ioc;
  }
 
  public static void initialise() {
   if (instance == null) {
    instance = new BluetoothConnector();
    // Without a default adapter the instance is dropped, so later getInstance calls throw and
    // openConnection returns null.
    if (instance.adapter == null)
     instance = null;
   }
  }
 
  public static BluetoothConnector getInstance() throws BluetoothException {
   if (instance == null)
    throw new BluetoothException("Bluetooth could not be initialised");
   else
    return instance;
  }
  
  /**
   * Cancels discovery only when an instance, a discovery and a listener all exist; otherwise it
   * does nothing.
   */
  public static void reset() {
   if ((instance != null) && (instance.discovery != null) && (instance.discovery.listener != null))
    instance.discovery.cancelDeviceDiscovery(instance.discovery.listener);
  }
 
  /**
   * Created lazily and then reused, so openConnection looks up devices found through this same
   * discovery.
   */
  public final BluetoothDiscovery getDiscovery() {
   if (discovery == null)
    discovery = new BluetoothDiscovery(adapter);
   return discovery;
  }
 
  public final String getLocalName() {
   if (adapter != null)
    return adapter.getName();
   else
    return null;
  }
 
  public final String getLocalAddress() { 
      return adapter.getAddress();
  }
}

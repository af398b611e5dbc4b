/*
 * Handles the ACTION_UUID broadcast that follows a service search. It looks up the device by name
 * in the discovery's map and turns each reported UUID into a service record for the current
 * listener. Status 1 follows a delivered batch. Status 3 is reported when the device is unknown or
 * any step throws, such as a missing UUID array.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

final class ServicesReceiver extends BroadcastReceiver {
  final BluetoothDiscovery discovery;
 
  ServicesReceiver(BluetoothDiscovery discovery) {
   this.discovery = discovery;
  }
 
  @Override
  public final void onReceive(Context context, Intent intent) {
   try {
    BluetoothDevice device =
     (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
    // Only devices already stored by device discovery match, by name, and the stored RemoteDevice
    // is reused in the records.
    RemoteDevice remoteDevice = (RemoteDevice)discovery.devicesByName.get(device.getName());
    if (remoteDevice != null) {
     ServiceRecord[] records = new ServiceRecord[uuids.length];
     for (int i = 0; i < uuids.length; i++) {
      records[i] = new ServiceRecordImpl(remoteDevice);
      // Removing dashes and upper-casing gives the 32-character form used elsewhere, e.g.
      // 01234567-89ab-cdef-0123-456789abcdef becomes 0123456789ABCDEF0123456789ABCDEF.
      String attr = uuids[i].toString().replaceAll("-", "").toUpperCase();
      records[i].setAttribute(3, new Attribute(24, attr));
      // Unlike the direct path in BluetoothDiscovery, any other UUID gets an empty name attribute
      // here, so attribute 256 is always set.
      if (attr.equals("3613938EBE3A4CA3B3380EBD0E7252AB"))
       records[i].setAttribute(256, new Attribute(32, "TouchRemoteBtService"));
      else if (attr.equals("5274EDE4CF224E45ADFCCCBF50109F80"))
       records[i].setAttribute(256, new Attribute(32, "TouchRemoteScanService"));
      else
       records[i].setAttribute(256, new Attribute(32, ""));
     }
     discovery.listener.onServicesFound(records);
     discovery.listener.onServiceStatus(0x01);
    }
    else
     discovery.listener.onServiceStatus(0x03);
   } catch (Exception ex) {
    discovery.listener.onServiceStatus(0x03);
   }
  }

}

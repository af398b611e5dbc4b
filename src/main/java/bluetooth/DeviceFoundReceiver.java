/*
 * Handles discovery broadcasts for a BluetoothDiscovery. Each found device that has a name is
 * stored by that name in the discovery's map and passed to its current listener. The
 * discovery-finished broadcast reports status 0.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeviceFoundReceiver extends BroadcastReceiver {
  final BluetoothDiscovery discovery;
 
  DeviceFoundReceiver(BluetoothDiscovery discovery) {
   this.discovery = discovery;
  }
 
  @Override
  public final void onReceive(Context context, Intent intent) {
   String action = intent.getAction();
   if (BluetoothDevice.ACTION_FOUND.equals(action)) {
    BluetoothDevice device =
     intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    if (device != null) {
     RemoteDevice remoteDevice = new RemoteDevice(device);
     // An exception from reading the name, storing the device or the listener callback is printed,
     // and that device's broadcast is dropped.
     try {
                    String name = remoteDevice.getName();
                    // Unnamed devices are neither stored nor reported, since the map is keyed by
                    // name.
                    if (name != null) {
      discovery.devicesByName.put(name, remoteDevice);
      DiscoveryListener listener = discovery.listener;
      new ServiceClassFlags(device.getBluetoothClass());
      listener.onDeviceFound(remoteDevice);
     }
                } catch (Exception ex) {
      ex.printStackTrace();
     }
    }
   } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
    discovery.listener.onDiscoveryStatus(0);
   }
  }

}

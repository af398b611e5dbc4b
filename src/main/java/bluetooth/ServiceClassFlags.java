/*
 * Builds an integer bit set from an Android BluetoothClass by testing three service bits and
 * matching the major and full device class values.
 */
package bluetooth;

import android.bluetooth.BluetoothClass;

public final class ServiceClassFlags {
  private int flags = 0;
 
  // Flags are derived from the device class but not exposed.
  public ServiceClassFlags(BluetoothClass deviceClass) {
   // Both of the first two service bits add the same value, 0x22000, so having one or both gives
   // the same flags.
   if (deviceClass.hasService(8192))
    flags |= 0x22000;
   if (deviceClass.hasService(131072))
    flags |= 0x22000;
   if (deviceClass.hasService(1048576))
    flags |= 0x100000;  
   // The tests are independent and combine with OR; a class matching 268 adds 0xc, while one
   // matching 516 adds 4.
   if (deviceClass.getMajorDeviceClass() == 512)
    flags |= 0x200;
   if (deviceClass.getDeviceClass() == 268)
    flags |= 0xc;
   if (deviceClass.getDeviceClass() == 516)
    flags |= 4;
  }
}

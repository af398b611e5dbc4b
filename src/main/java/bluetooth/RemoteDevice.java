/*
 * Wraps an Android BluetoothDevice, exposing its name, its address without colons and the device
 * itself, with equality and hashing delegated to it.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

public class RemoteDevice {
 private BluetoothDevice device;
 
 protected RemoteDevice(BluetoothDevice device) {
  this.device = device;
 }
 
 public final String getName() {
  return device.getName();
 }
 
 public final String getAddress() {
  // For example the address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
  return device.getAddress().replace(":", "");
 }
 
 public final BluetoothDevice getBluetoothDevice() {
  return device;
 }
 
 @Override
 public boolean equals(Object obj) {
  // Only exact RemoteDevice instances can compare equal, not subclasses.
  if (obj.getClass() != RemoteDevice.class)
   return false;
  return device.equals(((RemoteDevice)obj).device);
 }
 
 @Override
 public int hashCode() {
  return device.hashCode();
 }
}

/*
 * Callbacks through which discovery and service search report found devices, service records and
 * numeric status codes.
 */
package bluetooth;

public interface DiscoveryListener {
  void onDiscoveryStatus(int status);
  void onDeviceFound(RemoteDevice device);
  void onServicesFound(ServiceRecord[] serviceRecords);
  void onServiceStatus(int status);
}

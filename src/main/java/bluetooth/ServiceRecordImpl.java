/*
 * Stores a service record's attributes in a map keyed by id and builds a btspp URL from the device
 * name and attribute 3.
 */
package bluetooth;

import java.util.Map;
import java.util.TreeMap;

public final class ServiceRecordImpl implements ServiceRecord {
  private Map attributes;
  private RemoteDevice remoteDevice;
 
  public ServiceRecordImpl(RemoteDevice remoteDevice) {
   this.remoteDevice = remoteDevice;
   attributes = new TreeMap();
  }

  @Override
  public final Attribute getAttribute(int attrId) {
   return (Attribute)attributes.get(Integer.valueOf(attrId));
  }
 
  @Override
  public final RemoteDevice getRemoteDevice() {
   return remoteDevice;
  }
 
  @Override
  public final boolean setAttribute(int attrId, Attribute attribute) {
   // A later attribute with the same id replaces the earlier one; the result is always true.
   attributes.put(Integer.valueOf(attrId), attribute);
   return true;
  }
 
  @Override
  public final String getUrl() {
   StringBuffer buffer = new StringBuffer();
   buffer.append("btspp://");
   buffer.append(remoteDevice.getName());
   buffer.append(":");
   buffer.append((String)getAttribute(3).getValue());
   return buffer.toString();
  }
}

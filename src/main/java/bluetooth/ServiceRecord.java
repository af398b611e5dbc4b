/*
 * A service record: attributes keyed by numeric id, the owning device and a connection URL built
 * from them.
 */
package bluetooth;

public interface ServiceRecord {
  Attribute getAttribute(int attrId);
  RemoteDevice getRemoteDevice();
  boolean setAttribute(int attrId, Attribute attribute);
  String getUrl();  
}

/*
 * Holds one attribute value with its numeric id; only the value can be read back.
 */
package bluetooth;

public final class Attribute {
  private Object value;
  private int attributeId;
 
  public Attribute(int attributeId, Object value) {
   this.attributeId = attributeId;
   this.value = value;
  }
 
  public final Object getValue() {
   return value;
  }
}

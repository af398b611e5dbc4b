/*
 * Holds a UUID as text of 1 to 32 characters with leading zeros removed, and compares and hashes
 * instances by that text.
 */
package bluetooth;

public class ServiceUuid {
 String value;
 
 public ServiceUuid(String uuidValue) {
  if (uuidValue == null)
   throw new NullPointerException("uuidValue must not be null");
  if (uuidValue.length() == 0 || uuidValue.length() > 32)
   throw new IllegalArgumentException();
  // For example "00ABC" is stored as "ABC", so it equals a ServiceUuid built from "ABC"; letter
  // case is kept as given.
  this.value = stripLeadingZeros(uuidValue);
 }
 
 private static String stripLeadingZeros(String str) {
  if (str.charAt(0) == '0')
   return stripLeadingZeros(str.substring(1));
  return str;
 }
 
 @Override
 public boolean equals(Object obj) {
  if (obj.getClass() != ServiceUuid.class)
   return false;
  return value.equals(((ServiceUuid)obj).value);
 }
 
 @Override
 public int hashCode() {
  return value.hashCode();
 }
 
 @Override
 public String toString() {
  return value;
 }
}

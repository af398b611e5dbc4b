package bluetooth;

import java.io.IOException;

/**
 * Extends IOException so callers that catch IOException also get Bluetooth failures.
 */
public final class BluetoothException extends IOException {

 /**
  * Constructs a new BluetoothException object.
  */
 public BluetoothException() {
  // Do Nothing.
 }
 
 /**
  * Constructs a new BluetoothException object with a detailed
  * message.
  * @param s a detail message for the exception.
  */ 
 public BluetoothException(String s) {
  super(s);
 }
 
}

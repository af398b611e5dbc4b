/*
 * Abstract thread that records the time of its last activity through touch(), holds a timeout, and
 * leaves activity state, transmission, description and idle time to subclasses; its run() does
 * nothing.
 */
package de.valleria;

public abstract class ActivityThread extends Thread {
  // Time of the last activity
  long lastUpdateMillis;
  
  long timeoutMillis;
  
  abstract boolean isActive();
  
  abstract boolean transmit(String sentence, byte[] header, int size, boolean rsa, boolean fast);
  
  abstract String getDescription();
  
  final void touch() {
    lastUpdateMillis = System.currentTimeMillis();
  }
  
  abstract long getIdleMillis();
  
  @Override
  public void run() {}
}

/*
 * Receives the label strings that keys and the repeat thread send.
 */
package de.a.a.c.keyboard;

public interface KeyActionListener {
  public void onPress(String text);
  public void onRelease(String text);
  public void onRepeat(String text);
}

/*
 * A container of keys that passes every gesture event to the key last registered with
 * setActiveKey, but only while that key is pressed; other events are dropped.
 */
package de.a.a.c.keyboard;

import de.talrolor.ui.events.GestureEvent;
import de.a.a.screens.ContainerPanel;

public abstract class KeyboardBase extends ContainerPanel {
  Key activeKey;
  KeyboardScreen keyboardScreen;

  public KeyboardBase(KeyboardScreen owner) {
    super(owner);
    keyboardScreen = owner;
    state |= FLAG_BIT_6;
  }

  public final void setActiveKey(Key activeKey) {
    this.activeKey = activeKey;
  }

  @Override
  public final void handleEvent(GestureEvent event) {
    if (activeKey != null && activeKey.pressed) {
      activeKey.handleEvent(event);
    }
  }

  @Override
  public final void requestRepaint() {
    if (visible && owner != null) {
      owner.requestRepaint();
    }
  }
}

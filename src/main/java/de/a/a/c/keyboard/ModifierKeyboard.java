/*
 * Base for letter keyboards. The constructor creates the shared control keys and adds them as
 * children, with the keyboard screen as the listener of every key. Subclasses fill the keys grid,
 * and setShiftState pushes the shift state only to keys in that grid, so the control keys keep
 * their own labels. keys must be completely filled before any shift change, because every slot is
 * dereferenced.
 */
package de.a.a.c.keyboard;

import app.logging.Logger;
import app.logging.LoggerFactory;

public abstract class ModifierKeyboard extends KeyboardBase {
  static Logger LOG = LoggerFactory.getLogger(ModifierKeyboard.class);

  Key spaceKey, shiftKey, backspaceKey, numKey, fnKey, returnKey, hideKey;

  Key[][] keys;

  Key periodKey;

  private boolean shifted = false;

  public ModifierKeyboard(KeyboardScreen owner) {
    super(owner);

    shiftKey = new Key('\u21e7', '\u21e7', '\0', this, owner);
    shiftKey.setIcon("keyboard/shift", 0.4f);
    // As a modifier, the shift key toggles a held state instead of typing.
    shiftKey.markAsModifier();
    shiftKey.disableClick();
    shiftKey.setVisible(true);
    addChild(shiftKey);

    backspaceKey = new Key('\u2190', '\u2190', '\0', this, owner);
    backspaceKey.setIcon("keyboard/backspace", 0.28f);
    // armRelease gives backspace, space and return auto-repeat while held.
    backspaceKey.armRelease();
    backspaceKey.disableClick();
    backspaceKey.setVisible(true);
    addChild(backspaceKey);

    numKey = new Key("123", this, owner);
    numKey.disableClick();
    numKey.setVisible(true);
    addChild(numKey);

    fnKey = new Key("Fn", this, owner);
    fnKey.disableClick();
    fnKey.setVisible(true);
    addChild(fnKey);

    spaceKey = new Key(' ', ' ', '\0', this, owner);
    spaceKey.armRelease();
    spaceKey.setVisible(true);
    addChild(spaceKey);

    returnKey = new Key('\u21b5', '\u21b5', '\0', this, owner);
    returnKey.setIcon("keyboard/return", 0.4f);
    returnKey.armRelease();
    returnKey.disableClick();
    returnKey.setVisible(true);
    addChild(returnKey);

    hideKey = new Key("hideKeyboard", this, owner);
    hideKey.setIcon("keyboard/keyboard", 0.4f);
    hideKey.disableClick();
    // The hide key is created hidden.
    hideKey.setVisible(false);
    addChild(hideKey);

  } // ModifierKeyboard()

  public final void setShiftState(boolean shifted) {

    // Nothing is updated or repainted unless the state actually changes.
    if (this.shifted != shifted) {

      this.shifted = shifted;

      for (int i = 0; i < keys.length; i++) {
        for (int j = 0; j < keys[i].length; j++) {
          keys[i][j].setShifted(this.shifted);
        }
      }

      requestRepaint();
    }

  }

  public final void toggleShift() {
    setShiftState(!shifted);
  }

} // class ModifierKeyboard

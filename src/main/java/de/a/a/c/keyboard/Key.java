/*
 * Draws one keyboard key and turns the gesture events routed to it into KeyActionListener calls.
 * paint fills the key, then draws either its icon or its label with an optional corner sub-label,
 * plus a popup that is either a text bubble or a row of alternative characters, and a marker while
 * held. handleEvent switches on the event type and on state2, which separates plain keys from
 * modifiers that toggle a held state. Two static threads shared by all keys handle auto-repeat and
 * the delayed removal of the bubble; they read pressed, popupText and the labels directly.
 */
package de.a.a.c.keyboard;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;
import de.a.a.screens.Theme;
import de.talrolor.text.GlyphChecker;
import de.bravemex.platform.Colour;
import de.bravemex.platform.ImageCache;
import de.bravemex.color.MathUtils;

public class Key extends BaseComponent {

  static Logger LOG = LoggerFactory.getLogger(Key.class);

  /**
   * Background colour of every key and of the popup slots; a lightened copy marks pressed, hovered
   * or selected slots.
   */
  protected static Colour labelFont = Theme.baseColor;

  /**
   * One instance serves every key and is started when the class is initialised; scheduling a new
   * key ends the repeat of the previous one.
   */
  protected static KeyRepeatThread repeatThread = new KeyRepeatThread();

  protected static KeyDismissThread dismissThread = new KeyDismissThread();

  /**
   * Left edge of the alternative-character row. Event type 3 sets it, and paint and event type 10
   * read it to map a finger position to a slot.
   */
  private int popupX;

  /**
   * Text of the bubble shown above the key; KeyDismissThread sets it back to null after its
   * timeout.
   */
  String popupText;

  protected Font popupFont;

  protected Font font;

  protected Font secondaryFont;

  protected String iconPath;

  protected float iconScale;

  protected Image icon;

  private KeyboardBase keyboard;

  KeyActionListener listener;

  String text, shiftedText;

  private String subLabel;

  /**
   * The alternative characters hold only characters that have a glyph. popupChars is the row
   * currently shown, or null.
   */
  private char[] lowerChars, upperChars, popupChars;

  private int padding = 0;

  protected boolean pressed = false;

  protected boolean hovered = false;

  protected boolean held = false;

  /**
   * This is 0 for a plain key and 2 after markAsModifier; the value 1 has its own toggle branch
   * for event type 1.
   */
  protected int state2 = 0;

  protected boolean clickable = true;

  boolean shifted = false;

  /**
   * Set by armRelease; it makes event type 19 start auto-repeat on the shared repeat thread.
   */
  private boolean pendingRelease = false;

  /**
   * The slot of popupChars that is highlighted and sent on event type 21.
   */
  private int selectedIndex = 0;

  public Key(char textChar, char shiftChar, char subTextChar, KeyboardBase keyboard, KeyActionListener listener) {
    super(keyboard);

    // A sub-label is kept only for a nonzero character that GlyphChecker.hasGlyph accepts, so this
    // constructor drops characters without a glyph.
    String subText = (subTextChar != 0 && GlyphChecker.hasGlyph(subTextChar)) ? String.valueOf(subTextChar) : null;

    init(String.valueOf(textChar), String.valueOf(shiftChar), subText, keyboard, listener);
  }

  public Key(String text, KeyboardBase keyboard, KeyActionListener listener) {
    super(keyboard);

    init(text, text, null, keyboard, listener);
  }

  /**
   * The first parameter becomes shiftedText and the second becomes text. The char constructor
   * therefore stores textChar in shiftedText and shiftChar in text, while the String constructor
   * passes the same string twice.
   */
  private void init(String shiftedText, String text, String subText, KeyboardBase keyboard, KeyActionListener listener) {
    this.keyboard = keyboard;

    secondaryFont = MainScreen.fontSmall;

    font = MainScreen.fontNormal;

    popupFont = MainScreen.fontMedium;

    this.text = text;

    this.shiftedText = shiftedText;

    this.subLabel = subText;

    this.listener = listener;

    state = FLAG_BIT_2 | FLAG_BIT_1 | FLAG_BIT_11 | FLAG_BIT_16;

    if (subText != null) {
      state |= FLAG_BIT_4 | FLAG_BIT_15;
    }
  }

  final void setHeld(boolean value) {
    if (value != held) {
      held = value;
      requestRepaint();
    }
  }

  public final void armRelease() {
    pendingRelease = true;
  }

  /**
   * A zero character clears the sub-label; any other character becomes a one-character sub-label.
   */
  public final void setText(char subText) {
    setSubLabel(subText != 0 ? String.valueOf(subText) : null);
  }

  public final void setPadding(int padding) {
    this.padding = padding;
  }

  public final void setFonts(Font font, Font secondaryFont, Font popupFont) {
    this.font = font;
    this.secondaryFont = secondaryFont;
    this.popupFont = popupFont;
  }

  @Override
  public final void paint(Graphics g2) {
    if (isVisible()) {

      boolean overlapsClipArea = overlapsClip(g2);

      if (overlapsClipArea) {

        try {
          int x = posX;
          int y = posY;

          // The fill is inset by padding on every side, so a 40 px key with padding 2 gets a fill
          // 36 px wide.
          if (pressed || hovered) {
            MainScreen.fillRegion(g2, labelFont.lightened(10.0f), x + padding, y + padding, width - padding * 2,
                height - padding * 2);
          } else {
            MainScreen.fillRegion(g2, labelFont, x + padding, y + padding, width - padding * 2, height - padding * 2);
          }

          // An icon, once setBounds has loaded it, replaces the text label entirely and is centred
          // in the full key bounds.
          if (icon != null) {
            int centerX = (width - icon.getWidth()) / 2 + x;

            int centerY = (height - icon.getHeight()) / 2 + y;

            g2.drawImage(icon, centerX, centerY, 20);

          } else {
            // offset is 12 percent of the height, rounded, so a 50 px key gives 6. It sets the
            // baseline of a one-character label under a sub-label and also places the sub-label in
            // the top-right corner.
            int offset = MathUtils.round(height * 0.12f);

            int centerX = posX + width / 2;

            int centerY;

            // With a sub-label, a longer label moves down by a quarter of the sub-label font
            // height, while a single character sits offset above the bottom edge (posY+44 on a 50
            // px key). Without a sub-label the label is vertically centred.
            if (subLabel != null) {
              if (text.length() > 1) {
                centerY = posY + (height + secondaryFont.getHeight() / 2 + font.getHeight()) / 2;
              } else {
                centerY = posY + height - offset;
              }
            } else {
              centerY = posY + (height + font.getHeight()) / 2;
            }

            g2.setFont(font);

            g2.setColor(0xffffff);

            if (shifted) {
              g2.drawString(shiftedText, centerX, centerY, 33);
            } else {
              g2.drawString(text, centerX, centerY, 33);
            }

            if (subLabel != null) {
              int indicatorX = posX + width - offset;

              int indicatorY = posY + offset / 2;

              g2.setFont(secondaryFont);

              g2.setColor(0xababab);

              g2.drawString(subLabel, indicatorX, indicatorY, 24);

            }

            if (popupText != null) {

              // The bubble is 1.5 times the key size, centred horizontally over the key and
              // directly above it: a 40 px key at posX 100 gives a 60 px bubble starting at 90.
              int popupWidth = width * 3 / 2;

              int popupHeight = height * 3 / 2;

              int popupX = posX - (popupWidth - width) / 2;

              int popupY = posY - popupHeight;

              // Keeps the bubble inside the owner's horizontal span, shifting it right at the left
              // edge or left at the right edge.
              if (popupX < owner.getX()) {
                popupX = owner.getX();
              } else if (popupX + popupWidth > owner.getX() + owner.getWidth()) {
                popupX = owner.getX() + owner.getWidth() - popupWidth;
              }

              g2.setColor(Theme.frameDark.getRgb());

              g2.fillRect(popupX, popupY, popupWidth, popupHeight);

              g2.setColor(Theme.iconLine.getRgb());

              g2.setFont(popupFont);

              centerX = popupX + popupWidth / 2;

              centerY = popupY + popupHeight / 2 + g2.getFont().getHeight() / 2;

              g2.drawString(popupText, centerX, centerY, 33);

            } else if (popupChars != null) {

              // popup with the alternative characters in one row

              int popupWidth = width * popupChars.length + 6 * padding;

              int popupHeight = height + 6 * padding;

              // The frame reaches 3*padding beyond the slots on every side; the slots start at
              // this.popupX, one key width apart.
              int popupX = this.popupX - 3 * padding;

              int popupY = posY - popupHeight;

              g2.setColor(Theme.frameDark.getRgb());

              g2.fillRect(popupX, popupY, popupWidth, popupHeight);

              popupX = this.popupX;

              popupY += 3 * padding;

              g2.setColor(Theme.disabled.getRgb());

              g2.setFont(font);

              for (int i = 0; i < popupChars.length; i++) {
                if (selectedIndex == i) {
                  MainScreen.fillRegion(g2, labelFont.lightened(10.0f), popupX + padding, popupY + padding,
                      width - padding * 2, height - padding * 2);
                } else {
                  MainScreen.fillRegion(g2, labelFont, popupX + padding, popupY + padding, width - padding * 2,
                      height - padding * 2);
                }

                centerX = popupX + width / 2;

                centerY = popupY + height / 2 + g2.getFont().getHeight() / 2;

                g2.drawChar(popupChars[i], centerX, centerY, 33);

                popupX += width;

              }

            }

          }

          // The held marker is a square of side 8*padding, with its left edge 12*padding from the
          // key's right edge and its top 4*padding down; with padding 0 it has no size.
          if (held) {
            int edgeLength = padding * 8;

            x = posX + width - padding * 12;
            y = posY + padding * 4;
            g2.setColor(Theme.accent.getRgb());
            g2.fillRect(x, y, edgeLength, edgeLength);
          }
        } // try
        catch (Exception e) {
          // A failure while painting is logged and replaced by an ERROR string at the origin
          // rather than propagating.
          e.printStackTrace();
          LOG.error("paint(): exception: ", e);
          
          g2.setColor(0xff0000);
          g2.setFont(MainScreen.fontSmall);
          g2.drawString("ERROR", 0, 0, 0);
        }
      } // if
    } // if
  } // paint()

  /**
   * Passing null removes the sub-label but keeps any flag bits already set.
   */
  public final void setSubLabel(String subLabel) {
    this.subLabel = subLabel;

    if (this.subLabel != null) {
      state |= FLAG_BIT_4 | FLAG_BIT_15;
    }
  }

  public final void setIcon(String url, float scale) {
    iconPath = url;

    iconScale = scale;
  }

  /**
   * Copies only the characters that GlyphChecker.hasGlyph accepts, counting them first to size the
   * array. A set where no character has a glyph becomes an empty, non-null array, and null stays
   * null.
   */
  public final void setCharSets(char[] lowerChars, char[] upperChars) {
    if (upperChars == null) {
      this.upperChars = null;
    } else {
      int count = 0;

      for (int i = 0; i < upperChars.length; i++) {
        if (GlyphChecker.hasGlyph(upperChars[i])) {
          count++;
        }
      }

      this.upperChars = new char[count];

      count = 0;

      for (int i = 0; i < upperChars.length; i++) {
        if (GlyphChecker.hasGlyph(upperChars[i])) {
          this.upperChars[count++] = upperChars[i];
        }
      }
    }

    if (lowerChars == null) {
      this.lowerChars = null;
    } else {
      int count = 0;

      for (int i = 0; i < lowerChars.length; i++) {
        if (GlyphChecker.hasGlyph(lowerChars[i])) {
          count++;
        }
      }

      this.lowerChars = new char[count];

      for (int i = 0, j = 0; i < lowerChars.length; i++) {
        if (GlyphChecker.hasGlyph(lowerChars[i])) {
          this.lowerChars[j++] = lowerChars[i];
        }
      }
    }
  }

  @Override
  public final boolean setBounds(int x, int y, int width, int height) {

    boolean changedSize = width != this.width || height != this.height;

    boolean changedPos = x != this.posX || y != this.posY;

    // Moving the key clears pressed, which stops both the auto-repeat loop and the forwarding of
    // events from KeyboardBase.
    if (changedPos) {
      pressed = false;
    }

    super.setBounds(x, y, width, height);

    if (changedSize && this.width > 0 && this.height > 0) {

      if (LOG.isDebugEnabled()) {
        timestamp = System.currentTimeMillis();
      }

      if (iconPath != null) {
        // The icon height is the padded key height times iconScale: 50 px with padding 1 and scale
        // 0.4 gives round(19.2) = 19.
        int targetHeight = MathUtils.round((this.height - padding * 2) * iconScale);

        icon = ImageCache. getImage(iconPath, targetHeight, 0x00ffffff);

        // A too-wide icon is reloaded at a height that keeps its aspect ratio: a 30x19 icon in a
        // 20 px space gives 20*19/30 = 12.
        if (icon.getWidth() > this.width - padding * 2) {
          int weight = (this.width - padding * 2) * icon.getHeight() / icon.getWidth();

          icon = ImageCache. getImage(iconPath, weight, 0x00ffffff);
        }
      }

      LOG.isDebugEnabled();
    }

    return changedSize;
  }

  @Override
  public final void handleEvent(GestureEvent event) {
    // Event type 19 marks the key pressed. Only plain keys (state2 0) go on to show a bubble and
    // become the keyboard's active key, which KeyboardBase needs before it forwards later events
    // here.
    if (event.type == 19) {

      pressed = true;

      if (state2 == 0) {
        if (clickable) {
          if (shifted) {
            popupText = shiftedText;
          } else {
            popupText = text;
          }

          // A single space gets no bubble.
          if (popupText != null && popupText.equals(" ")) {
            popupText = null;
          }
        }

        keyboard.setActiveKey(this);

        // Keys prepared with armRelease start auto-repeat here. It runs until pressed is cleared
        // or another key is scheduled.
        if (pendingRelease) {
          repeatThread.schedule(this);
        }
      }

      requestRepaint();

    } else if (event.type == 1) {

      // For event type 1, state2 1 toggles held and reports a press or a release, and a modifier
      // reports a release only while held. Every other case, including a modifier that is not
      // held, sends the current label through onRepeat.
      RemoteMidlet.sleepFor(1);

      if (state2 == 1) {
        if (held) {
          listener.onRelease(shiftedText);
          setHeld(false);
        } else {
          listener.onPress(shiftedText);
          setHeld(true);
        }

        requestRepaint();
      } else if (state2 == 2 && held) {
        listener.onRelease(shiftedText);
        setHeld(false);

        requestRepaint();
      } else {
        if (listener != null) {
          if (shifted) {
            listener.onRepeat(shiftedText);
          } else {
            listener.onRepeat(text);
          }
        }
      }
    } else if (event.type == 3) {
      // Event type 3 toggles a modifier's held state. Other keys open the alternative row if the
      // set matching the shift state exists (lowerChars when shifted, upperChars otherwise), or
      // else send the sub-label.
      if (state2 == 2) {
        RemoteMidlet.sleepFor(1);

        if (held) {
          listener.onRelease(shiftedText);
          setHeld(false);
        } else {
          listener.onPress(shiftedText);
          setHeld(true);
        }

      } else if ((shifted && lowerChars != null) || (!shifted && upperChars != null)) {
        popupText = null;

        // With a sub-label the row gets one extra slot, filled below; without one, the character
        // set itself becomes the row.
        if (subLabel != null) {
          if (shifted) {
            popupChars = new char[lowerChars.length + 1];
          } else {
            popupChars = new char[upperChars.length + 1];
          }
        } else {
          if (shifted) {
            popupChars = lowerChars;
          } else {
            popupChars = upperChars;
          }
        }

        // The row starts centred on the key in whole key widths, then moves one key width at a
        // time until it fits the owner. With 3 slots, width 40, posX 100 and an owner spanning
        // 0..400, popupX is 60.
        popupX = posX - popupChars.length / 2 * width;

        while (popupX < owner.getX()) {
          popupX += width;
        }

        while (popupX + popupChars.length * width > owner.getX() + owner.getWidth()) {
          popupX -= width;
        }

        // The slot under the key starts selected: (100 - 60) / 40 = 1 in that example.
        selectedIndex = (posX - popupX) / width;

        if (subLabel != null) {
          int offset = 0;

          // The sub-label goes into the selected slot and the set fills the other slots in order,
          // so with slot 1 selected the row is set[0], sub-label, set[1].
          for (int i = 0; i < popupChars.length; i++) {
            if (i == selectedIndex) {
              popupChars[i] = subLabel.charAt(0);

              offset = 1;
            } else if (shifted) {
              popupChars[i] = lowerChars[i - offset];
            } else {
              popupChars[i] = upperChars[i - offset];
            }
          }
        }
      } else if (subLabel != null) {
        // A key with only a sub-label sends it at once, and shows it as a bubble if clickable.
        if (listener != null) {
          RemoteMidlet.sleepFor(1);

          if (clickable) {
            popupText = subLabel;
          }

          listener.onRepeat(subLabel);
        }
      }

      requestRepaint();
    } else if (event.type == 10) {
      // Event type 10 maps startX to a slot: popupX 60, width 40 and startX 175 give slot 2. A
      // repaint happens only when the slot changes.
      int oldIndex = selectedIndex;

      selectedIndex = (event.startX - popupX) / width;
      // Held to the ends of the row, so a release past either end picks the end slot.
      if (popupChars != null) {
        selectedIndex = Math.max(0, Math.min(popupChars.length - 1, selectedIndex));
      }

      if (selectedIndex != oldIndex) {
        requestRepaint();
      }
    } else if (event.type == 21) {
      // Event type 21 sends the selected alternative and closes the row. Clearing pressed
      // afterwards ends auto-repeat and event forwarding.
      if (popupChars != null) {
        if (subLabel != null && selectedIndex == -1) {
          RemoteMidlet.sleepFor(1);
          listener.onRepeat(subLabel);
        } else {
          RemoteMidlet.sleepFor(1);
          listener.onRepeat(String.valueOf(popupChars[selectedIndex]));
        }

        popupChars = null;
      }

      pressed = false;

      if (popupText != null) {
        dismissThread.schedule(this);
      }

      requestRepaint();
    }
  } // handleEvent()

  /**
   * Without clicks, the key shows no bubble on event type 19 or for its sub-label on event type 3.
   */
  public final void disableClick() {
    clickable = false;
  }

  /**
   * With state2 2, a modifier uses the held toggle on event types 1 and 3, and on event type 19 it
   * shows no bubble and does not become the active key.
   */
  public final void markAsModifier() {
    state2 = 2;

    state |= FLAG_BIT_4 | FLAG_BIT_15;
  }

  public final void setShifted(boolean shifted) {
    this.shifted = shifted;
  }

  /**
   * Losing hover also clears held without telling the listener.
   */
  public final void setHovered(boolean hovered) {
    if (hovered != this.hovered) {
      this.hovered = hovered;

      if (!this.hovered) {
        held = false;
      }

      requestRepaint();
    }
  }

  @Override
  public final void requestRepaint() {
    // Repaints go through the owner, and only while the key is visible and has an owner.
    if (visible && owner != null) {
      owner.requestRepaint();
    }
  }

} // class Key

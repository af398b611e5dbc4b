/*
 * Draws one row of a ListPanel: an optional icon, a first text line, a second line in the large
 * font and an optional right-aligned third text. Selected rows get a highlight, and every row ends
 * with a separator line. The item keeps its bounds in list-content coordinates, and paint adds the
 * owning list's scroll values to place them on screen. Repaint requests are passed to the list's
 * invalidateRegion, using the same vertical offset.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.FileIcons;

/**
 * Represents a list item.
 */
public class ListItem extends BaseComponent {

    private static Logger log = LoggerFactory.getLogger(ListItem.class);

    /**
     * Integer math gives 1.2 times the normal font height, e.g. a 15 px font gives 180 / 10 = 18.
     */
    public static int itemHeight = (12 * MainScreen.fontNormal.getHeight()) / 10;

    /**
     * Shared by every item; init overwrites it, so all items use the gap derived from the font of
     * the most recently created item.
     */
    public static int gap = MainScreen.fontNormal.getHeight() / 3;

    ListPanel list;

    Font font;

    String[] texts;

    boolean selected = false;

    /**
     * Only consulted when icon is null, and then looked up in FileIcons on every paint.
     */
    Integer iconIndex = null;

    Image icon = null;

    public ListItem(ListPanel owner, Font font) {

        this.init(null, owner, font);
    }

    public ListItem(String[] text, int x, int y, int w, int h, ListPanel list, Font font) {

        super(x, y, w, h);

        this.init(text, list, font);
    }

    private void init(String[] text, ListPanel list, Font font) {

        this.list = list;

        texts = text;

        this.font = font;

        // This assigns the static field, so each new item resets gap for all items; e.g. a 12 px
        // font sets it to 4.
        gap = font.getHeight() / 3;
    }

    /**
     * Returns the text at the given position, if present, or the empty string as default.
     * 
     * @param index
     *            Index of desired text, starting with 0 as first.
     * @return Text at the given position or empty string.
     */
    public final String getText(int index) {

        // Covers a null array, a short array and a null element; e.g. with two texts, index 2
        // fails length < 3 and returns "".
        return texts == null || texts.length < (index + 1) || texts[index] == null ? "" : texts[index];
    }

    @Override
    public final void paint(Graphics graphics) {

        final boolean visible = this.isVisible();

        try {

            if (visible) {

                if (selected) {

                    // selected background
                    graphics.setColor(Theme.hover.getRgb());

                    // getScrollY returns the negated scroll position, so adding it moves the row
                    // up as the list scrolls down.
                    graphics.fillRect(posX, posY + list.getScrollY(), width, height);
                }

                // render list item
                graphics.setColor(Theme.iconAccent.getRgb());
                graphics.setFont(font);

                // paint text relative to item
                int left = posX + list.getScrollX() + gap;
                // Vertical placement uses only the vertical scroll; left already includes the
                // horizontal scroll and the leading gap.
                int top = posY + list.getScrollY();

                // draw icon
                if (icon != null) {

                    graphics.drawImage(icon, left, top + gap, 20);

                    // Text starts to the right of the icon, one gap past its width.
                    left += icon.getWidth() + gap;

                } else if (iconIndex != null) {

                    // The looked-up image goes into a local variable, not the field, so the
                    // FileIcons lookup repeats on every paint.
                    Image icon = FileIcons.getIcon(iconIndex);

                    if (icon != null) {

                        graphics.drawImage(icon, left, top + gap, 20);

                        left += icon.getWidth() + gap;
                    }
                }

                // left text pane
                left += gap;

                // The first line sits half a gap below the row's top edge.
                if (texts[0] != null) {

                    graphics.drawString(texts[0], left, top + (gap / 2), 20);
                }

                // second line
                top += height - gap / 2;

                // From here top lies half a gap above the row's bottom edge, where the second line
                // and the optional third text are drawn.
                graphics.setFont(MainScreen.fontLarge);

                // The second text needs an array of at least two entries; the third text is only
                // considered after it.
                if (texts.length >= 2 && texts[1] != null) {

                    graphics.drawString(texts[1], left, top, 36);

                    // check if we have a third text to render
                    if (texts.length >= 3 && texts[2] != null && texts[2].length() > 0) {

                        // are both texts wider than the item?
                        final int leftW = font.stringWidth(texts[1]);
                        // When the two widths plus gradientSteps exceed the row width, the texts
                        // would overlap. For example, width 200, leftW 120, rightW 70 and 16 steps
                        // give 206 > 200, so a black box and a shadow are painted behind the third
                        // text.
                        final int rightW = font.stringWidth(texts[2]);

                        if (leftW + rightW + MainScreen.gradientSteps > width) {

                            // calculate shadow position
                            int sx = posX + width - MainScreen.gradientSteps - rightW;

                            // render overlapping black box
                            graphics.setColor(0x000000);
                            // The box runs from sx to the row's right edge (rightW + gradientSteps
                            // wide) and is one font height tall, ending at top.
                            graphics.fillRect(sx, top - font.getHeight(), rightW + MainScreen.gradientSteps,
                                    font.getHeight());

                            // render overlapping shadow
                            int[] shadow = MainScreen.getBottomShadow(font.getHeight());

                            // The gradient is moved one band width to the left, so it sits just
                            // before the black box.
                            sx -= MainScreen.gradientSteps;

                            graphics.drawRGB(shadow, MainScreen.gradientSteps, sx, top - font.getHeight(),
                                    MainScreen.gradientSteps, font.getHeight());
                        }

                        // The colour is restored after the black box so that the third text uses
                        // the normal text colour.
                        graphics.setColor(Theme.iconAccent.getRgb());
                        graphics.drawString(texts[2], posX + list.getScrollX() + width - MainScreen.gradientSteps, top,
                                40);
                    }
                }

                // draw separation line
                top += gap / 2;

                graphics.setColor(Theme.pressed.getRgb());
                // At this point top equals posY plus the scroll offset plus height, so top - 1 is
                // the row's last pixel line.
                graphics.drawLine(posX + list.getScrollX(), top - 1, posX + list.getScrollX() + width, top - 1);
            }
        } catch (Exception ex) {

            // something went wrong
            ex.printStackTrace();

            // Any exception during painting is logged, and a red ERROR marker is drawn at the
            // graphics origin instead of propagating.
            log.error("paint(): exception: ", ex);

            // show error signal
            graphics.setColor(0x00ff0000);
            graphics.setFont(MainScreen.fontSmall);
            graphics.drawString("ERROR", 0, 0, 0);
        }
    }

    public final void setIcon(Image image) {

        icon = image;
    }

    public final void setIconIndex(Integer idx) {

        iconIndex = idx;
    }

    public final boolean isSelected() {

        return selected;
    }

    /**
     * This only flips the flag; ListPanel's setSelected and toggleSelection change the flag
     * together with the list's selectedItems vector and then repaint.
     */
    public final void setSelected(boolean value) {

        selected = value;
    }

    /**
     * List items use the visibility flags of the list itself.
     * 
     * @see BaseComponent#requestRepaint()
     */
    @Override
    public final void requestRepaint() {

        // Rows that ListPanel.scrollTo marked invisible send no request; the region is shifted by
        // the same vertical scroll that paint applies.
        if (visible && list != null) {

            list.invalidateRegion(posX, posY + list.getScrollY(), width, height);
        }
    }
}

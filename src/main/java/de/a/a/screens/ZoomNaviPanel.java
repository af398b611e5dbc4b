/*
 * Lays out eleven Zoom Player command buttons: a 3x3 direction pad with escape and DVD-menu keys
 * in its top corners, plus aspect-ratio, two zoom and fullscreen buttons. The constructor creates,
 * registers and scales the buttons. layout then places them as a centred pad with the four extras
 * in a bottom row. When aspectRatio is 0.888 or below, it instead stacks the four extras in a
 * column on the left.
 */
package de.a.a.screens;

import de.a.remote.RemoteMidlet;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * ZoomPlayer navigation button matrix.
 *
 */
public class ZoomNaviPanel extends MenuPanel {
    private static Logger log = LoggerFactory.getLogger(ZoomNaviPanel.class);

    /**
     * Slots are indexed by role throughout layout: 0 escape, 1 up, 2 left, 3 OK, 4 right, 5 down,
     * 6 DVD menu, 7 aspect ratio, 8 zoom out, 9 zoom in, 10 fullscreen.
     */
    TextButton[] buttons = new TextButton[11];
    /**
     * Despite the name, layout passes these values as button heights; each width comes from
     * itemWidth or columnGap.
     */
    int[] buttonWidths = new int[buttons.length];

    RemoteMidlet remote;
    ZoomPlayerPanel panel;

    public ZoomNaviPanel (RemoteMidlet remote, ZoomPlayerPanel panel) {
        super(panel);

        // Title
        setTitle("Navi");

        this.remote = remote;
        this.panel = panel;

        helpPage = "help_zoomplayer_navi";

        buttons[0] = new TextButton("ZP.Esc", null, "esc", remote, this, false);
        buttons[1] = new TextButton("ZP.Up", null, "up", remote, this, true);
        buttons[2] = new TextButton("ZP.Left", null, "left", remote, this, true);
        buttons[3] = new TextButton("ZP.Ok", null, "ok", remote, this, false);
        buttons[4] = new TextButton("ZP.Right", null, "play", remote, this, true);
        buttons[5] = new TextButton("ZP.Down", null, "down", remote, this, true);
        buttons[7] = new TextButton("ZP.fwdAR", null, "ar", remote, this, false);
        buttons[8] = new TextButton("ZP.ZoomOut", null, "zoom_out", remote, this, true);
        buttons[9] = new TextButton("ZP.ZoomIn", null, "zoom_in", remote, this, true);
        buttons[10] = new TextButton("ZP.FullScreen", null, "fullscreen", remote, this, false);
        // Slot 6 is filled last, but every slot must be set before the loop below, which calls
        // methods on each button.
        buttons[6] = new TextButton("ZP.DvdMenu", null, "menu_txt", remote, this, false);

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
            buttons[i].setVisible(true);
            addChild(buttons[i]);
        }

        // Sizes
        buttons[0].setIconScale(spacingRatio * .65f);
        buttons[6].setIconScale(spacingRatio * .65f);

        buttons[1].setIconScale(spacingRatio * 1.2f);
        buttons[2].setIconScale(spacingRatio * 1.2f);
        buttons[4].setIconScale(spacingRatio * 1.2f);
        buttons[5].setIconScale(spacingRatio * 1.2f);
        buttons[3].setIconScale(spacingRatio);

        buttons[7].setIconScale(spacingRatio * 1.2f);
        buttons[8].setIconScale(spacingRatio * 1.4f);
        buttons[9].setIconScale(spacingRatio * 1.4f);
        buttons[10].setIconScale(spacingRatio * 1.2f);
    }

    @Override
    public final void layout() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setInset(margin);
        }

        // Row height of the main pad and of the bottom button row
        int padSize;
        int barSize;

        // Each band sets the pad row height and the bottom bar height from inherited size values;
        // the bands are checked from the highest ratio down.
        if (aspectRatio >= 1.25) {
            padSize = itemWidth;
            barSize = columnGap;
        } else if (aspectRatio > 1.222) {
            padSize = itemWidth;
            barSize = thirdWidth;
        } else if (aspectRatio > 0.972) {
            padSize = quarterWidth;
            barSize = thirdWidth;
        } else if (aspectRatio > 0.888) {
            padSize = thirdWidth;
            barSize = thirdWidth;
        }

        // Compact layout: extra buttons in a column on the left
        else {
            int min = Math.min(height/3, width/4);
            int rw;
            // Buttons widen to four thirds of min only if four such widths fit across. A 1200 by
            // 300 panel gives min 100, rw 133, rh 66 and bm 75, with the pad starting at mx = posX
            // + 438 and my = posY.
            if (min*4/3*4 < width) {
                rw = min*4/3;
            } else {
                rw = min;
            }

            int rh = min*2/3;
            int bm = height/4;

            float s = (float) rw / (float) rh;
            buttons[0].setTextScale(s);
            buttons[0].setSize(rw, rh);
            buttons[6].setTextScale(s);
            buttons[6].setSize(rw, rh);

            // The main pad
            buttons[1].setSize(rw, min);
            buttons[2].setSize(rw, min);
            buttons[3].setSize(rw, min);
            buttons[4].setSize(rw, min);
            buttons[5].setSize(rw, min);

            // Aspect Ratio buttons
            buttons[7].setSize(bm, bm);
            buttons[8].setSize(bm, bm);
            buttons[9].setSize(bm, bm);
            buttons[10].setSize(bm, bm);

            buttons[7].setPosition(posX, posY);
            // The left column holds aspect ratio, zoom in, zoom out and fullscreen from top to
            // bottom, each a bm square, together filling the full height.
            buttons[9].setPosition(posX, posY + bm);
            buttons[8].setPosition(posX, posY + bm*2);
            buttons[10].setPosition(posX, posY + bm*3);

            int my = posY + (height - min*3)/2;
            int mx = posX + bm + (width - bm - rw*3)/2;

            buttons[0].setPosition(mx, my);
            buttons[1].setPosition(mx + rw, my);
            buttons[6].setPosition(mx + rw*2, my);

            buttons[2].setPosition(mx, my + min);
            buttons[3].setPosition(mx + rw, my + min);
            buttons[4].setPosition(mx + rw*2, my + min);
            buttons[5].setPosition(mx + rw, my + min * 2);
            return;
        }

        buttonWidths[1] = padSize;
        buttonWidths[2] = padSize;
        buttonWidths[3] = padSize;
        buttonWidths[4] = padSize;
        buttonWidths[5] = padSize;

        buttonWidths[0] = halfItemWidth;
        buttonWidths[6] = halfItemWidth;

        buttons[0].setTextScale(minScale);
        buttons[6].setTextScale(minScale);

        // Aspect Ratio buttons
        buttonWidths[7] = barSize;
        buttonWidths[8] = barSize;
        buttonWidths[9] = barSize;
        buttonWidths[10] = barSize;

        for (int i = 0; i < 7; i++) {
            // Pad buttons are itemWidth wide and bar buttons columnGap wide, with buttonWidths
            // giving each height; the escape and menu keys are only halfItemWidth tall.
            buttons[i].setSize(itemWidth, buttonWidths[i]);
        }
        for (int i = 7; i < buttons.length; i++) {
            buttons[i].setSize(columnGap, buttonWidths[i]);
        }

        int totalHeight = barSize + padSize * 3 + margin;
        int top = (height - totalHeight) / 2 + posY;
        int left = posX + margin;

        buttons[0].setPosition(left, top);
        buttons[1].setPosition(itemWidth + left, top);
        buttons[6].setPosition(itemWidth * 2 + left, top);

        // Rows step by the pad height, so the shorter escape and menu keys sit at the top of their
        // row.
        int secondRow = top + buttonWidths[1];
        buttons[2].setPosition(left, secondRow);
        buttons[3].setPosition(itemWidth + left, secondRow);
        buttons[4].setPosition(itemWidth * 2 + left, secondRow);

        int thirdRow = secondRow + buttonWidths[3];
        buttons[5].setPosition(itemWidth + left, thirdRow);

        // The bar is anchored margin pixels above the bottom edge, with its four buttons side by
        // side at columnGap spacing.
        int barTop = posY + height - buttonWidths[7] - margin;
        buttons[7].setPosition(left, barTop);
        buttons[8].setPosition(columnGap + left, barTop);
        buttons[9].setPosition(columnGap * 2 + left, barTop);
        buttons[10].setPosition(left + columnGap * 3, barTop);
    }

}

/*
 * Draws a volume bar for a source tab and turns touch gestures on it into volume commands sent
 * through ConnectionManager. Each paint reads the current level and maximum from the source's
 * view, fills the bar in proportion, and draws a speaker icon and the level number. setBounds
 * chooses a horizontal or vertical orientation from the new size, loads icons sized to the bar,
 * and sets the scale that maps gesture distance to volume steps. handleEvent uses that orientation
 * and scale to build commands prefixed with the source's name.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import de.a.remote.RemoteMidlet;
import de.valleria.ConnectionManager;
import de.talrolor.ui.events.GestureEvent;
import de.bravemex.platform.ImageCache;
import de.bravemex.color.MathUtils;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Slider for manipulating volume.
 *
 */
public class VolumeSlider extends BaseComponent {
    private static Logger log = LoggerFactory.getLogger(VolumeSlider.class);
    /**
     * Set by gesture type 19, cleared by type 21 and when the slider is hidden; it changes only
     * the fill colour and sends nothing.
     */
    public boolean muted;

    Image speakerIcon;
    Image speakerOnIcon;
    Image speakerOffIcon;

    /**
     * Refreshed from the source's view on every clipped paint; -1 marks a source without a view,
     * which hides both the fill and the label.
     */
    private int volumeLevel;

    /**
     * Stays -1 until setFocused runs; paint draws the off icon for 1 and the on icon for 0, and
     * falls back to the plain speaker icon otherwise or when the chosen image is missing.
     */
    private int iconState = -1;
    private Font labelFont = MainScreen.fontHeading;
    private boolean disabled = false;

    int padding = 0;
    float iconScale = .6f;
    // 0 == horizontal, 1 == vertical
    private int orientation = 0;

    /**
     * Volume units per pixel of gesture movement. setBounds replaces it with 25500 divided by the
     * inner length along the bar, so an inner width of 250 gives 102.
     */
    float stepScale = 25500f / MainScreen.shortSide;

    private BaseTab source;

    private String prefix;

    public VolumeSlider(ContainerPanel parent, BaseTab source, boolean disabled) {
        super(parent);
        this.source = source;
        this.prefix = source.getName();
        this.disabled = disabled;
        // Runs before any setBounds call; when width and height are equal, for example both zero,
        // the slider starts out horizontal.
        updateLayout();
    }

    private void updateLayout() {
        // The slider is vertical only when it is strictly taller than wide; a disabled slider gets
        // state 0 in both orientations instead of the flag set.
        if (height > width) {
            orientation = 1;

            if (!disabled) {
                this.state = (FLAG_BIT_7 | FLAG_BIT_2 | FLAG_BIT_3 | FLAG_BIT_1 | FLAG_BIT_11);
            } else {
                this.state = 0;
            }
        } else {
            orientation = 0;

            if (!disabled) {
                this.state = (FLAG_BIT_6 | FLAG_BIT_2 | FLAG_BIT_3 | FLAG_BIT_1 | FLAG_BIT_11);
            } else {
                this.state = 0;
            }
        }
    }

    /**
     * Sets padding for outer border.
     */
    public final void setPadding(int p) {
        // Paint uses the new padding at once, but icon sizes and stepScale pick it up only on the
        // next setBounds call that changes the bounds, so set it before sizing.
        padding = p;
    }

    @Override
    public final void paint (Graphics g) {
        if (isVisible()) {
            boolean clip = overlapsClip(g);

            try {
                if (clip) {
                    // Volume: horizontal or vertical orientation
                    if (source.getView() != null) {
                        volumeLevel = source.getView().getLevel();
                    }
                    // Special value for disabled source
                    else {
                        volumeLevel = -1;
                    }

                    int x0 = posX + padding;
                    int y0 = posY + padding;
                    int w0 = width - 2*padding;
                    int h0 = height - 2*padding;

                    // Background rectangle
                    MainScreen.fillRegion(g, Theme.frameDark, x0, y0, w0, h0);

                    // Colored level rectangle
                    if (volumeLevel > 0) {
                        if (orientation == 1) {
                            // A vertical fill grows from the bottom. With h0 200, a maximum of 100
                            // and level 40, facH is 2 and an 80-pixel bar starts at y0 + 120. The
                            // height is truncated here, while the horizontal width is rounded.
                            float facH = (float) h0 / (float) source.getView().getMaxLevel();

                            // Colors
                            if (muted)
                                MainScreen.fillRegion(g, Theme.baseColor.brighter(), x0, y0 + h0 - (int) (facH * volumeLevel), w0, (int) (facH * volumeLevel));
                            else
                                MainScreen.fillRegion(g, Theme.baseColor, x0, y0 + h0 - (int) (facH * volumeLevel), w0, (int) (facH * volumeLevel));
                        } else {
                            float facW = (float) w0 / (float) source.getView().getMaxLevel();
                            int levelW = MathUtils.round(facW * volumeLevel);

                            // Colors
                            if (muted)
                                MainScreen.fillRegion(g, Theme.baseColor.brighter(), x0, y0, levelW, h0);
                            else
                                MainScreen.fillRegion(g, Theme.baseColor, x0, y0, levelW, h0);
                        }
                    }

                    // Speaker icon
                    if (orientation == 1) {
                        // Inset that centres an icon of iconScale across the bar: a w0 of 50 with
                        // 0.6 leaves 10 pixels, and the same amount lifts the icon off the bottom
                        // edge.
                        int oo = (int) ((float) w0 * (1f - iconScale) / 2f);

                        // Icon chosen by icon state
                        if (iconState == 1 && speakerOffIcon != null) {
                            g.drawImage(speakerOffIcon, x0 + w0 / 2, y0 + h0 - oo, 33);
                        } else if (iconState == 0 && speakerOnIcon != null) {
                            g.drawImage(speakerOnIcon, x0 + w0 / 2, y0 + h0 - oo, 33);
                        } else if (speakerIcon != null) {
                            g.drawImage(speakerIcon, x0 + w0 / 2, y0 + h0 - oo, 33);
                        }
                    } else {
                        int oo = (int) ((float) h0 * (1f - iconScale) / 2f);

                        // Icon chosen by icon state
                        if (iconState == 1 && speakerOffIcon != null) {
                            g.drawImage(speakerOffIcon, x0 + oo, y0 + h0 / 2, 6);
                        } else if (iconState == 0 && speakerOnIcon != null) {
                            g.drawImage(speakerOnIcon, x0 + oo, y0 + h0 / 2, 6);
                        } else if (speakerIcon != null) {
                            g.drawImage(speakerIcon, x0 + oo, y0 + h0 / 2, 6);
                        }
                    }

                    // Volume value label
                    if (volumeLevel >= 0) {
                        // A level of 0 still prints "0" even though no fill is drawn; only -1
                        // skips the label.
                        int labelX = 0;
                        int labelY = 0;
                        int align = 0;
                        if (orientation == 1) {
                            labelX = x0 + w0 / 2;
                            labelY = y0 + w0 / 6;
                            align = 17;
                        } else {
                            labelX = x0 + w0 - h0 / 6;
                            labelY = y0 + h0 - h0 / 6;
                            align = 72;
                        }

                        g.setFont(labelFont);

                        // Outline
                        g.setColor(Theme.frameLight.getRgb());
                        String vv = "" + volumeLevel;
                        g.drawString(vv, labelX - 1, labelY - 1, align);
                        g.drawString(vv, labelX + 1, labelY - 1, align);
                        g.drawString(vv, labelX - 1, labelY + 1, align);
                        g.drawString(vv, labelX + 1, labelY + 1, align);

                        // Label
                        g.setColor(Theme.iconLine.getRgb());
                        g.drawString(vv, labelX, labelY, align);
                    }
                }
            }
            catch (Exception e) {
                // Any failure while painting is logged and replaced by red "ERROR" text at the
                // origin, so the exception does not propagate.
                e.printStackTrace();
                log.error("paint(): exception: ", e);

                g.setColor(0xff0000);
                g.setFont(MainScreen.fontSmall);
                g.drawString("ERROR", 0, 0, 0);
            }
        }
    }

    @Override
    public final boolean setBounds(int x, int y, int w, int h) {
        boolean changed = false;

        // Only relayout when bounds change
        if (x != posX || y != posY || w != width || h != height) {
            // Super
            super.setBounds(x, y, w, h);
            // Orientation is recomputed after the new size is stored, so the branches below see
            // the new shape; x0 and y0 here are the inner width and height, not positions.
            updateLayout();

            // Inner bounds
            int x0 = w - 2*padding;
            int y0 = h - 2*padding;

            // Speaker icons
            if (orientation == 1) {
                stepScale = 25500f / (float) y0;

                // Square size
                int size = (int) ((float) x0 * iconScale);

                // Don't allow too big on LCD
                if (size > (height / 4)) {
                    // The icon side is 0.6 of the bar's thickness, capped at a quarter of its
                    // length and at a sixth of the screen's short side. An inner width of 50 with
                    // a height of 100 gives 30, which is cut to 25.
                    size = height / 4;
                }
                if (size > (MainScreen.shortSide / 6)) {
                    size = MainScreen.shortSide / 6;
                }

                speakerIcon = ImageCache.getImage("speaker", size);
                speakerOnIcon = ImageCache.getImage("speaker_on", size);
                speakerOffIcon = ImageCache.getImage("speaker_off", size);
            } else {
                stepScale = 25500f / (float) x0;

                // Square size
                int size = (int) ((float) y0 * iconScale);

                // Don't allow too big on LCD
                if (size > (width / 4)) {
                    size = width / 4;
                }
                if (size > (MainScreen.shortSide / 6)) {
                    size = MainScreen.shortSide / 6;
                }

                speakerIcon = ImageCache.getImage("speaker", size);
                speakerOnIcon = ImageCache.getImage("speaker_on", size);
                speakerOffIcon = ImageCache.getImage("speaker_off", size);
            }

            // When the bounds are identical the method returns false and does nothing, so the
            // icons are not reloaded.
            changed = true;
        }

        return changed;
    }

    @Override
    public final void handleEvent(GestureEvent event) {

        String command = null;

        if (event.type == 19) {
            muted = true;
            requestRepaint();
        } else if (event.type == 21) {
            muted = false;
            requestRepaint();
        }
        // Direct volume movements
        else if (event.type == 10 && orientation == 0) {
            // scale gesture to volume level
            int vol = (int) (event.endX * stepScale);

            // The drag amount is multiplied by stepScale and truncated. With stepScale 102, an
            // endX of -2 gives -204 and sends VolDown=204, and zero sends VolDown=0. A drag across
            // the bar's orientation is ignored.
            if (vol > 0) {
                command = prefix + ".VolUp=" + vol;
            } else {
                command = prefix + ".VolDown=" + (-vol);
            }
        }
        else if (event.type == 13 && orientation == 1) {
            // scale gesture to volume level
            int vol = (int) (event.endY * stepScale);

            // The vertical direction is inverted: with stepScale 102, an endY of -3 gives -306 and
            // sends VolUp=306.
            if (vol < 0) {
                command = prefix + ".VolUp=" + (-vol);
            } else {
                command = prefix + ".VolDown=" + vol;
            }
        }
        // numeric/"step" release handlers
        else if (event.type == 1) {
            // A tap on the right half of a horizontal bar, or on the upper half of a vertical one,
            // steps the volume up; a tap anywhere else steps it down.
            if(orientation == 0 && event.startX > posX + width / 2 || orientation == 1 && event.startY < posY + height / 2) {
                command = prefix + ".VolUp";
            } else {
                command = prefix + ".VolDown";
            }

            RemoteMidlet.sleepFor(1);
        } else if (event.type == 2) {
            command = prefix + ".Mute";

            RemoteMidlet.sleepFor(1);

        }

        // Send command
        if (command != null) {
            // At most one command is sent per event; events of any other type leave command null
            // and send nothing.
            ConnectionManager.sendEncrypted(command);
        }
    }

    @Override
    public final void setVisible(boolean b) {
        super.setVisible(b);

        // Reset mute state if not visible
        if (!b && muted) {
            muted = false;
        }
    }

    public final void setFocused(boolean value) {
        if (value) {
            iconState = 1;
        } else {
            iconState = 0;
        }
    }
}

/*
 * Holds an hours, minutes and seconds value for a time entry control and paints it as a large
 * zero-padded HH:MM with a smaller seconds field below it. Callers set the value with setTime or
 * step hours and minutes with the increment and decrement methods. Each change requests a repaint
 * only while the component is visible. Hours wrap within 0 to 99, minutes within 0 to 59, and any
 * step resets seconds to zero.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import de.bravemex.platform.Colour;
import de.bravemex.platform.TextRenderer;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class ClockEditor extends BaseComponent {
    private static Logger log = LoggerFactory.getLogger(ClockEditor.class);

    /**
     * Both fonts are static and sized once when the class loads, so getTimeWidth and getLineHeight
     * work before any editor exists.
     */
    private static Font bigFont = TextRenderer.getFont(MainScreen.scaleDisplay(80), 0);
    private static Font smallFont = TextRenderer.getFont(MainScreen.scaleDisplay(40), 0);

    private Colour textPaint = Theme.iconAccent;

    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    private boolean colonOn = true;

    public ClockEditor(ContainerPanel parent) {
        super(parent);
    }

    public static int getTimeWidth() {
        return bigFont.stringWidth("23:59");
    }

    public static int getLineHeight() {
        return bigFont.getHeight() + smallFont.getHeight();
    }

    /**
     * Stores the values as given, with no range check; only the step methods keep hours and
     * minutes inside their wrap ranges.
     */
    public final void setTime(int hour, int min, int sec) {
        hours = hour;
        minutes = min;
        seconds = sec;
        colonOn = true;
        if (this.visible)
            requestRepaint();
    }

    @Override
    public final void paint (Graphics g) {
        if (isVisible()) {
            g.setColor(textPaint.getRgb());
            g.setFont(bigFont);

            // Compose display text
            int h = hours;
            int m = minutes;

            // Fill buffer
            StringBuffer buf = new StringBuffer();

            // Two-digit padding: 7 becomes "07", 12 stays "12", and zero or any negative value
            // prints as "00"; a value of 100 or more set through setTime prints in full.
            if (h < 10)
                buf.append("0");
            if (h <= 0)
                buf.append("0");
            else
                buf.append(h);

            buf.append(":");

            if (m < 10)
                buf.append("0");
            if (m <= 0)
                buf.append("0");
            else
                buf.append(m);

            // Paint text
            String s = buf.toString();
            g.drawString(s, posX, posY, 20);

            // Seconds
            g.setFont(smallFont);

            // Compose display text
            int sec = seconds;

            // Fill buffer
            buf = new StringBuffer();

            if (colonOn)
                buf.append(":");
            else
                buf.append(" ");

            if (sec < 10)
                buf.append("0");
            if (sec <= 0)
                buf.append("0");
            else
                buf.append(sec);

            // Paint text
            s = buf.toString();
            // Seconds are drawn one large-font line below the top, at x posX + width, with anchor
            // 24 rather than the 20 used for the hours and minutes.
            g.drawString(s, posX + width, posY + bigFont.getHeight(), 24);
        }
    }

    public final void incrementMinutes() {
        minutes += 1;
        // Changing minutes or hours clears seconds, and minutes never carry into hours: 00:59
        // incremented becomes 00:00 with seconds 0.
        seconds = 0; // reset secs when changing other data
        if (minutes > 59) {
            minutes = 0;
        }
        if (this.visible)
            requestRepaint();
    }

    public final void decrementMinutes() {
        minutes -= 1;
        seconds = 0; // reset secs when changing other data
        if (minutes < 0) {
            minutes = 59;
        }
        if (this.visible)
            requestRepaint();
    }

    public final void incrementHours() {
        hours += 1;
        seconds = 0; // reset secs when changing other data
        if (hours > 99) {
            hours = 0;
        }
        if (this.visible)
            requestRepaint();
    }

    public final void decrementHours() {
        hours -= 1;
        seconds = 0; // reset secs when changing other data
        if (hours < 0) {
            hours = 99;
        }
        if (this.visible)
            requestRepaint();
    }

    public final int getHours() {
        return hours;
    }

    public final int getMinutes() {
        return minutes;
    }

    public final int getSeconds() {
        return seconds;
    }
}

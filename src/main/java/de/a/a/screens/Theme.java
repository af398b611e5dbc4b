/*
 * Holds the app's shared palette as static Colour objects that are changed in place, so components
 * keeping a reference see a new theme without fetching it again. The static initializer applies
 * the theme and intensity stored in preferences when the class first loads, and applyTheme can be
 * called again later to switch. Each theme sets the base hue, saturation and brightness, derives
 * base through applyBase, then fills the named colours in an order where some copy others.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.Colour;

public class Theme {
    private static final Logger log = LoggerFactory.getLogger(Theme.class);

    public static boolean customTheme = false;
    /**
     * The matched index in this array selects the branch in applyTheme. Indices 1 and 2 have their
     * own branches, and every other index uses the last one.
     */
    public static final String[] themeNames = new String[] { "Dark", "Light", "Black" };

    /**
     * These start values only seed base when it is built. The static initializer's applyTheme call
     * overwrites them and resets base right after.
     */
    public static float hue = 32;
    public static float saturation = 0;
    public static float brightness = -15;

    public static final Colour white = new Colour(0xffffff);
    public static final Colour black = new Colour(0);
    public static final Colour base = new Colour(hue, saturation, brightness);

    public static final Colour red = new Colour();
    public static final Colour green = new Colour();
    public static final Colour blue = new Colour();
    public static final Colour yellow = new Colour();
    public static final Colour orange = new Colour();

    public static final Colour bevelLight = new Colour();
    public static final Colour bevelDark = new Colour();
    public static final Colour frameLight = new Colour();
    public static final Colour frameDark = new Colour();
    public static final Colour iconBase = new Colour();
    public static final Colour iconAccent = new Colour();
    public static final Colour iconShade = new Colour();
    public static final Colour iconLine = new Colour();
    public static final Colour panelFill = new Colour();
    public static final Colour panelEdge = new Colour();
    public static final Colour panelText = new Colour();
    public static final Colour accent = new Colour();

    public static final Colour baseText = new Colour();
    public static final Colour focus = new Colour();
    public static final Colour focusEdge = new Colour();
    public static final Colour disabled = new Colour();
    public static final Colour tint = new Colour();

    public static final Colour selected = new Colour();
    public static final Colour selectedEdge = new Colour();
    public static final Colour selectedText = new Colour();

    public static final Colour hover = new Colour();
    public static final Colour pressed = new Colour();

    /**
     * These are aliases to the same Colour objects, so they change whenever base, bevelLight or
     * iconBase is reset.
     */
    public static final Colour baseColor = base;
    public static final Colour shadow = bevelLight;
    public static final Colour highlight = iconBase;

	static {
		System.currentTimeMillis();
		applyTheme(RemoteMidlet.preferences.getColourIntensity(), RemoteMidlet.preferences.getTheme());
	}

    /**
     * Each intensity step above 1 lowers the saturation argument by 1 and the brightness argument
     * by 5. With the light theme and intensity 3, base gets 36, -2 and -31.
     */
    private static void applyBase(int intensity) {
		base.setLab(hue, saturation - (intensity - 1) * 1.0f, brightness - (intensity - 1) * 5.0f);
    }

	public static void applyTheme(int intensity, String theme) {
		// unknown theme names fall back to the first theme
		int t = 0;
		// Matching ignores case, and a null name matches nothing.
		for(int i = 0; i < themeNames.length; ++i) {
			if (themeNames[i].equalsIgnoreCase(theme)) {
				t = i;
				break;
			}
		}

		if (t == 1) {
		    hue = 36;
		    saturation = 0;
		    brightness = -21;
		    applyBase(intensity);

		    red.setRgb(200, 0, 0);
		    green.setRgb(0, 160, 0);
		    blue.setRgb(0, 0, 190);
		    yellow.setRgb(200, 200, 0);
		    orange.setRgb(228, 108, 10);

		    bevelLight.setLab(92, 0, -2);
		    bevelDark.setLab(100, 0, -2);
		    frameLight.setLab(92, 0, -2);
		    frameDark.setLab(92, 0, -2);
		    iconBase.setLab(16, 0, 0);
		    iconAccent.setLab(24, 0, 0);
		    iconShade.setLab(16, 0, 0);
		    iconLine.setLab(0, 0, 0);
		    panelFill.setLab(64, 0, 0);
		    panelEdge.setLab(64, 0, 0);
		    panelText.setLab(56, 0, 0);
		    accent.setLab(55, 0, -35);

		    // baseText takes a one-time copy of base's RGB, so it must follow applyBase. selected
		    // and selectedText copy bevelDark and must come after bevelDark is set.
		    baseText.setRgb(baseColor.getRgb());
		    focus.setLab(84, 0, -2);
		    focusEdge.setLab(84, 0, -2);
		    disabled.setLab(100, 0, 0);
		    tint.setRgb(0xffffff);

		    selected.setRgb(bevelDark.getRgb());
		    selectedEdge.setRgb(iconAccent.getRgb());
		    selectedText.setRgb(bevelDark.getRgb());

		    pressed.setLab(50, 0, -2);
		    hover.setLab(70, -1, -24);
		} else if (t == 2) {
		    hue = 25;
		    saturation = 0;
		    brightness = -19;
		    applyBase(intensity);

		    red.setRgb(200, 0, 0);
		    green.setRgb(0, 150, 0);
		    blue.setRgb(0, 0, 190);
		    yellow.setRgb(200, 200, 0);
		    orange.setRgb(228, 108, 10);

		    bevelLight.setLab(0, 0, 0);
		    bevelDark.setLab(0, 0, 0);
		    frameLight.setLab(20, 0, -2);
		    frameDark.setLab(28, 0, -2);
		    iconBase.setLab(100, 0, 0);
		    iconAccent.setLab(100, 0, 0);
		    iconShade.setLab(100, 0, 0);
		    iconLine.setLab(100, 0, 0);
		    panelFill.setLab(28, 0, 0);
		    panelEdge.setLab(38, 0, 0);
		    panelText.setLab(48, 0, 0);
		    accent.setLab(60, 0, -30);

		    baseText.setRgb(baseColor.getRgb());
		    focus.setLab(50, 0, -2);
		    focusEdge.setLab(28, 0, -2);
		    disabled.setLab(100, 0, 0);
		    tint.setRgb(0);

		    selected.setLab(14, 0, -2);
		    // In this branch selectedEdge copies iconShade rather than iconAccent.
		    selectedEdge.setRgb(iconShade.getRgb());
		    selectedText.setLab(30, 0, 0);

		    pressed.setLab(40, 0, -2);
		    hover.setLab(40, 0, -22);
		} else {
		    // Used for index 0 and for any name that matched nothing.
		    hue = 28;
		    saturation = 0;
		    brightness = -19;
		    applyBase(intensity);

		    red.setRgb(200, 0, 0);
		    green.setRgb(0, 150, 0);
		    blue.setRgb(0, 0, 190);
		    yellow.setRgb(200, 200, 0);
		    orange.setRgb(228, 108, 10);

		    bevelLight.setLab(8, 0, -2);
		    bevelDark.setLab(14, 0, -2);
		    frameLight.setLab(28, 0, -2);
		    frameDark.setLab(28, 0, -2);
		    iconBase.setLab(84, 0, 0);
		    iconAccent.setLab(90, 0, 0);
		    iconShade.setLab(96, 0, 0);
		    iconLine.setLab(100, 0, 0);
		    panelFill.setLab(36, 0, 0);
		    panelEdge.setLab(42, 0, 0);
		    panelText.setLab(56, 0, 0);
		    accent.setLab(60, 0, -30);

		    baseText.setRgb(baseColor.getRgb());
		    focus.setLab(50, 0, -2);
		    focusEdge.setLab(28, 0, -2);
		    disabled.setLab(100, 0, 0);
		    tint.setRgb(0);

		    selected.setRgb(bevelDark.getRgb());
		    selectedEdge.setRgb(iconAccent.getRgb());
		    selectedText.setRgb(bevelDark.getRgb());

		    pressed.setLab(40, 0, -2);
		    hover.setLab(40, 0, -22);
		}
    }
}

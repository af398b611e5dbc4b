package de.bravemex.platform;

import de.bravemex.color.ColorConverter;

/**
 * Universelle Schnittstelle für Farben.
 * <p>
 * Leichtgewichtige Farbklasse, die RGB- und LAB-Werte sowie die Opazität hält.
 * </p>
 * 
 */
public final class Colour
{
	/**
	 * The L change used by brighter() and darker(). It is static, so changing it affects all
	 * colours.
	 */
	public static float brightenStep = 10.0f;
	/**
	 * Standardfarbe schwarz.
	 */
	public final static Colour BLACK = new Colour(0, 0, 0);
	/**
	 * Standardfarbe weiß.
	 */
	public final static Colour WHITE = new Colour(255, 255, 255);
	/**
	 * Der Rot-Anteil der Farbe. Ein Wert zwischen 0 und 255.
	 */
	public int red;
	/**
	 * Der Grün-Anteil der Farbe. Ein Wert zwischen 0 und 255.
	 */
	public int green;
	/**
	 * Der Blau-Anteil der Farbe. Ein Wert zwischen 0 und 255.
	 */
	public int blue;
	/**
	 * Der RGB-Wert der Farbe.
	 */
	public int rgb;
	/**
	 * Die Helligkeit der Farbe im LAB-Farbraum.
	 */
	float l;
	/**
	 * Der rot/grün-Anteil der Farbe im LAB-Farbraum.
	 */
	float a;
	/**
	 * Der blau/gelb-Anteil der Farbe im LAB-Farbraum.
	 */
	float b;
	/**
	 * Gibt die Farbtransparenz an. 1.0 Gänzlich opak, also deckend, 0.0 gänzlich transparent.
	 */
	float opacity;

	/**
	 * Initialisiert eine neue Farbe, setzt 'opacity' auf 1.0.
	 */
	public Colour()
	{
		super();
		// The default colour is opaque black.
		setRgb(0, 0, 0);
		setOpacity(1.0f);
	}

	/**
	 * Initialisiert eine neue Farbe für den angegebene LAB-Wert.
	 * 
	 * @param l
	 *            Helligkeitswert im LAB-Farbraum.
	 * @param a
	 *            Rot/Grün-Wert im LAB-Farbraum.
	 * @param b
	 *            Blau/Gelb-Wert im LAB-Farbraum.
	 */
	public Colour(float l, float a, float b)
	{
		super();
		// l, a and b are kept as passed and are not recomputed from the resulting rgb.
		setLab(l, a, b);
		setOpacity(1.0f);
	}

	/**
	 * Initialisiert eine neue Farbe für den angegebene RGB-Farbe.
	 */
	public Colour(int rgb)
	{
		super();
		setRgb(rgb);
		setOpacity(1.0f);
	}

	/**
	 * Used by BLACK and WHITE; the component values are clamped to 0..255.
	 */
	private Colour(int red, int green, int blue)
	{
		super();
		setRgb(red, green, blue);
		setOpacity(1.0f);
	}

	private Colour(int red, int green, int blue, float opacity)
	{
		super();
		setRgb(red, green, blue);
		setOpacity(opacity);
	}

	/**
	 * Aktualisiert die LAB-Farbwerte.
	 * <p>
	 * Dies wird ausgelöst, wenn sich die RGB-Farbe ändert.
	 * </p>
	 */
	private void updateLab()
	{
		float[] lab = ColorConverter.rgbToLab(red, green, blue);
		this.l = lab[0];
		this.a = lab[1];
		this.b = lab[2];
	}

	/**
	 * Liefert eine hellere Farbe zurück.
	 * 
	 * @return Neue, hellere Farbe.
	 */
	public final Colour brighter()
	{
		return lightened(brightenStep);
	}

	/**
	 * Setzt den <i>opacity</i>-Wert der Farbe. Die Opazität ist zwischen 1 (nicht transparent) und 0 (vollständig
	 * transparent). In Grenzfällen, wird ohne Benachrichtigung die naheliegende Grenze gesetzt.
	 * 
	 * @param opacity
	 *            Der anzugebende (neue) Opak-Wert, Fließwert bei [0,1].
	 */
	public final void setOpacity(float opacity)
	{
		// Out-of-range values are clamped. NaN fails both checks and is stored as is.
		if (opacity < 0)
			this.opacity = 0.0f;
		else if (opacity > 1.0f)
			this.opacity = 1.0f;
		else
			this.opacity = opacity;
	}

	/**
	 * Setzt einen neuen LAB-Farbwert.
	 * 
	 * @param l
	 *            Der neue L-Wert.
	 * @param a
	 *            Der neue A-Wert.
	 * @param b
	 *            der B-Wert.
	 */
	public final void setLab(float l, float a, float b)
	{
		this.l = l;
		this.a = a;
		this.b = b;
		this.rgb = ColorConverter.labToRgb(this.l, this.a, this.b);
		this.red = (this.rgb >>> 16) & 0xFF;
		this.green = (this.rgb >>> 8) & 0xFF;
		this.blue = this.rgb & 0xFF;
	}

	/**
	 * Setzt die neue RGB-Farbe.
	 * 
	 * @param rgb
	 *            Ein RGB-Wert im Integer-Format.
	 */
	public final void setRgb(int rgb)
	{
		this.rgb = rgb;
		// The whole int, including any top byte, stays in rgb; the components come from the low 24
		// bits only.
		red = (rgb >>> 16) & 0xFF;
		green = (rgb >>> 8) & 0xFF;
		blue = rgb & 0xFF;
		updateLab();
	}

	/**
	 * Setzt die RGB-Farbe durch Setzen ihrer Komponenten.
	 * 
	 * @param red
	 *            Rot.
	 * @param green
	 *            Grün.
	 * @param blue
	 *            Blau.
	 */
	public final void setRgb(int red, int green, int blue)
	{
		// Each component is clamped, e.g. 300 becomes 255 and -5 becomes 0.
		if (red < 0)
			this.red = 0;
		else if (red > 255)
			this.red = 255;
		else
			this.red = red;
		if (green < 0)
			this.green = 0;
		else if (green > 255)
			this.green = 255;
		else
			this.green = green;
		if (blue < 0)
			this.blue = 0;
		else if (blue > 255)
			this.blue = 255;
		else
			this.blue = blue;
		// For example, (255, 128, 0) packs to 0xFF8000.
		rgb = (this.red << 16) | (this.green << 8) | this.blue;
		// LAB is recomputed after every RGB change so both representations agree.
		updateLab();
	}

	/**
	 * Erzeugt eine dunklere LAB-Farbe.
	 * 
	 * @return Neue, dunklere Farbe.
	 */
	public final Colour darker()
	{
		return lightened(-brightenStep);
	}

	/**
	 * Erstellt eine neue Farbe mit einem um <code>ldelta</code> veränderten L-Wert.
	 * 
	 * @param ldelta
	 *            Die L-Veränderung.
	 * @return Neue Farbe.
	 */
	public final Colour lightened(float ldelta)
	{
		// Keeps a and b. The result is opaque, because the LAB constructor sets opacity to 1.0,
		// and this colour is unchanged.
		return new Colour(l + ldelta, a, b);
	}

	/**
	 * Liefert den Rgb-Wert dieser Farbe zurück.
	 * 
	 * @return Der RGB-Wert dieser Farbe.
	 */
	public final int getRgb()
	{
		return rgb;
	}

	/**
	 * Erstellt eine Kopie dieser Farbe.
	 * 
	 * @return Kopie der Farbe.
	 */
	@Override
	public final Object clone()
	{
		return copy();
	}

	/**
	 * Erstellt eine ARGB-Farbe aus diesem Farbobjekt mit Alpha-Wert. Die Farbe ist im ARGB-Farbformat angegeben.
	 * 
	 * @return ARGB-Farbe im Integer-Format.
	 */
	public final int getArgb()
	{
		// Opacity is truncated to an alpha byte: 1.0 gives 255 and 0.5 gives 127.
		return (((int) (opacity * 255)) << 24) | rgb;
	}

	/**
	 * Liefert den Helligkeitswert L im LAB-Farbraum.
	 * 
	 * @return Helligkeitswert L.
	 */
	public final float getLabL()
	{
		return l;
	}

	/**
	 * Erstellt eine Kopie dieser Farbe.
	 * 
	 * @return Kopie der Farbe.
	 */
	public final Colour copy()
	{
		// Copies go through RGB, so a copy of a LAB-built colour gets LAB values recomputed from
		// its rgb.
		return new Colour(this.red, this.green, this.blue, this.opacity);
	}

	/**
	 * Abgeleiteter hashCode.
	 * 
	 * @return Hashcode.
	 */
	@Override
	public final int hashCode()
	{
		// Consistent with equals, because equal rgb and opacity give equal ARGB.
		return getArgb();
	}

	/**
	 * Prüft zwei Instanzen auf gleichen Farbwert und Transparenz.
	 * 
	 * @param obj
	 *            Objekt, welches geprüft werden soll. Es wird auf Ungleichheit mit <code>null</code> geprüft, auf den
	 *            richtigen Datentyp, auf gleichen <code>rgb</code>-Wert und gleiche Opazität.
	 * @return <code>true</code> bei Gleichheit, <code>false</code> sonst.
	 */
	@Override
	public final boolean equals(Object obj)
	{
		if (obj != null)
			if (obj.getClass().equals(getClass()))
			{
				Colour c = (Colour) obj;
				// Opacity is compared exactly with ==.
				if (c.rgb == rgb && c.opacity == opacity)
					return true;
			}
		return false;
	}

	/**
	 * Für Debug-Zwecke, liefert eine Zeichenkette zurück.
	 * 
	 * @return RGB-, LAB- und Opazitätswert als Text.
	 */
	@Override
	public final String toString()
	{
		return "Colour: RGB(" + red + " " + green + " " + blue + "), LAB(" + l + " " + a + " " + b + "), opacity: " + opacity;
	}
}

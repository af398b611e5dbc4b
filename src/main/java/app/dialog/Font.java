/*
 * Wraps an Android Paint set up for one typeface, style and pixel size, and measures text with it.
 * The static block scales the small, medium and large pixel sizes from the screen's shorter side
 * before it builds the default font. Every font created afterwards uses those scaled sizes. Fonts
 * come from getDefault, from getFont with a size code, or from createFont with an explicit pixel
 * size. Graphics draws with the Paint and the metrics kept here.
 */
package app.dialog;

import android.graphics.Paint;
import android.graphics.Typeface;

import de.bravemex.android.MIDletManager;

public final class Font {

	public static int Style_Bold = Typeface.BOLD;
	public static int Style_Italic = Typeface.ITALIC;
	public static int Style_Underlined = 4;

	public static int FACE_MONOSPACE = 32;

	public static int SIZE_SMALL = 8;
	public static int SIZE_LARGE = 16;

	public static int SMALL_SIZE = 18;
	public static int MEDIUM_SIZE = 22;
	public static int LARGE_SIZE = 26;

	private static final Font DEFAULT_FONT;

	// Scale the font sizes to the physical length of the screen's shorter side.
	static {

		float maxScaling = 1.5f;


		float shortest = Math.min(de.bravemex.android.MIDletManager.displayMetrics.widthPixels, de.bravemex.android.MIDletManager.displayMetrics.heightPixels);

		// Holds the shorter side in millimetres: pixels divided by dpi gives inches, and 25.4
		// converts that; for example 1080 px at 480 dpi is 2.25 in, or 57.15.
		float screenInch = (shortest / de.bravemex.android.MIDletManager.displayMetrics.densityDpi) * 25.4f;

		float factor;


		// Up to 40, the factor is simply the pixel count over 360; for example 320 px at 240 dpi
		// gives 33.9, so the factor is 0.889 and the sizes are 21, 24 and 27.
		if (screenInch <= 40) {
			factor = shortest / 360;
		} else {
			// Larger screens grow by one for every 45 above 40, capped at maxScaling, and are then
			// multiplied by pixels per unit over 9. For 1080 px and 57.15 this is 1.381 × 2.100 ≈
			// 2.90, which gives sizes 70, 78 and 87.
			factor = (1 + ((screenInch - 40) / 45));
			factor = factor > maxScaling ? maxScaling : factor;
			factor *= (shortest / screenInch / 9);
		}

		SMALL_SIZE = Math.round(factor * 24 * 1.0f);
		MEDIUM_SIZE = Math.round(factor * 27 * 1.0f);
		LARGE_SIZE = Math.round(factor * 30 * 1.0f);

		// Built after the scaling, so the default font picks up the scaled MEDIUM_SIZE.
		DEFAULT_FONT = new Font(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0);
	}

	private int face;
	private int sizeCode;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint.FontMetricsInt metrics;

	public static final int SIZE_MEDIUM = 0;
	public static final int STYLE_PLAIN = 0;

	public static final int FACE_SYSTEM = 0;

	private Font (int face, int style, int size, float fontSize) {

		Typeface baseFace = Typeface.SANS_SERIF;
		// Face 0 maps to the default typeface, 32 to monospace, and any other value, such as the
		// 64 that createFont passes, to sans serif.
		if (face == 0) {
			baseFace = Typeface.DEFAULT;
		} else if (face == 32) {
			baseFace = Typeface.MONOSPACE;
		}

		int typeFaceStyle;
		// The bold and italic bits combine into a single Typeface style; the underline bit is
		// applied separately to the Paint further down.
		if ((style & Style_Bold) != 0) {
			if ((style & Style_Italic) != 0) {
				typeFaceStyle = android.graphics.Typeface.BOLD_ITALIC;
			} else {
				typeFaceStyle = android.graphics.Typeface.BOLD;
			}
		} else if ((style & Style_Italic) != 0) {
			typeFaceStyle = android.graphics.Typeface.ITALIC;
		} else {
			typeFaceStyle = android.graphics.Typeface.NORMAL;
		}

		paint.setTypeface(Typeface.create(baseFace, typeFaceStyle));

		this.face = face;

		// The three size codes each pick a scaled pixel size; any other code uses fontSize
		// directly and records -1 as the size code.
		if (size == Font.SIZE_SMALL) {
			fitTextSize(Font.SMALL_SIZE);
			this.sizeCode = Font.SIZE_SMALL;
		} else if (size == Font.SIZE_LARGE) {
			fitTextSize(Font.LARGE_SIZE);
			this.sizeCode = Font.SIZE_LARGE;
		} else if (size == Font.SIZE_MEDIUM) {
			fitTextSize(Font.MEDIUM_SIZE);
			this.sizeCode = Font.SIZE_MEDIUM;
		} else {
			fitTextSize(fontSize);
			this.sizeCode = -1;
		}

		if ((style & Font.Style_Underlined) != 0) {
			paint.setUnderlineText(true);
		}

		// Read once after the size is final; only the colour changes on this Paint later, so these
		// metrics stay valid.
		metrics = paint.getFontMetricsInt();
	}

	public static final Font getDefault () {
		return Font.DEFAULT_FONT;
	}

	public static final Font createFont(int style, float size) {
		return new Font(64, style, -1, size);
	}

	public static final Font getFont (int face, int style, int size) {
		return new Font(face, style, size, 0);
	}

	/**
	 * Sets the text size to idealHeight, then lowers it one unit at a time until the line spacing
	 * is no more than idealHeight. For example, with an ideal of 22 and a spacing of 26 it steps
	 * to 21, then 20, and so on. No shrinking happens when idealHeight is 1 or less.
	 */
	private void fitTextSize (float idealHeight) {

		paint.setTextSize(idealHeight);
		float height = paint.getFontSpacing();

		while (height > idealHeight && idealHeight > 1) {
			paint.setTextSize(paint.getTextSize() - 1);
			height = paint.getFontSpacing();

		}
	}

	/**
	 * The measured float width is truncated to an int.
	 */
	public final int charWidth (char ch) {
		char[] data = { ch };
		return (int) paint.measureText(data, 0, 1);
	}

	public final int stringWidth (String str) {
		return this.substringWidth(str, 0, str.length());
	}

	/**
	 * offset and len become the start and end indices for measureText; the fractional part of the
	 * width is dropped.
	 */
	public final int substringWidth (String str, int offset, int len) {
		return (int) paint.measureText(str, offset, offset + len);
	}

	/**
	 * Rebuilds a style code from the typeface's style, with NORMAL for anything other than bold,
	 * italic or bold-italic, then ORs in Style_Underlined when the Paint underlines.
	 */
	public final int getStyle2 () {
		int
		styleCode = (
				this.paint.getTypeface().getStyle() != android.graphics.Typeface.BOLD ?
				(
					this.paint.getTypeface().getStyle() == android.graphics.Typeface.ITALIC ?
					android.graphics.Typeface.ITALIC :
					(
						this.paint.getTypeface().getStyle() == android.graphics.Typeface.BOLD_ITALIC ?
						android.graphics.Typeface.BOLD_ITALIC :
						android.graphics.Typeface.NORMAL
					)
				) :
				android.graphics.Typeface.BOLD
			);

		if (this.paint.isUnderlineText()) {
			styleCode |= Font.Style_Underlined;
		}
		return styleCode;
	}

	public final int getHeight () {
		// Rounds the Paint's line spacing, which fitTextSize kept at or below the requested size.
		return Math.round(paint.getFontSpacing());
	}

	public final int getBaseline() {
		// Android reports ascent as a negative offset above the baseline, so negating it gives the
		// distance from the top of the text to the baseline.
		return -metrics.ascent;
	}
}

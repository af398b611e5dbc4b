/*
 * Draws onto an Android Canvas using anchor flags, a current colour, a current Font and a tracked
 * clip rectangle. Outlines, text, lines and bitmaps use the stroke paint, and filled shapes use
 * the fill paint; setColor keeps the two in step. Translation is applied to the canvas and
 * mirrored in translateX/translateY and in clipRect, so the clip getters report the translated
 * space. The no-argument constructor leaves canvas and clipRect unset, so setCanvas must run
 * before any drawing or clip call.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Graphics {

	int translateX = 0;
	int translateY = 0;

	Font font;
	Canvas canvas;
	Rect clipRect;

	Paint stroke;
	Paint fill;

	public Graphics() {

		this.font = Font.getDefault();

		stroke = new Paint();
		fill = new Paint();

		// Outlines are drawn without anti-aliasing and fills with it; both paints start as opaque
		// white.
		stroke.setAntiAlias(false);
		stroke.setStyle(Paint.Style.STROKE);

		stroke.setColor(0xFFFFFFFF);

		fill.setAntiAlias(true);
		fill.setStyle(Paint.Style.FILL);

		fill.setColor(0xFFFFFFFF);
	}

	public Graphics(Canvas canvas) {

		this.font = Font.getDefault();

		this.canvas = canvas;
		// The clip is copied from the canvas once here; after that it changes only through
		// setClip, translate or setCanvas.
		this.clipRect = this.canvas.getClipBounds();

		stroke = new Paint();
		fill = new Paint();

		stroke.setAntiAlias(false);
		stroke.setStyle(Paint.Style.STROKE);

		stroke.setColor(0xFFFFFFFF);

		fill.setAntiAlias(true);
		fill.setStyle(Paint.Style.FILL);

		fill.setColor(0xFFFFFFFF);
	}

	private void drawStringAligned (String string, int length, int x, int y, int flags) {
		// Flags of 0 mean upper left. For Top, ascent is negative, so subtracting it moves the
		// baseline down and the given y becomes the top of the text.
		if (flags == 0) {
			flags = Position_UpperLeft;
		}

		if ((flags & Position_Top) != 0) {
			y -= this.font.metrics.ascent;
		} else if ((flags & Position_Bottom) != 0) {
			y -= this.font.metrics.descent;
		} else if ((flags & Position_VCenter) != 0) {
			// With an ascent of -20 and a descent of 5, y -= -20 + 25/2 = -8, so the baseline sits
			// 8 pixels below y and the text is centred on it.
			y -= this.font.metrics.ascent + (this.font.metrics.descent - this.font.metrics.ascent) / 2;
		}

		if ((flags & Position_HCenter) != 0) {
			// The float width is subtracted from an int, so the new x is truncated; the whole
			// string is measured, not just the first length characters.
			x -= this.font.paint.measureText(string) / 2;
		} else if ((flags & Position_Right) != 0) {
			x -= this.font.paint.measureText(string);
		}

		// The colour is written into the Font's own Paint, so a Font shared by several Graphics
		// objects carries the colour of the last draw.
		this.font.paint.setColor(this.stroke.getColor());

		this.canvas.drawText(string,
			0, length,
			x, y,
			this.font.paint);
	}

	public final int getColor () {
		return this.stroke.getColor();
	}

	public final void drawChar (char character, int x, int y, int anchor) {
		this.drawString(new String(new char[] {character}), x, y, anchor);
	}

	public final void setColor (int newColor) {
		// Alpha is forced to opaque, so any alpha bits the caller passes are discarded.
		newColor |= 0xFF000000;
		this.stroke.setColor(newColor);
		this.fill.setColor(newColor);
	}

	public final void translate (int x, int y) {
		this.canvas.translate(x, y);
		this.translateX += x;
		this.translateY += y;
		// The clip moves opposite to the translation so it stays on the same pixels; after
		// translate(10, 0), a clip that started at 0 starts at -10.
		this.clipRect.left -= x;
		this.clipRect.right -= x;
		this.clipRect.top -= y;
		this.clipRect.bottom -= y;
	}

	public final void setColor (int red, int green, int blue) {
		// Components are combined by addition, so each should lie in 0..255; (255, 128, 0) gives
		// 0xFF8000, which is drawn as 0xFFFF8000.
		this.setColor((red << 16) + (green << 8) + blue);
	}

	public final void setClip (int x, int y, int width, int height) {
		// Only a changed rectangle reaches the canvas, and REPLACE sets the clip outright instead
		// of intersecting it with the old one.
		if (x != this.clipRect.left || x + width != this.clipRect.right || y != this.clipRect.top || y + height != this.clipRect.bottom) {
			this.clipRect.left = x;
			this.clipRect.top = y;
			this.clipRect.right = x + width;
			this.clipRect.bottom = y + height;
			this.canvas.clipRect(this.clipRect, Region.Op.REPLACE);
		}
	}

	public final void setCanvas (Canvas canvas) {
		this.canvas = canvas;
		// The clip is re-read from the new canvas, while translateX and translateY keep their
		// values.
		this.clipRect = this.canvas.getClipBounds();
	}

	public final void setFont (Font font) {
		// A null font falls back to the default font.
		if (font == null) {
			this.font = Font.getDefault();
		} else {
			this.font = font;
		}
	}

	public final void drawImage (Image image, int x, int y, int flags) {
		// Anchors are subtracted from the given point; a 40×20 image drawn at (100, 50) with
		// HCenter|VCenter lands at (80, 40). Top and Left leave the point unchanged.
		if (flags == 0) {
			flags = Position_UpperLeft;
		}

		if ((flags & Position_VCenter) != 0) {
			y -= image.getHeight() / 2;
		} else if ((flags & Position_Bottom) != 0) {
			y -= image.getHeight();
		}

		if ((flags & Position_HCenter) != 0) {
			x -= image.getWidth() / 2;
		} else if ((flags & Position_Right) != 0) {
			x -= image.getWidth();
		}

		this.canvas.drawBitmap(image.getBitmap(), x, y, this.stroke);
	}

	public final void drawRegion (Image image, int sourceX, int sourceY, int width, int height, int x, int y) {

		// Rejects negative sizes or origins and any region that reaches past the image edge; for
		// example, sourceX 30 with width 20 on a 40-pixel-wide image throws.
		if (sourceX + width > image.getWidth() ||
			sourceY + height > image.getHeight() ||
			width < 0 ||
			height < 0 ||
			sourceX < 0 ||
			sourceY < 0) {

			throw new IllegalArgumentException("Region out of Image");
		}

		Rect source = new Rect(sourceX, sourceY, sourceX + width, sourceY + height);
		// The destination has the same size as the source, so the region is copied unscaled with
		// its top-left corner at (x, y).
		Rect dest = new Rect(x, y, x + width, y + height);

		this.canvas.drawBitmap(image.getBitmap(), source, dest, this.stroke);
	}

	/**
	 * Anchor bits are ORed together. Text tests Top, then Bottom, then VCenter, and images test
	 * VCenter, then Bottom. Both test HCenter before Right, so the first bit that is set wins.
	 */
	public static final int Position_HCenter = 1 << 0;
	public static final int Position_VCenter = 1 << 1;
	public static final int Position_Left = 1 << 2;
	public static final int Position_Right = 1 << 3;
	public static final int Position_Top = 1 << 4;

	public static final int Position_Bottom = 1 << 5;

	public static final int Position_UpperLeft = Position_Left | Position_Top;

	public final void drawString (String str, int x, int y, int flags) {
		if (str != null) {
			this.drawStringAligned(str, str.length(), x, y, flags);
		} else {
			// A null string is drawn as the four characters null.
			this.drawStringAligned("null", 4, x, y, flags);
		}
	}

	public final void drawRGB (int[] rgbData,
		int scanlength,
		int x,
		int y,
		int width,
		int height) {

		// A zero scanlength, width or height draws nothing; otherwise pixels are read from index 0
		// with their alpha honoured.
		if (scanlength != 0 && width != 0 && height != 0) {
			this.canvas.drawBitmap(rgbData, 0, scanlength, x, y, width, height, true, this.stroke);
		}
	}

	public final Font getFont () {
		return this.font;
	}

	public final void drawLine (int x1, int y1, int x2, int y2) {
		this.canvas.drawLine(x1, y1, x2, y2, this.stroke);
	}

	public final int getClipX () {
		return this.clipRect.left;
	}

	public final void fillRect (int x, int y, int width, int height) {
		// Width and height become the right and bottom edges; for example (5, 5, 10, 4) covers
		// 5..15 by 5..9.
		this.canvas.drawRect(x, y, x + width, y + height, this.fill);
	}

	public final int getClipY () {
		return this.clipRect.top;
	}

	public final void drawRect (int x, int y, int width, int height) {
		this.canvas.drawRect(x, y, x + width, y + height, this.stroke);
	}

	public final int getClipWidth () {
		return this.clipRect.width();
	}

	public final void drawRoundRect (int x, int y, int width, int height) {
		// The corner radii are fixed at 4 pixels on both axes.
		this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), 4, 4, this.stroke);
	}

	public final int getClipHeight () {
		return this.clipRect.height();
	}

	public final void fillArc (int x, int y, int width, int height) {

		// A full 360-degree sweep without the centre point fills the ellipse inscribed in the box.
		this.canvas.drawArc(new RectF(x, y, x + width, y + height), 0, 360, false, this.fill);
	}

	public final Canvas getCanvas() {
		return this.canvas;
	}

	public final void drawArc(
		int x, int y, int width, int height) {

		this.canvas.drawArc(new RectF(x, y, x + width, y + height), 0, 360, false, this.stroke);
	}
}

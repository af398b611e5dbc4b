/*
 * Holds an Android Bitmap and hands out a Graphics that draws into it. The factory methods return
 * null instead of throwing. They do so for a non-positive size, for bytes that do not decode, or
 * when bitmap creation throws anything, errors included.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image {

	protected Bitmap bitmap;
	private Graphics graphics;

	protected Image(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage (int width, int height) {
		try {
			if ((width > 0) && (height > 0)) {
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (bitmap != null) {
					return new Image(bitmap);
				}
			}
			return null;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Decodes data from index 0 up to limit, so limit counts bytes from the start.
	 */
	public static Image createImageFromBytes(byte[] data, int limit) {
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, limit);
			if (bitmap != null) {
				return new Image(bitmap);
			}
		} catch (Throwable e) {
			return null;
		}
		return null;
	}

	public static Image createImageFromRGB (int[] pixels, int width, int height) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			if (bitmap != null) {
				return new Image(bitmap);
			}
		} catch (Throwable e) {
			return null;
		}
		return null;
	}

	/**
	 * Copies a width×height block from the bitmap's top-left corner into argbData from index 0,
	 * scanlength entries per row.
	 */
	public final void getRGB (int[] argbData, int scanlength, int width, int height) {
		bitmap.getPixels(argbData, 0, scanlength, 0, 0, width, height);
	}

	public final Graphics getGraphics() {
		// Created once and then cached, so every caller shares the same colour, font, clip and
		// translation.
		if (graphics == null) {
			graphics = new Graphics(new Canvas(bitmap));
		}
		return graphics;
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}

	protected final Bitmap getBitmap() {
		return bitmap;
	}
}

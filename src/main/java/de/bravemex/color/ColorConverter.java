/*
 * Converts a colour both ways along one chain. rgbToLab linearises the sRGB bytes with toLinear,
 * mixes them into XYZ with a 3x3 matrix, scales each by the white point and passes it through f to
 * get L, a and b. labToRgb runs the chain backwards with fInv, the inverse matrix and toByte. The
 * class keeps no state, so calls may come in any order.
 */
package de.bravemex.color;

/**
 * Converts between sRGB and CIELAB (D65 white point).
 */
public final class ColorConverter {

	// D65 reference white
	private static final double XN = 0.95047;
	private static final double YN = 1.0;
	private static final double ZN = 1.08883;

	private ColorConverter() {
	}


	/**
	 * @param r red 0..255
	 * @param g green 0..255
	 * @param b blue 0..255
	 * @return {L, a, b}
	 */
	public static float[] rgbToLab(int r, int g, int b) {
		double rl = toLinear(r / 255.0);
		double gl = toLinear(g / 255.0);
		double bl = toLinear(b / 255.0);

		double x = 0.4124564 * rl + 0.3575761 * gl + 0.1804375 * bl;
		double y = 0.2126729 * rl + 0.7151522 * gl + 0.0721750 * bl;
		double z = 0.0193339 * rl + 0.1191920 * gl + 0.9503041 * bl;

		// White gives x, y and z equal to XN, YN and ZN, so each ratio is 1, f gives 1, and the
		// result is L 100, a 0, b 0. Black gives f(0) = 16/116, so L is 0.
		double fx = f(x / XN);
		double fy = f(y / YN);
		double fz = f(z / ZN);

		return new float[] { (float)(116 * fy - 16), (float)(500 * (fx - fy)), (float)(200 * (fy - fz)) };
	}


	/**
	 * @return the colour as 0xRRGGBB; components out of the sRGB gamut are clamped
	 */
	public static int labToRgb(float l, float a, float b) {
		double fy = (l + 16) / 116.0;
		double fx = fy + a / 500.0;
		double fz = fy - b / 200.0;

		double x = XN * fInv(fx);
		double y = YN * fInv(fy);
		double z = ZN * fInv(fz);

		double rl = 3.2404542 * x - 1.5371385 * y - 0.4985314 * z;
		double gl = -0.9692660 * x + 1.8760108 * y + 0.0415560 * z;
		double bl = 0.0556434 * x - 0.2040259 * y + 1.0572252 * z;

		// Each toByte result lies in 0..255, so the three shifted values never overlap and the top
		// byte stays 0.
		return toByte(rl) << 16 | toByte(gl) << 8 | toByte(bl);
	}


	private static double toLinear(double c) {
		return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}


	private static int toByte(double linear) {
		// A negative linear value takes the first branch, so Math.pow never gets a negative base.
		double c = linear <= 0.0031308 ? 12.92 * linear : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
		int v = (int)Math.round(c * 255);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}


	private static double f(double t) {
		// Below the threshold a straight line replaces the cube root; it meets the root at the
		// threshold and keeps a finite slope near 0.
		return t > 216.0 / 24389.0 ? Math.cbrt(t) : (24389.0 / 27.0 * t + 16) / 116.0;
	}


	private static double fInv(double t) {
		double t3 = t * t * t;
		// The linear branch undoes the one in f, so fInv(16/116) gives 0.
		return t3 > 216.0 / 24389.0 ? t3 : (116 * t - 16) * 27.0 / 24389.0;
	}
}

/*
 * Renders named parts of the test SVG through ImageCache and reads back single pixels to check
 * placement, transform and alpha.
 */
package de.bravemex.platform;

import static org.junit.Assert.assertEquals;

import app.dialog.Image;
import de.bravemex.android.MIDletManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * One part of an SVG is rendered through ImageCache as the screens ask for it: the other parts
 * stay hidden, the transform puts the shape in its place, and the grey level becomes the alpha
 * over the caller's colour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgImageTest {

	/**
	 * This colour carries no alpha bits, so the rendered pixels get their alpha from the SVG: 0xff
	 * for a solid part and 0x88 for a grey one.
	 */
	private static final int GREEN = 0x0000ff00;

	@Before
	public void metrics() {
		// No activity is started in this test, so the metrics are taken from the Robolectric
		// application unless they were already set.
		if (MIDletManager.displayMetrics == null)
			MIDletManager.displayMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
	}

	private static int pixel(Image img, int x, int y) {
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		// The scan length equals the width, so pixel (x, y) sits at index y * width + x; for (75,
		// 75) in a 100-wide image that is index 7575.
		img.getRGB(rgb, img.getWidth(), img.getWidth(), img.getHeight());
		return rgb[y * img.getWidth() + x];
	}

	private static int alpha(Image img, int x, int y) {
		// The unsigned shift yields alpha as 0 to 255, where >> would turn 0xff into -1.
		return pixel(img, x, y) >>> 24;
	}

	@Test
	public void translatedPartOnlyInItsPlace() {
		Image img = ImageCache.getImage("test/parts", "Moved", 100, 100, GREEN);
		assertEquals(100, img.getWidth());
		assertEquals(0xff00ff00, pixel(img, 75, 75));
		// the hidden parts, including the cover over everything, leave the rest transparent
		assertEquals(0, alpha(img, 25, 25));
		assertEquals(0, alpha(img, 75, 25));
	}

	@Test
	public void rotatedAboutItsCentreInGrey() {
		Image img = ImageCache.getImage("test/parts", "Turned", 200, 200, GREEN);
		// the top-left square turns a quarter about (50,50) to the top right; scaled by 2 here
		assertEquals(0x8800ff00, pixel(img, 150, 50));
		assertEquals(0, alpha(img, 50, 50));
		assertEquals(0, alpha(img, 150, 150));
	}

	@Test
	public void scaleWithOneValueScalesBothAxes() {
		Image img = ImageCache.getImage("test/parts", "Scaled", -1, 100, GREEN);
		assertEquals(0xff00ff00, pixel(img, 40, 40));
		assertEquals(0, alpha(img, 75, 75));
	}
}

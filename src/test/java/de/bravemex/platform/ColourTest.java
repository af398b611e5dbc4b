/*
 * Checks Colour's Lab lightness against known values, that brighter() raises L* by brightenStep
 * while keeping the order of the channels, and that results beyond the RGB range are clamped.
 */
package de.bravemex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Colours are brightened and darkened by steps of L in the Lab space and come back to RGB.
 */
public class ColourTest {

	@Test
	public void greyHasItsLabLightness() {
		assertEquals(53.59f, new Colour(0x808080).getLabL(), 0.05f);
		assertEquals(100f, Colour.WHITE.getLabL(), 0.05f);
	}

	@Test
	public void brighterRaisesLightnessAndKeepsHue() {
		Colour c = new Colour(0x336699);
		Colour b = c.brighter();
		assertEquals(c.getLabL() + Colour.brightenStep, b.getLabL(), 0.01f);
		assertTrue(b.red > c.red && b.green > c.green && b.blue > c.blue);
		// still blue: blue stays the largest part, red the smallest
		assertTrue(b.blue > b.green && b.green > b.red);
	}

	@Test
	public void outOfGamutIsClamped() {
		// An L* of 120 is brighter than white, so every channel clamps to 255; black made darker
		// stays black.
		assertEquals(0xffffff, new Colour(120f, 0f, 0f).getRgb());
		assertEquals(0x000000, Colour.BLACK.darker().getRgb());
	}
}

/*
 * Turns text into images. getTextImage looks in a cache keyed by text, height and RGB. On a miss,
 * createTextImage renders either through the SVG font or by drawing with a native font and
 * recolouring the pixels. init must run first because it creates the cache. Fonts come from the
 * font manager, then from a nearest-height native search, then from the default font.
 */
package de.bravemex.platform;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.color.MathUtils;

import java.util.Hashtable;

/**
 * Nicht synchronisiertes Utility für Textrendern.
 * 
 */
public abstract class TextRenderer
{
	private static Logger log = LoggerFactory.getLogger(TextRenderer.class);
	public static int SIZE_SMALL = 0;
	public static int SIZE_LARGE = 1;
	protected static SvgFont trFont;
	protected static Hashtable imageCache;
	protected static boolean forceNative = false;
	protected static boolean useTrFonts = true;
	public static long imageBytes = 0;
	private static MemoryTracker memoryTracker = null;
	private static FontManagerImpl fontManager = new FontManagerImpl();

	/**
	 * On one platform flavour the height is scaled by 1.2 (15 becomes 180/10 = 18). Lookup falls
	 * back from a custom-size font to the nearest native font, then to the default.
	 */
	public static Font getFont(int height, int face)
	{
		if (PlatformFacade.isPlatformTwoFlavorThree())
			height = (height * 12) / 10;

		Font retValue = fontManager.getFont(height, face);

		if (retValue == null)
		{
			try
			{
				retValue = findNativeFont(height, face);
			}
			catch (Exception e)
			{
				log.error("getFont(" + height + ", " + face + "): ", e);
			}
		}
		if (retValue == null)
			retValue = Font.getDefault();
		return retValue;
	}

	private static Image createTextImage(String text, int height, int colorBase)
	{
		Image result = null;
		try
		{
			if (useTrFonts && trFont != null)
			{
				result = trFont.renderText(text, height);
			}
			else
			{
				// Asks for 90% of the height, for example round(20 * 0.9) = 18.
				Font font = getFont(MathUtils.round(height * 0.9f), 0);

				int w = font.stringWidth(text);
				int h = font.getHeight();
				result = Image.createImage(w, h);
				Graphics g = result.getGraphics();
				g.setColor(0x00000000);
				g.fillRect(0, 0, w, h);
				g.setColor(0x00ffffff);
				g.setFont(font);
				g.drawString(text, 0, 0, 0);
				int[] rgb = new int[w * h];
				result.getRGB(rgb, w, w, h);
				// Helligkeit des weiß gezeichneten Textes wird zum Alpha-Wert über der Grundfarbe
				for (int i = 0; i < rgb.length; i++)
				{
					// Shifting left by 24 keeps only the blue byte and moves it into alpha, so
					// white text turns opaque and the black background transparent. For example,
					// blue 0x80 plus base 0x336699 gives 0x80336699. The addition acts like OR
					// only while colorBase stays within the low 24 bits.
					rgb[i] = (rgb[i] << 24) + colorBase;
				}
				result = Image.createImageFromRGB(rgb, w, h);
			}
			if (result == null)
				log.error("createImage(" + text + ", " + height + ", ..): could not get text image");
		}
		catch (Exception e)
		{
			log.error("createImage(" + text + ", " + height + ", ..)", e);
		}
		return result;
	}

	public static Image getTextImage(String text, int height, Colour color)
	{
		// Returns null until init has created the cache.
		if (imageCache == null)
			return null;
		Image result = null;
		try
		{
			// Opacity is not part of the key, so colours that differ only in opacity share one
			// image.
			String key = text + ";" + height + ";" + color.getRgb();
			result = (Image) imageCache.get(key);
			if (result == null)
			{
				result = createTextImage(text, height, color.getRgb());
				if (result != null)
				{
					imageCache.put(key, result);
					// Estimates four bytes per pixel, so 40 by 12 gives 1920 bytes.
					long nbytes = result.getWidth() * result.getHeight() * 4;
					if (memoryTracker != null)
						memoryTracker.addBytes(nbytes);
					imageBytes += nbytes;
				}
				else
					log.warn("getImageFromPool('" + text + "', " + height + ", ..): text image could not be created");
			}
		}
		catch (Exception e)
		{
			log.error("getImageFromPool('" + text + "', " + height + ", ..)" + e);
		}
		return result;
	}

	public static void setMemoryTracker(MemoryTracker m)
	{
		memoryTracker = m;
	}

	public static void init(boolean useTrFonts)
	{
		long time = System.currentTimeMillis();
		if (useTrFonts)
		{
			try
			{
				// If this fails, trFont keeps its previous value, and createTextImage uses native
				// fonts whenever trFont is null.
				trFont = new SvgFont("tr_font_regular");
			}
			catch (Exception e)
			{
				log.warn("<static init>: could not create TR fonts -> using native fonts: ", e);
			}
		}
		// A repeated init replaces the cache without resetting imageBytes.
		imageCache = new Hashtable();
		log.info("init(): took" + (System.currentTimeMillis() - time) + "ms");
	}

	public static boolean isCustomSizes()
	{
		return fontManager.isCustomSizes();
	}

	public static int getMinHeight()
	{
		return fontManager.getMinHeight();
	}

	private static Font findNativeFont(int height, int face)
	{
		Font f = Font.getDefault();
		try
		{
			int heights[] = { Font.getFont(64, face, 8).getHeight(),
					Font.getFont(64, face, 0).getHeight(),
					Font.getFont(64, face, 16).getHeight() };
			if (height < heights[0])
			{
				f = Font.getFont(64, face, 8);
			}
			else if (height < heights[1])
			{
				// Picks the closer height, and a tie goes to the larger font. With heights 10, 14
				// and 18, a request for 12 gives 2 against 2, so size argument 0 is chosen.
				if (height - heights[0] < heights[1] - height)
					f = Font.getFont(64, face, 8);
				else
					f = Font.getFont(64, face, 0);
			}
			else if (height < heights[2])
			{
				if (height - heights[1] < heights[2] - height)
					f = Font.getFont(64, face, 0);
				else
					f = Font.getFont(64, face, 16);
			}
			else
			{
				f = Font.getFont(64, face, 16);
			}
		}
		catch (Exception e)
		{
			log.error("getFont(" + height + ", " + face + "): ", e);
		}
		return f;
	}
}

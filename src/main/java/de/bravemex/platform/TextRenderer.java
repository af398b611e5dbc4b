package de.bravemex.platform;

import de.bravemex.color.MathUtils;

import java.util.Hashtable;

/**
 * Nicht synchronisiertes Utility für Textrendern.
 * 
 */
public abstract class TextRenderer
{
	private static d.a.a.a.e log = d.a.a.a.f.a(TextRenderer.class);
	public static int SIZE_SMALL = 0;
	public static int SIZE_LARGE = 1;
	protected static SvgFont trFont;
	protected static Hashtable imageCache;
	protected static boolean forceNative = false;
	protected static boolean useTrFonts = true;
	public static long imageBytes = 0;
	private static MemoryTracker memoryTracker = null;
	private static FontManagerImpl fontManager = new FontManagerImpl();

	public static c.b.b.n getFont(int height, int face)
	{
		// On this platform flavour heights are scaled by 1.2 with integer division, e.g. 20
		// becomes 24 and 11 becomes 13.
		if (PlatformFacade.isPlatformTwoFlavorThree())
			height = (height * 12) / 10;

		c.b.b.n retValue = fontManager.getFont(height, face);

		// Fallback order: the font manager, then the nearest native size, then the default font.
		if (retValue == null)
		{
			try
			{
				retValue = findNativeFont(height, face);
			}
			catch (Exception e)
			{
				log.c("getFont(" + height + ", " + face + "): ", e);
			}
		}
		if (retValue == null)
			retValue = c.b.b.n.a();
		return retValue;
	}

	private static c.b.b.p createTextImage(String text, int height, int colorBase)
	{
		c.b.b.p result = null;
		try
		{
			if (useTrFonts && trFont != null)
			{
				result = trFont.renderText(text, height);
			}
			else
			{
				// Native text uses a font at 90% of the requested height, rounded.
				c.b.b.n font = getFont(MathUtils.round(height * 0.9f), 0);

				int w = font.a(text);
				int h = font.c();
				result = c.b.b.p.a(w, h);
				c.b.b.o g = result.b();
				g.a(0x00000000);
				g.c(0, 0, w, h);
				g.a(0x00ffffff);
				g.a(font);
				g.a(text, 0, 0, 0);
				int[] rgb = new int[w * h];
				result.a(rgb, w, w, h);
				// Helligkeit des weiß gezeichneten Textes wird zum Alpha-Wert über der Grundfarbe
				for (int i = 0; i < rgb.length; i++)
				{
					// Only each pixel's lowest byte survives the shift, e.g. 0x00FFFFFF gives
					// 0xFF000000 + colorBase.
					rgb[i] = (rgb[i] << 24) + colorBase;
				}
				result = c.b.b.p.a(rgb, w, h);
			}
			if (result == null)
				log.c("createImage(" + text + ", " + height + ", ..): could not get text image");
		}
		catch (Exception e)
		{
			log.c("createImage(" + text + ", " + height + ", ..)", e);
		}
		return result;
	}

	public static c.b.b.p getTextImage(String text, int height, Colour color)
	{
		// Before init() there is no cache and no image is produced.
		if (imageCache == null)
			return null;
		c.b.b.p result = null;
		try
		{
			// Opacity is not part of the key, so colours differing only in opacity share one
			// image.
			String key = text + ";" + height + ";" + color.getRgb();
			result = (c.b.b.p) imageCache.get(key);
			if (result == null)
			{
				result = createTextImage(text, height, color.getRgb());
				if (result != null)
				{
					imageCache.put(key, result);
					// Four bytes per pixel, e.g. 40 × 12 gives 1920. Bytes are counted only when
					// an image is added to the cache.
					long nbytes = result.c() * result.d() * 4;
					if (memoryTracker != null)
						memoryTracker.addBytes(nbytes);
					imageBytes += nbytes;
				}
				else
					log.b("getImageFromPool('" + text + "', " + height + ", ..): text image could not be created");
			}
		}
		catch (Exception e)
		{
			log.c("getImageFromPool('" + text + "', " + height + ", ..)" + e);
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
				// A failure here leaves trFont null, and rendering uses native fonts.
				trFont = new SvgFont("tr_font_regular");
			}
			catch (Exception e)
			{
				log.b("<static init>: could not create TR fonts -> using native fonts: ", e);
			}
		}
		// The cache is created last, so getTextImage returns null until the font loading above has
		// finished.
		imageCache = new Hashtable();
		log.a("init(): took" + (System.currentTimeMillis() - time) + "ms");
	}

	public static boolean isCustomSizes()
	{
		return fontManager.isCustomSizes();
	}

	public static int getMinHeight()
	{
		return fontManager.getMinHeight();
	}

	private static c.b.b.n findNativeFont(int height, int face)
	{
		c.b.b.n f = c.b.b.n.a();
		try
		{
			// Heights of the three native sizes, checked in this order as ascending.
			int heights[] = { c.b.b.n.a(64, face, 8).c(),
					c.b.b.n.a(64, face, 0).c(),
					c.b.b.n.a(64, face, 16).c() };
			// Heights below the smallest take the smallest font; heights at or above the largest
			// take the largest.
			if (height < heights[0])
			{
				f = c.b.b.n.a(64, face, 8);
			}
			else if (height < heights[1])
			{
				if (height - heights[0] < heights[1] - heights[0])
					f = c.b.b.n.a(64, face, 8);
				else
					f = c.b.b.n.a(64, face, 0);
			}
			else if (height < heights[2])
			{
				if (height - heights[1] < heights[2] - heights[0])
					f = c.b.b.n.a(64, face, 0);
				else
					f = c.b.b.n.a(64, face, 16);
			}
			else
			{
				f = c.b.b.n.a(64, face, 16);
			}
		}
		catch (Exception e)
		{
			log.c("getFont(" + height + ", " + face + "): ", e);
		}
		return f;
	}
}

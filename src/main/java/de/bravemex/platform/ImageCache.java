/*
 * Renders SVG resources into raster images of a requested size and keeps two static caches: parsed
 * vector pictures keyed by file name, and rendered rasters keyed by file, part, size and alpha.
 * Every public getImage overload delegates to the synchronized five-argument getImage, so all
 * cache access and the shared canvas holder go through that one lock. A request checks the raster
 * cache first, then loads the vector picture through its own cache and renders it. A new raster's
 * byte estimate is added to a counter and reported to an optional tracker. When no raster can be
 * produced, a gray "image not found" placeholder is returned instead.
 */
package de.bravemex.platform;

import android.graphics.Rect;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import app.svg.CanvasHolder;
import app.svg.SvgPicture;
import de.bravemex.color.MathUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Hashtable;

public class ImageCache
{
   /**
    * Null until setMemoryListener is called; while it is null, new rasters are only added to
    * cacheBytes and nothing is reported.
    */
   private static MemoryTracker memoryListener;
      // the tracker to report memory changes to
   private static Logger log = LoggerFactory.getLogger(ImageCache.class);

   /**
    * Its canvas field is set only while a picture is being drawn, and is cleared right afterwards.
    */
   private static CanvasHolder pictureHolder = CanvasHolder.create();
      // the object holding the short-lived canvas

   public static String imagePrefix = "/images/";
   public static String imageSuffix = ".svg";

   private static Hashtable vectorCache = new Hashtable();
   private static Hashtable rasterCache = new Hashtable();
   /**
    * Running total of estimated bytes for all rasters added to the raster cache, at 4 bytes per
    * pixel; getImage only ever adds to it.
    */
   public static long cacheBytes = 0;

   private static Image placeholderImage = Image.createImage (50, 50);
   /**
    * Draws the shared 50x50 placeholder once at class load; getImage returns this same object
    * whenever it needs a fallback and the requested height is 0 or less.
    */
   static
   {
      Graphics g = placeholderImage.getGraphics();
      g.setColor (0x808080);
      g.fillRect (0, 0, placeholderImage.getWidth(), placeholderImage.getHeight());
      g.setFont (Font.getFont (64, 0, 8));
      g.setColor (0xff0000);
      g.drawString ("image", g.getFont().getHeight() / 2, 0, 20);
      g.drawString ("not", g.getFont().getHeight() / 2, g.getFont().getHeight(), 20);
      g.drawString ("found", g.getFont().getHeight() / 2, g.getFont().getHeight() * 2, 20);
   }

   /**
    * Renders the given vector picture into a raster image. The low byte of
    * each rendered pixel is moved into the alpha channel and
    * <code>alpha</code> is added to it.
    */
   private static Image renderVector (SvgPicture pic, String part,
                                      int width, int height, int alpha)
   {
      // These stay 0 until the picture's own size has been read, so the finally block resizes
      // nothing after an early return or a null picture.
      int oldpw = 0;
      int oldph = 0;
      Image img = null;

      try
      {
         if (width <= 0 && height <= 0)
            return null;

         if (pic != null)
         {
            // The display attributes are written into the document of the cached picture, so they
            // stay set for later renders until another call with a part overwrites them.
            if (part != null)
            {
               // show only the element with the given id
               Element root = pic.getDocument().getDocumentElement();
               for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
               {
                  // text between the elements has no display
                  if (! (n instanceof Element))
                     continue;
                  Element e = (Element) n;
                  if (part.equals (e.getAttribute ("id")))
                     e.setAttribute ("display", "inline");
                  else
                     e.setAttribute ("display", "none");
               }
            }
            oldpw = pic.getWidth();
            oldph = pic.getHeight();
            // A width of -1 is derived from the aspect ratio; for example, a 100x50 picture asked
            // for at height 20 gives aspect 2.0 and width 40.
            if (width == -1)
            {
               float aspect = (float) oldpw / oldph;
               width = MathUtils.round (aspect * height);
            }
            pic.setWidth (width);
            pic.setHeight (height);
            // The sizes are read back from the picture, so the raster is built at whatever size
            // the picture accepted.
            width = pic.getWidth();
            height = pic.getHeight();

            img = Image.createImage (width, height);
            Graphics gr = img.getGraphics();
            // The black fill makes unpainted pixels have a low byte of 0, which the mask step
            // below turns into full transparency.
            gr.setColor (0x000000);
            gr.fillRect (0, 0, width, height);
            pictureHolder.canvas = gr.getCanvas();
            if (pictureHolder.canvas != null)
               pictureHolder.canvas.drawPicture (pic.getPicture(),
                                                 new Rect (0, 0, pic.getWidth(), pic.getHeight()));
            pictureHolder.canvas = null;

            int[] data = new int[width * height];
            img.getRGB (data, width, width, height);
            // The blue byte becomes the alpha channel. With the default alpha 0x00ffffff, a white
            // pixel becomes 0xffffffff (opaque white) and a black pixel becomes 0x00ffffff (fully
            // transparent).
            for (int i = 0; i < data.length; i++)
               data[i] = ((data[i] & 0xff) << 24) + alpha;
            img = Image.createImageFromRGB (data, width, height);
         }
      }
      catch (Exception x)
      {
         log.error
            ("getRasterFromVector(.., " + width + ", " + height + "): " + x);
         x.printStackTrace();
      }
      finally
      {
         // Restores the picture's original size, so the cached vector is not left at the rendered
         // size.
         if (oldpw > 0)
            pic.setWidth (oldpw);
         if (oldph > 0)
            pic.setHeight (oldph);
      }

      return img;
   }

   /**
    * Gets an image of the given name in the given size.
    */
   public static Image getImage (String file, int height)
   {
      return getImage (file, null, -1, height, 0x00ffffff);
   }

   /**
    * Gets an image of the given name in the given size.
    */
   public static Image getImage (String file, int height, int alpha)
   {
      return getImage (file, null, -1, height, alpha);
   }

   /**
    * Gets an image of the given name in the given size.
    */
   public static Image getImage (String file, String part,
                              int height, int alpha)
   {
      return getImage (file, part, -1, height, alpha);
   }

   /**
    * Gets an image of the given name in the given size.
    */
   public static synchronized Image getImage (String file, String part,
                              int width, int height, int alpha)
   {
      Image img = null;

      try
      {
         // A width or height of exactly 0 returns null straight away and skips the placeholder;
         // negative values go on and end in the fallback.
         if (width == 0 || height == 0)
            return null;

         img = getRasterFromCache (file, part, width, height, alpha);
         if (img == null)
         {
            SvgPicture pic = loadVector (file);
            if (pic != null)
            {
               img = renderVector (pic, part, width, height, alpha);
               if (img != null)
               {
                  // The key includes part and alpha, so one picture rendered with different parts
                  // or alphas is cached as separate rasters.
                  rasterCache.put (cacheKey (file, part, width, height, alpha), img);
                  // For example, a 40x20 raster counts as 40 * 20 * 4 = 3200 bytes.
                  long bytes = img.getWidth() * img.getHeight() * 4;
                  if (memoryListener != null)
                     memoryListener.addBytes (bytes);
                  cacheBytes += bytes;
               }
            }
         }
      }
      catch (Exception x)
      {
         log.error
            ("getImage(" + file + ", " + part + ", " +
             width + ", " + height + "): " + x);
      }

      if (img == null)
      {
         log.warn
            ("getImage(" + file + ", " + part + ", " +
             ", " + width + ", " + height + "): creating dummy image");

         // If height is 0 or less, the shared placeholder is returned. Otherwise a fresh gray
         // image is drawn, made square at the height when no width was given; these fallbacks are
         // not cached.
         if (height <= 0)
            img = placeholderImage;
         else
         {
            if (width <= 0)
               width = height;
            img = Image.createImage (width, height);
            Graphics g = img.getGraphics();
            g.setColor (0x808080);
            g.fillRect (0, 0, width, height);
            g.setFont (Font.getFont (64, 0, 8));
            g.setColor (0xff0000);
            g.drawString ("image not found",
                          g.getFont().getHeight() / 2, height - g.getFont().getHeight() / 2,
                          36);
         }
      }

      return img;

   } // getImage()

   /**
    * Loads the named vector picture from the resources, using the cache.
    */
   private static SvgPicture loadVector (String file)
   {
      SvgPicture pic = null;

      try
      {
         // The name is looked up as given, so "logo" and "logo.svg" are cached separately,
         // although both load "/images/logo.svg". A failed load is not cached and is retried on
         // every call.
         pic = (SvgPicture) vectorCache.get (file);
         if (pic == null)
         {
            String path = imagePrefix + file;
            if (! path.endsWith (imageSuffix))
               path += imageSuffix;
            pic = (SvgPicture) SvgPicture.open (ImageCache.class.getResourceAsStream (path));
            if (pic != null)
               vectorCache.put (file, pic);
         }
      }
      catch (Exception x)
      {
         log.error
            ("getFromVectorImages(" + file + "): " + x);
      }

      return pic;
   }

   /**
    * Registers a listener to report changes in the memory used
    * for the image cache.
    * Pseudo-numbers are chosen for the computation of the memory used:
    * <ul>
    * <li>4 bytes per pixel (ARGB)
    * </ul>
    */
   public static void setMemoryListener (MemoryTracker listener)
   {
      memoryListener = listener;
   }

   /**
    * Returns null on a cache miss or on any lookup error, which makes getImage render the image.
    */
   private static Image getRasterFromCache (String name, String part,
                                            int width, int height, int alpha)
   {
      Image img = null;

      try
      {
         img = (Image) rasterCache.get (cacheKey (name, part, width, height, alpha));
      }
      catch (Exception x)
      {
         log.error
            ("getFromRasterImages(" + name + ", " + part + ", " +
             width + ", " + height + "): " + x);
      }

      return img;
   }

   /**
    * Builds the key of a rendered image in the raster cache.
    */
   private static String cacheKey (String name, String part,
                                   int width, int height, int alpha)
   {
      // For example, file "icon", no part, width -1, height 32 and alpha 0x00ffffff give the key
      // "icon;;;32;16777215". A negative width is left empty, so it never clashes with an explicit
      // width.
      String key = name + ";";
      if (part != null)
         key += part;
      key += ";";
      if (width >= 0)
         key += width;
      key += ";";
      key += height;
      key += ";";
      key += alpha;

      return key;
   }

} // class ImageCache

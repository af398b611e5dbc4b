package de.bravemex.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.dialog.Image;

public final class BitmapImage extends Image
{
  protected Bitmap          bitmap2;
  protected boolean         reuseBitmaps = false;   
  protected BitmapFactory.Options decodeOptions = new BitmapFactory.Options();


  /**
   * Constructor.
   */
  public BitmapImage()
  {
    super (null);
    decodeOptions.inSampleSize = 1;
    try
    {
      // Detects whether BitmapFactory.Options.inBitmap exists at runtime.
      decodeOptions.inBitmap = null;
      reuseBitmaps = true;
    }
    catch (NoSuchFieldError x) 
    {
      reuseBitmaps = false;
    }
  }// constructor()



  /**
   * Decodes the given bytes into a bitmap. If the decoded size matches
   * the given bitmap, that bitmap is reused for the result.
   */
  private Bitmap decodeBitmap (byte[] data, Bitmap reuse)
  {
    Bitmap resultBitmap = null;

    try
    {
      // First, query the size of the image
      decodeOptions.inJustDecodeBounds = true;
      decodeOptions.inBitmap = null;

      // This bounds-only pass fills outWidth and outHeight without allocating pixels.
      BitmapFactory.decodeByteArray (data, 0, data.length, decodeOptions);
      decodeOptions.inJustDecodeBounds = false;

      /**
       * Check if the dimensions match the ones of the bitmap to
       * be replaced, and if yes, set the reuse option to that
       * bitmap.
       */ 
      if (reuse != null
              && decodeOptions.outWidth == reuse.getWidth()
              && decodeOptions.outHeight == reuse.getHeight())
      {
        try
        {
          decodeOptions.inBitmap = reuse;
          resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        }
        catch (Exception e)
        {
          // reuse failed, decode into a fresh bitmap
          decodeOptions.inBitmap = null;
          resultBitmap = BitmapFactory.decodeByteArray (data, 0, data.length, decodeOptions);
        }
      }
      else
      {
        decodeOptions.inBitmap = null;
        resultBitmap = BitmapFactory.decodeByteArray (data, 0, data.length, decodeOptions);
      }
    }
    catch (Throwable x) 
    {
      // decoding failed, null is returned
    }

    return resultBitmap;

  }// decodeBitmap()




  public final Image asImage()
  {
    // Returns this only once a bitmap has been loaded.
    return (bitmap == null ? null : this);
  }// asImage()

  public final boolean load (byte[] buffer)
  {
    boolean loaded = false;

    // If there's an old bitmap now, we will replace it with the new version
    if (reuseBitmaps)
    {
      // After a success bitmap and bitmap2 are the same object, so a reused decode overwrites the
      // pixels of the image currently in use.
      bitmap2 = decodeBitmap (buffer, bitmap2);
    }
    else
    {
      bitmap2 = BitmapFactory.decodeByteArray (buffer, 0, buffer.length);
    }

    // On failure bitmap keeps the previous image and false is returned.
    if (bitmap2 != null)
    {
      loaded = true;
      bitmap = bitmap2;
    }

    return loaded;

  }// load()

}// class BitmapImage

package de.bravemex.platform;

import app.dialog.Image;

/**
 * A wrapper for images that can be loaded by the dialog toolkit.
 */
public final class ImageWrapper
{
  /**
   * Each load replaces the bitmap, and getImage returns null until a load succeeds.
   */
  private BitmapImage bitmapImage = new BitmapImage();

  public final Image getImage() 
  {
    return bitmapImage.asImage();

  }// getImage()

  public final boolean load (byte[] buffer)
  {
    return bitmapImage.load(buffer);

  }// load()

}// class ImageWrapper

package de.bravemex.platform;

import de.bravemex.color.MathUtils;

/**
 * Handles brightness, wake lock, orientation and the size and density
 * of the display.
 */

public abstract class DisplayFacade
{
  /**
   * Created when the class loads, so MIDletManager.instance must already exist.
   */
  private static ScreenController screen = new ScreenController();

  /**
   * Convert the given number of millimeters to the number of pixels on the
   * devices screen.
   * @param mm millimeters to convert.
   * @return number of pixels those mm correspond to.
   */
  public static int toPixelsFromMm(float mm)
  {
    // Computes mm * dpi / 25.4. For example, 10 mm at 160 dpi gives 63 pixels.
    return MathUtils.round(screen.mmToPixels(mm));
  }

  /**
   * Initialization hook; the controller is created statically.
   */
  public static void init()
  {
  }// init()

  public static void setBrightness(int level)
  {
    screen.setBrightness(level);

  }// setBrightness()


  public static void setKeepAwake(boolean enable)
  {
    screen.setKeepAwake(enable);

  }// setKeepAwake()

  /**
   * Updates the raw display size and the density.
   * 
   * @return the raw height and width.
   */
  public static int[] updateDisplaySize(int height, int width) 
  {
    return screen.updateDisplaySize(height, width);

  }// updateDisplaySize()

  public static boolean isSupported() 
  {
    return true;

  }// isSupported()

  public static boolean setLandscape(boolean landscape)
  {
    return screen.setLandscape(landscape);

  }// setLandscape()

  public static boolean setSensorOrientation()
  {
    return screen.setSensorOrientation();

  }// setSensorOrientation()

  public static float getScale() 
  {
    return screen.computeScale();

  }// getScale()

  /**
   * Uses the same value as getScale.
   */
  public static float getFontScale() 
  {
    return screen.computeScale();

  }// getFontScale()

  public static int getDensity()
  {
    return screen.getDensity();
  }// getDensity()

  public static float getDiagonalInches() 
  {
    // densityDpi is 0 until updateDisplaySize runs. For example, 1920x1080 at 480 dpi is 4 x 2.25
    // inches, a diagonal of about 4.59.
    double heightInches = (double) screen.getRawHeight() / screen.getDensity();
    double widthInches = (double) screen.getRawWidth() / screen.getDensity();
    return (float) Math.sqrt(heightInches * heightInches
                             + widthInches * widthInches);

  }// getDiagonalInches()

  public static float getDisplayArea() 
  {
   // The area in square inches, with the same density requirement as above.
   return (screen.getRawHeight() / (float)screen.getDensity() *          
           (screen.getRawWidth() / (float)screen.getDensity()));

  }// getDisplayArea()
}// class DisplayFacade

/*
 * Controls the screen of the MIDletManager activity: brightness through window layout parameters,
 * a screen-bright wake lock, the requested orientation, and the display size and density.
 * updateDisplaySize must run before mmToPixels, computeScale or the size getters mean anything,
 * because rawWidth, rawHeight and densityDpi stay 0 until it stores them. Brightness changes are
 * handed to ScreenBrightnessTask so they are applied on the UI thread. Releasing the wake lock
 * also puts the brightness back to automatic.
 */
package de.bravemex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import de.bravemex.android.MIDletManager;

final class ScreenController
{
  private Activity       activity = null;
  private PowerManager   powerManager = null;
  private PowerManager.WakeLock wakeLock = null;
  /**
   * Package-private so that ScreenBrightnessTask can apply attributes to it.
   */
  Window           window = null;
  private int              brightness = -1;
  private boolean          keepAwake  = false;
  private int              rawWidth;
  private int              rawHeight;
  private int              densityDpi;

  /**
   * Returns 0 until updateDisplaySize has set densityDpi.
   */
  final float mmToPixels(float mm)
  {                                                                            
    // For example, 25.4 mm at 320 dpi gives 320 pixels.
    return ((mm * densityDpi) / 25.4f);                                    

  }// mmToPixels()                                                                           

  public ScreenController() 
  {
    // Requires MIDletManager.instance to be set already; the wake lock is created here but only
    // acquired by setKeepAwake.
    activity = MIDletManager.instance;
    powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, 
                                        "TouchRemoteTag");
    window = activity.getWindow(); 

  }// constructor()


  final void setBrightness(int level)
  {
    // Clamps the level: any negative value becomes -1 (automatic), 0 becomes 1, and values above
    // 100 become 100. For example, -5 gives -1, 0 gives 1 and 150 gives 100.
    if (level < 0)
    {
      // OS for automatic brightness adjust
      level = -1;
    }
    else if (level <= 0)
    {
      // Minimum brightness level is 1
      level = 1;
    }
    else if (level > 100)
    {
      // Maximum brightness level
      level = 100;
    }

    // Force the brightness to the desired value
    brightness = level;

    if (window != null && activity != null)
    {
      WindowManager.LayoutParams params = window.getAttributes();

      if (level >= 0 && level <= 100)
      {
        // Maps percent to the 0..1 window range; for example, 60 gives 0.6.
        params.screenBrightness = (float) brightness / 100;
      }
      else
      {
        // Automatic brightness when not set
        params.screenBrightness = -1;
      }
      // The modified attributes object is applied later, on the UI thread, by the task.
      activity.runOnUiThread(new ScreenBrightnessTask(this, params));
    }

  }// setBrightness()


  final void setKeepAwake(boolean enable)
  {
    keepAwake = enable;

    if (keepAwake)
    {
      if (wakeLock != null)
      {
        // The isHeld check keeps repeated enable calls from acquiring the lock more than once.
        if (!wakeLock.isHeld())
        {
          wakeLock.acquire();
        }
      }// wakeLock != null
    }
    else
    {
      if (wakeLock != null)
      {
        try
        {
          if(wakeLock.isHeld())
          {
            wakeLock.release();
          }   
          // Turning keep-awake off also switches the brightness back to automatic, after the lock
          // has been released.
          setBrightness(-1);
        }
        catch(Exception e)
        {
          Log.w("ScreenControllerImpl", "releaseWakeLock()", e);
        } 
      }
    }  

  }// setKeepAwake()

  final boolean setSensorOrientation() 
  {
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    return true;

  }// setSensorOrientation()

  final int[] updateDisplaySize(int height, int width) 
  {
    rawHeight = height;                  
    rawWidth = width;
    try                                                                        
    {                                                                          
      // pick up raw width and height from the system properties
      String prop;                                                             
      // The system properties, when present, override the width and height passed in; a malformed
      // value leaves the remaining ones as they were.
      if ((prop = System.getProperty("android.rawDisplayHeight")) != null)     
      {                                                                        
        rawHeight = Integer.parseInt(prop);                                    
      }                                                                        
      if ((prop = System.getProperty("android.rawDisplayWidth")) != null)      
      {                                                                        
        rawWidth = Integer.parseInt(prop);                                     
      }                                                                        
    }                                                                          
    catch (Exception x)                                                        
    {                                                                          
      // ignore malformed properties
    }                                                                          

                                                                               
    DisplayMetrics dm = new DisplayMetrics();                                  
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);                                                                           
    // The density comes from the default display's metrics, not from the arguments.
    densityDpi = dm.densityDpi;
    return new int[]{ rawHeight, rawWidth };

  }// updateDisplaySize()

  final float computeScale()
  {                                                                            
   /**                                                                          
    * Scale factor that is applied to fonts, buttons, insets, and so on,
    * depending on the display height in millimetres.
    */                                                                          
   float scale;                                                                                                                                               
   // For example, rawHeight 1920 at 480 dpi gives 25.4 * 4 = 101.6 mm.
   float heightMm = 25.4f * ((float) rawHeight / densityDpi);


   /**                                                                          
    * We scale linearly for small displays
    */                                                                          
   if (heightMm <= 40)                                     
   {                                                                           
     // For example, 240 pixels at 160 dpi is 38.1 mm, which gives a scale of 240 / 360 = 0.667.
     scale = rawHeight / 360f;                                                 
   }                                                                           
   else                                                                        
   {                                                                           
     // rawHeight / heightMm is pixels per millimetre, so base is that figure times 40/360. For
     // 1920 pixels at 480 dpi this is 18.90 / 9 = 2.10.
     float base = rawHeight / heightMm / (360f / 40);
     float factor = 1 + (heightMm - 40f) / 45f;
     float max = 1.3f;
     if (factor > max)                                                          
     {                                                                         
       factor = max;                                                            
     }                                                                         
     // Displays taller than 53.5 mm get a further increase capped at 1.5. For 101.6 mm: 1 + 61.6 /
     // 45 is capped at 1.3, plus 48.1 / 150 gives 1.62, capped at 1.5, so the scale is 1.5 * 2.10
     // = 3.15.
     if (heightMm > 53.5)                               
     {                                                                         
       factor += (heightMm - 53.5f) / 150f;               
       max   = 1.5f;                                                           
       if (factor > max)                                                        
       {                                                                       
         factor = max;                                                          
       }                                                                       
     }                                                                         
     scale = factor * base;
   }                                                                           
   return scale;                                                                 

  }// computeScale()

  final boolean setLandscape(boolean landscape) 
  {
    if (landscape)
    {
      // True requests the user's orientation setting rather than a fixed landscape; false locks
      // the screen to portrait. Both cases return true.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
    else
    {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }                              
    return true;

  }// setLandscape()

  final int getDensity() 
  {
    return densityDpi;

  }// getDensity()


  final int getRawHeight()
  {
    return rawHeight;
  }// getRawHeight()


  final int getRawWidth()
  {
    return rawWidth;
  }// getRawWidth()


}// class ScreenController

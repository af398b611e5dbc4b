package de.bravemex.platform;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import de.bravemex.android.MIDletManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Device capability detection helper. This class checks for special hardware
 * and software capabilities of the device its Midlet runs on.
 */

public final class DeviceState
{
  /** The MIDlet manager activity. */
  protected static MIDletManager midletManager;

  /** The MicroEdition.platform value we got. */
  protected static String platformProperty =
                           System.getProperty("microedition.platform");

  /** The platform name */
  protected static String platformName = "";

  /** Our platform ID. */
  protected static int platformType = 0;

  /** Our platform subtype. */
  protected static int platformSubtype = 0;

  /** The OS version. */
  protected static float osVersion = -1;

  /** The platform vendor ID. */
  protected static int vendorCode = 0;

  protected boolean bluetoothAvailable = false;

  protected boolean initialized = false;

  protected boolean fullKeyboard = false;

  /** Pending alarms */
  private  Map pendingAlarms = new TreeMap();

  protected boolean supportsFullFeatures;

  protected boolean menuKeyRequired;


  /** The constructor function. */
  public DeviceState()
  {
    // The type is always 3. The name stays "android" unless the manufacturer is a BlackBerry one.
    platformType = 3;
    platformName = "android";

    // Matching ignores case. The vendor codes are 3 for BlackBerry, 1 for Nokia and 0 otherwise.
    if (Build.MANUFACTURER.equalsIgnoreCase("Research In Motion") ||
        Build.MANUFACTURER.equalsIgnoreCase("RIM") ||
        Build.MANUFACTURER.equalsIgnoreCase("BlackBerry"))
    {
      vendorCode = 3;
      platformName = "bb10";
    }
    else if (Build.MANUFACTURER.equalsIgnoreCase("Nokia"))
    {
      vendorCode = 1;
    }
    
    if (BluetoothAdapter.getDefaultAdapter() != null)
    {
      bluetoothAvailable = true;
    }

    try
    {
      if (vendorCode == 3)
      {
        // BlackBerry below API 17 gets no full features and no menu key, and Bluetooth is switched
        // off even when an adapter exists.
        if (Build.VERSION.SDK_INT < 17)
        {
          supportsFullFeatures = false;
          menuKeyRequired = false;
          bluetoothAvailable = false;
        }
        else
        {
          supportsFullFeatures = true;
          menuKeyRequired = true;
        }
        fullKeyboard = true;
      }
      else
      {
        // API 10 or lower, or API 14 and up with a permanent menu key, gets full features, and API
        // 11 to 13 does not. The version test runs first, so hasPermanentMenuKey is only called
        // from API 14 on.
        if (Build.VERSION.SDK_INT <= 10 ||
            (Build.VERSION.SDK_INT >= 14
             && ViewConfiguration
                .get(DeviceState.midletManager)
                .hasPermanentMenuKey()))
        {
          supportsFullFeatures = true;
          menuKeyRequired = true;
        }
        else
        {
          supportsFullFeatures = false;
          menuKeyRequired = true;
        }
      }
    }
    catch (Exception e)
    {
      // On an exception the flags keep whatever was already set, and initialized still becomes
      // true.
      e.printStackTrace();
    }
    initialized = true;

  }// constructor()

  public static void init()
  {
  }// init()

  public static void setMidletManager( MIDletManager midletManager)
  {
    DeviceState.midletManager = midletManager;
  }  

  /**
   * Cancels the notification with id 0.
   */
  public static void cancelNotification()
  {
    // Only the notification with id 0 is cancelled.
    NotificationManager notMan = (NotificationManager)
      midletManager.getSystemService(Context.NOTIFICATION_SERVICE);
    notMan.cancel(0);

  }// cancelNotification()


  /**
   * Whether the feature requires blocking.
   */
  public static boolean isBlockedFlag()
  {   
    return false;

  }// isBlockedFlag()


  /**
   * Returns the difference between the wall-clock time and the system
   * uptime in milliseconds.
   */
  public static long getClockOffset() 
  {
    // This is the boot time in epoch milliseconds. Adding an elapsedRealtime value to it gives
    // wall-clock time.
    return System.currentTimeMillis() - SystemClock.elapsedRealtime();

  }// getClockOffset()


  
  /**
   * Cancels the pending alarm, if any.
   */
  public final void cancelAlarm()
  {
    // Only key 0 is cancelled, and the entry stays in the map afterwards.
    if (pendingAlarms.containsKey(0))
    {
      // Cancel
      AlarmManager alarmManager = (AlarmManager)
        midletManager.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel((PendingIntent) pendingAlarms.get(0));
    }

  }// cancelAlarm()



  /**
   * Retrieve degrees the device has been rotated.
   * 
   * @return current orientation setting expressed as degree.
   */
  public static int getOrientationDegrees()
  {
    int rotatedDegree = 0;
    Display display = ((WindowManager) (midletManager.
                      getSystemService(Context.WINDOW_SERVICE)))
                      .getDefaultDisplay();

    // A rotation value outside the four cases leaves 0.
    switch (display.getOrientation())
    {
      case Surface.ROTATION_0:
        rotatedDegree = 0;
      break;

      case Surface.ROTATION_90:
        rotatedDegree = 90;
      break;

      case Surface.ROTATION_180:
        rotatedDegree = 180;
      break;

      case Surface.ROTATION_270:
        rotatedDegree = 270;
      break;
    }
    return rotatedDegree;

  }// getOrientationDegrees()

  
  /**
   * Indicates whether the device tested is produced by Blackberry or not.
   * 
   * @return <code>True</code> when device is not Blackberry.
   */
  public static boolean isNotBlackBerry() 
  {
    return (vendorCode != 3);
    
  }// isNotBlackBerry()


  /**
   * Indicates whether device supports full features or not.
   * 
   * @return <code>TRUE</code> when it does.
   */
  public final boolean supportsFullFeatures()
  {
    return supportsFullFeatures;

  }// supportsFullFeatures()


  /**
   * Retrieve information about the keyboard.
   * 
   * @return <code>true</code> if device is full keyboard.
   */
  public final boolean isFullKeyboard()
  {
    return fullKeyboard;

  }// isFullKeyboard()


  /**
   * Returns the menu-key flag determined at startup.
   * 
   * @return <code>true</code> when it is set.
   */
  public final boolean needsMenuKey()
  {
    return menuKeyRequired;

  }// needsMenuKey()
  
  public static void showKeyboard()
  {
    // The canvas is reset before the keyboard is toggled. toggleSoftInput hides the keyboard if it
    // is already shown.
    midletManager.getContentView().getTextInput().reset();
    InputMethodManager imm = (InputMethodManager)midletManager.
                             getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null)
    {
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
  }// showKeyboard()


  public static void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager)midletManager.
                             getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null)
    {
      // The window token comes from the content view, the window's only view.
      imm.hideSoftInputFromWindow(midletManager.getContentView()
                                                 .getWindowToken(), 0);
    }
  }// hideKeyboard()


  /**
   * Reset.
   */
  public static void resetCanvasState()
  {
    midletManager.getContentView().getTextInput().reset();

  }// resetCanvasState()

}// class DeviceState

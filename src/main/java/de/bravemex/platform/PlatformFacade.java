package de.bravemex.platform;

/**
 * Device capability detection helper. This class checks for special hardware
 * and software capabilities of the device its Midlet runs on.
 */

public final class PlatformFacade
{

  /**
   * Creating this when the class loads sets the static fields of DeviceState that the getters
   * below read. The constructor also reads the MIDlet manager for the menu-key check, so that
   * manager should be set before this class is first used.
   */
  private static DeviceState device = new DeviceState();


  /**
   * Initialization hook of the device state.
   */
  public static void initialize() 
  {
     // DeviceState.init() is empty. Calling this only makes sure this class, and so the device
     // state, has been loaded.
     device.init();

  }// initialize()



  /**
   * Return the numeric identity of the platform the midlet runs on.
   * 
   * @return the platform type.
   */
  public static int getPlatformType() 
  {
    return DeviceState.platformType;
  }// getPlatformType()



  /**
   * Determine whether we're running on Android.
   * 
   * @return <code>true</code> on Android.
   */
  public static boolean isAndroid() {
     // The DeviceState constructor always sets platform type 3, so this holds once the device
     // state exists.
     return DeviceState.platformType == 3
            || DeviceState.platformType == 3;
  }



  /**
   * Determine whether the platform type is 2.
   * 
   * @return <code>true</code> when it is.
   */
  public static boolean isPlatformTwo()
  {
    return (DeviceState.platformType == 2);

  }// isPlatformTwo()



  /**
   * Determine whether the platform type is 2 with subtype 1.
   * 
   * @return <code>true</code> when it is.
   */
  public static boolean isPlatformTwoFlavorOne()
  {
    return (DeviceState.platformType == 2) 
           && (DeviceState.platformSubtype == 1);

  }// isPlatformTwoFlavorOne()



  /**
   * Determine whether the platform type is 2 with subtype 2.
   * 
   * @return <code>true</code> when it is.
   */
  public static boolean isPlatformTwoFlavorTwo()
  {
    return (DeviceState.platformType == 2) 
           && (DeviceState.platformSubtype == 2);

  }// isPlatformTwoFlavorTwo() 



  /**
   * Determine whether the platform type is 2 with subtype 3.
   * 
   * @return <code>true</code> when it is.
   */
  public static boolean isPlatformTwoFlavorThree() 
  {
    return (DeviceState.platformType == 2) 
           && (DeviceState.platformSubtype == 3);

  }// isPlatformTwoFlavorThree()



  public static boolean isPlatformOne() {
    return (DeviceState.platformType == 1);
  }

  /**
   * Determine whether the platform type is 1 with an OS version of at
   * least 5.3.
   */
  public static boolean isPlatformOneNewer()
  {
    // osVersion starts at -1, which fails this test until something sets it.
    return DeviceState.platformType == 1
        && DeviceState.osVersion >= 5.3;

  }// isPlatformOneNewer()



  /**
   * Retrieve a numeric ID for the vendor of this platform.
   * 
   * @return the vendor code.
   */
  public static int getVendorCode() 
  {
    return DeviceState.vendorCode;
  }// getVendorCode()



  /**
   * Get a human-readable name for the platform.
   * 
   * @return the platform name.
   */
  public static String getPlatformName() 
  {
    return DeviceState.platformName;
  }// getPlatformName()



  /**
   * Get the "microedition.platform" property as reported by the device.
   * 
   * @return the property value, may be <code>null</code>.
   */
  public static String getPlatformProperty() 
  {
    return DeviceState.platformProperty;
  }// getPlatformProperty()



  /**
   * Returns the difference between the wall-clock time and the system
   * uptime in milliseconds.
   */
  public static long getClockOffset() 
  {
    return DeviceState.getClockOffset();
  }// getClockOffset()



  /**
   * Cancels the pending alarm, if any.
   */
  public static void cancelAlarm()
  {
    device.cancelAlarm();

  }// cancelAlarm()


  /**
   * Cancels the notification with id 0.
   */
  public static void cancelNotification()
  {
    DeviceState.cancelNotification();

  }// cancelNotification()



  /**
   * Check for Bluetooth support.
   * 
   * @return <code>true</code> when Bluetooth support is available.
   */
  public static boolean hasBluetooth()
  {
    // False when there is no Bluetooth adapter, and on BlackBerry devices below API 17.
    return device.bluetoothAvailable;

  }// hasBluetooth()

  /**
   * Indicates that the device env has been successfully initialized
   * 
   * @return <code>true</code> when device env has been initialized
   */
  public static boolean isReady()
  {
    // Set at the end of the constructor, even when the capability checks threw.
    return device.initialized;

  }// isReady()


  /**
   * Indicates whether a feature must be blocked.
   * 
   * @return always <code>false</code>.
   */
  public static boolean isFeatureDisabled()
  {
    // The flag is always false.
    return DeviceState.isBlockedFlag();

  }// isFeatureDisabled()


  /**
   * Returns the menu-key flag determined at startup.
   * 
   * @return <code>true</code> when it is set.
   */
  public static boolean needsMenuKey()
  {
    return device.needsMenuKey();

  }// needsMenuKey()



  /**
   * Indicates whether the device supports full features.
   * 
   * @return <code>true</code> when it does.
   */
  public static boolean supportsFullFeatures()
  {
    return device.supportsFullFeatures();

  }// supportsFullFeatures()


  /**
   * Retrieve information about the keyboard.
   * 
   * @return <code>true</code> if device is full keyboard.
   */
  public static boolean isFullKeyboard()
  {
    return device.isFullKeyboard();

  }// isFullKeyboard()


  /**
   * Retrieve degrees the device has been rotated.
   * 
   * @return current orientation setting expressed as degree.
   */
  public static int getOrientationDegrees()
  {
    return DeviceState.getOrientationDegrees();

  }// getOrientationDegrees()

  
  /**
   * Indicates whether the device is manufactured by Blackberry or not.
   * 
   * @return <code>true</code> when it is not.
   */
  public static boolean isNotBlackBerry() 
  {
    // BlackBerry is vendor code 3, set from the manufacturer string.
    return DeviceState.isNotBlackBerry();
    
  }// isNotBlackBerry()
  
  /**
   * Display soft-keyboard manually
   */
  public static void showKeyboard()
  {
    DeviceState.showKeyboard();

  }// showKeyboard()


  /**
   * Hide soft-keyboard manually
   */
  public static void hideKeyboard()
  {
    DeviceState.hideKeyboard();

  }// hideKeyboard()


  /**
   * Reset.
   */
  public static void resetCanvasState() 
  {
    DeviceState.resetCanvasState();
    
  }// resetCanvasState()


  /**
   * Further set-up after the version is known; nothing is left to do on this platform.
   */
  public static void setup()
  {
  }// setup()


  /**
   * Hook for the pause of the midlet; nothing to do on this platform.
   */
  public static void onPause()
  {
  }// onPause()


  /**
   * Whether the midlet must quit instead of going to the background; never on this platform.
   */
  public static boolean mustCloseOnBackground()
  {
    return false;

  }// mustCloseOnBackground()


  /**
   * Whether the platform is the variant with a fixed title bar menu; never on this platform.
   */
  public static boolean isPlatformVariant()
  {
    return false;

  }// isPlatformVariant()


}// class PlatformFacade

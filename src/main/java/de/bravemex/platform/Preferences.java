package de.bravemex.platform;

import java.util.Vector;

/**
 * A platform-independent controller for persistent key/values.
 * 
 */

public abstract class Preferences
{
  /**
   * Created when the class loads from MIDletManager.instance.
   */
  private static PreferenceStore store = new PreferenceStore();

  /**
   * Read an int-value from the store, and use the default if not found.
   * 
   * @param name the name of the key used to store the value.
   * @param min the minimum value to return, e.g. clamp
   * @param max the maximum to return
   * @param dflt the default to return if not found
   * @return the stored value or the default if it could not be read.
   */
  public static int getIntClamped(String name, int min, int max, int dflt) 
  {
    // The default is clamped too. For example, a stored "250" with range 0..100 gives 100, and an
    // unparsable value falls back to dflt.
    int val = dflt;
    String s = store.getStringOr(name, null);
    if (s != null)
    {
      try
      {
        val = Integer.parseInt(s);
      }
      catch (Exception e)
      {
        // ignore
      }
    }
    // If min exceeds max, min wins because it is tested first.
    if (val < min)
    {
      val = min;
    }
    else if (val > max)
    {
      val = max;
    }
    return val;
  }// getIntClamped()

  /**
   * Get all entries with a specific prefix.
   * 
   * @param prefix the key prefix
   * @return the values of all matching keys
   */
  public static Vector getValuesWithPrefix (String prefix) 
  {
    // The values come in no defined order, since they follow the key set of the stored map.
    return store.getValuesWithPrefix(prefix);
  }// getValuesWithPrefix()


  /**
   * Write a string-value to the store; call {@link #commit()} to persist it.
   * 
   * @param name the name of the key used to store the value.
   * @param value the value to store
   */
  public static void putString(String name, String value) 
  {
    // A null or empty name or value is silently ignored, so remove() is the only way to clear a
    // key.
    store.putString(name, value);

  }// putString()


  /**
   * Tells the underlying implementation to commit pending changes.
   */
  public static boolean commit()
  {
    return store.commit();
  }// commit()

  /**
   * Read a boolean-value from the store, and use the default if not found.
   * 
   * @param name the name of the key used to store the value.
   * @param dflt the default to return if not found
   * @return the stored value or the default if it could not be read.
   */
  public static boolean getBoolean(String name, boolean dflt) 
  {
    // Accepts true, false, on and off in any case. Any other text gives dflt.
    boolean val = dflt;
    String s = store.getStringOr(name, null);
    if (s != null)
    {
      if (s.equalsIgnoreCase("true"))
      {
        val = true;
      }
      else if (s.equalsIgnoreCase("false"))
      {
        val = false;
      }
      else if (s.equalsIgnoreCase("on"))
      {
        val = true;
      }
      else if (s.equalsIgnoreCase("off"))
      {
        val = false;
      }
    }
    return val;
  }// getBoolean()


  /**
   * Read a string-value from the store, and use the default if not found. <br> <br>
   * If no default value is used, the the method should return NULL if 
   * the value is not set. This is typically required if the purpose of 
   * this method is to check if the value is set.
   * 
   * @param name the name of the key used to store the value.
   * @param dflt the default to return if not found
   * @return the stored value or the default if it could not be read.
   */
  public static String getString(String name, String dflt) 
  {
    return store.getStringOr(name, dflt);

  }// getString()


  /**
   * Tells the underlying implementation to remove one particular key.
   */
  public static void remove(String name) 
  {
    // Commits at once, which also persists any pending putString values.
    store.remove(name);

  }// remove()


  /**
   * Read a long-value from the store.
   * 
   * @param name the name of the key used to store the value.
   * @return the stored value or 0 if it could not be read.
   */
  public static long getLong(String name) 
  {
    // Returns 0 when the value is missing or not a valid long.
    long val = 0;
    String s = store.getStringOr(name, null);
    if (s != null)
    {
      try
      {
        val = Long.parseLong(s);
      }
      catch (Exception e)
      {
        // ignore
      }
    }
    return val;
  }// getLong()


  /**
   * Read a float-value from the store.
   * 
   * @param name the name of the key used to store the value.
   * @return the stored value or 1.0 if it could not be read.
   */
  public static float getFloat(String name) 
  {
    // Returns 1.0 when the value is missing or not a valid float.
    float val = 1.0f;
    String s = store.getStringOr(name, null);
    if (s != null)
    {
      try
      {
        val = Float.parseFloat(s);
      }
      catch (Exception e)
      {
        // ignore
      }
    }
    return val;
  }// getFloat()

}// class Preferences

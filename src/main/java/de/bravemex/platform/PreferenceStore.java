/*
 * Reads and writes string preferences in the activity's private SharedPreferences, taken from
 * MIDletManager.instance, which must already be set when this is constructed. Reads go straight to
 * the preferences. Writes go through one editor created in the constructor: putString only queues
 * a value until commit, while remove commits at once.
 */
package de.bravemex.platform;

import android.content.Context;
import android.content.SharedPreferences;

import de.bravemex.android.MIDletManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class PreferenceStore
{
  private SharedPreferences      prefs  = null;
  private SharedPreferences.Editor editor = null;

  public PreferenceStore() 
  {
    prefs = MIDletManager.instance.getPreferences(Context.MODE_PRIVATE);
    editor = prefs.edit();
  }// constructor()

  public final String getStringOr (String name, String dflt)
  {
    String val = dflt;
    // The contains check makes a missing key return dflt, so the fallback passed to getString is
    // only a formality.
    if (prefs != null && prefs.contains(name))
    {
      val = prefs.getString(name, "");
    }

    return val;
  }// getStringOr()

  public final Vector getValuesWithPrefix (String prefix)
  {
    Vector vals = new Vector();
    if (prefs != null)
    {
      Map all = prefs.getAll();
      Iterator itr = all.keySet().iterator();
      String key;
      while (itr.hasNext())
      {
        key = (String) itr.next();
        if (key.startsWith(prefix))
        {
          // Only the values are collected, and an empty prefix matches every key.
          vals.addElement(prefs.getString(key, ""));
        }
      }
    }
    return vals;
  }// getValuesWithPrefix()


  public final boolean commit()
  {
    // Values queued by putString are not persisted until this is called.
    return (editor != null) ? editor.commit() : false;
  }// commit()


  public final void remove (String name)
  {
    if (editor != null)
    {
      editor.remove(name);
      editor.commit();
    }
  }// remove()


  public final void putString (String name, String value)
  {
    // A null or empty name or value is silently ignored, so an empty string can never be stored;
    // use remove to clear a key.
    if ((name != null && name.length() != 0) &&
        (value != null && value.length() != 0))
    {
      if (editor != null)
      {
        editor.putString(name, value);

      }
    }
  }// putString()

}// class PreferenceStore

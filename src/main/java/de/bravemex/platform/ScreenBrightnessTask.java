/*
 * Applies the captured layout parameters to the owner's window when run.
 * ScreenController.setBrightness posts it with runOnUiThread, so the change happens on the UI
 * thread.
 */
package de.bravemex.platform;

import android.view.WindowManager;

final class ScreenBrightnessTask implements Runnable
{ 
  final WindowManager.LayoutParams params;
  final ScreenController owner;
  
  ScreenBrightnessTask( ScreenController owner,WindowManager.LayoutParams params)
  {
    this.owner = owner;
    this.params = params;
  }
  
  @Override
  public final void run()
  {
    owner.window.setAttributes(params);
  }
  
}// class ScreenBrightnessTask

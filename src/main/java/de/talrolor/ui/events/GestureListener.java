package de.talrolor.ui.events;

/**
 * Interface for gesture listeners.
 * @see ScrollInfo
 */
public interface GestureListener {
   /**
     *  Notifies the listener about the current gesture.
     *  @param scrollInfo data about the gesture
     */

    public void onGesture(ScrollInfo scrollInfo);  
}

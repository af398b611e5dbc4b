/*
 * Callbacks that ListPanel invokes for taps, drags and presses on rows, and after every handled
 * gesture event.
 */
package de.a.a.screens;

public interface ListListener {

    void onItemPressed(ListItem item, int index);

    void onItemDragged(ListItem listItem, int x, int y);

    void onItemReleased(ListItem item, int index);

    void onListChanged();
}

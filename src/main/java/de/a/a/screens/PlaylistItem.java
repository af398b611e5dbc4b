/*
 * Holds the fields of one playlist entry (id string, caption and optional click callback), which
 * PlaylistPanel.setItems reads directly.
 */
package de.a.a.screens;

import de.talrolor.text.LocalizedText;

public final class PlaylistItem {

  String title;
  LocalizedText caption;
  CommandReceiver action;

  public PlaylistItem(String name, LocalizedText labelText,
      CommandReceiver callback) {
    this.title = name;
    this.caption = labelText;
    this.action = callback;
  }

}

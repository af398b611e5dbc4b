package de.a.a.screens;

import de.talrolor.text.LocalizedText;

/**
 * Entry consumed by PlaylistPanel.setItems, which reads these fields directly.
 */
public final class PlaylistItem {

  String title;
  LocalizedText caption;
  EventHandler2 action;

  public PlaylistItem(String name, LocalizedText labelText,
      EventHandler2 callback) {
    this.title = name;
    this.caption = labelText;
    this.action = callback;
  }

}

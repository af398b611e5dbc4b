package de.a.a.screens;

import app.dialog.Font;

/**
 * Contract for dialog content: load strings, select an index, apply a font via setMaxFont.
 */
public abstract class ContentPanel extends ScrollSource {
  public ContentPanel(ContainerPanel parent) {
    super(parent);
  }

  public abstract void setMaxFont(Font font);

  public abstract void load(String[] value);

  public abstract void selectIndex(int i);
}

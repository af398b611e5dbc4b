/*
 * Content panel that shows one HTML file or one markup string through a Config view, which layout
 * sizes to fill the panel. load reads only the first string: a value ending in html or htm is
 * loaded as a file path, and anything else as inline text. Fonts and selection indices are
 * ignored, and getOffset reports the rendered content height.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.dialog.Font;
import app.svg.markup.Config;

public class HtmlViewPanel extends ContentPanel {

  private static Logger LOG = LoggerFactory
      .getLogger(HtmlViewPanel.class);

  Config htmlView = new Config(this);

  public HtmlViewPanel(ContainerPanel parent) {
    super(parent);
    htmlView.setSize(MainScreen.shortSide, MainScreen.shortSide);
    htmlView.setVisible(true);
    addChild(htmlView);
  }

  @Override
  public final int getOffset(int offset, int height) {
    return htmlView.getContentHeight();
  }

  @Override
  public final void layout() {
    htmlView.setBounds(posX, posY, width, height);
  }

  @Override
  public final void setMaxFont(Font font) {}

  @Override
  public final void load(String[] value) {
    String path = value[0];
    if (path.endsWith("html") || path.endsWith("htm")) {
      htmlView.loadFile(path);
    } else {
      htmlView.loadText(path);
    }
  }

  @Override
  public final void selectIndex(int i) {
  }
}

/*
 * Side bar with three buttons (menu, view toggle and back), each paired with a spacer button that
 * layout gives the same bounds. In landscape (aspectRatio above 1) layout stacks them as rows a
 * third of the height tall; otherwise it lays them out as columns a third of the width wide. The
 * reversed flag, set from the platform in the constructor, swaps the ends where menu and back
 * appear. A compact bar creates no buttons, and setBounds collapses it to zero thickness.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.PlatformFacade;

public class MenuBar extends ContainerPanel {

  private static Logger LOG = LoggerFactory
      .getLogger(MenuBar.class);

  protected boolean reversed = false;
  public RemoteMidlet frame;
  protected boolean compact;
  protected TextButton menuButton;
  protected TextButton menuSpacer;
  protected TextButton viewToggle;
  protected TextButton viewSpacer;
  protected TextButton backButton;
  protected TextButton backSpacer;

  public MenuBar(RemoteMidlet frame, boolean compact) {
    this.frame = frame;
    this.compact = compact;

    // A compact bar creates none of the six children, which is why layout checks compact and null
    // before touching them.
    if (!this.compact) {

      menuButton = new TextButton("Menu", null, "menubar_icons", "MenuWide",
          frame, this, Theme.iconBase);
      menuButton.setIconScale(.55f);
      // Menu and back clicks go to the main screen; the view toggle gets no click listener here.
      menuButton.setClickListener(RemoteMidlet.mainScreen);
      menuButton.setBackground(Theme.bevelLight);
      menuButton.setVisible(true);
      addChild(menuButton);

      // Spacers have an empty id and no icon, and both pressed colours are bevelLight.
      menuSpacer = new TextButton("", null, null, frame, this, false);
      menuSpacer.setPressedColors(Theme.bevelLight, Theme.bevelLight);
      addChild(menuSpacer);

      viewToggle = new TextButton("ToggleView", null, "menubar_icons",
          "Toggle", frame, this, Theme.iconBase);
      viewToggle.setIconScale(0.6f);
      viewToggle.setBackground(Theme.bevelLight);
      viewToggle.setVisible(true);
      addChild(viewToggle);

      viewSpacer = new TextButton("", null, null, frame, this, false);
      viewSpacer.setPressedColors(Theme.bevelLight, Theme.bevelLight);
      addChild(viewSpacer);

      backButton = new TextButton("Back", null, "menubar_icons", "Back", frame,
          this, Theme.iconBase);
      backButton.setIconScale(.6f);
      backButton.setClickListener(RemoteMidlet.mainScreen);
      backButton.setBackground(Theme.bevelLight);
      backButton.setVisible(true);
      addChild(backButton);

      backSpacer = new TextButton("", null, null, frame, this, false);
      backSpacer.setPressedColors(Theme.bevelLight, Theme.bevelLight);
      addChild(backSpacer);

    }
    // Platform two always reverses, platform one reverses only when it is not the newer variant,
    // and any other platform keeps false.
    if (PlatformFacade.isPlatformTwo()) {
      reversed = true;
    } else if (PlatformFacade.isPlatformOne()) {
      if (PlatformFacade.isPlatformOneNewer())
        reversed = false;
      else
        reversed = true;
    }
  }

  @Override
  public final void layout() {
    int rowHeight;
    // Vertical bar: e.g. width 90 and height 600 give rowHeight 200 and a text scale of 90 / 200 =
    // 0.45.
    if (aspectRatio > 1.0f) {
      if (compact == false && width > 0) {
        rowHeight = height / 3;
        float scale = (float) width / (float) rowHeight;

        if (menuButton != null) {
          menuButton.setTextScale(scale);
          // When reversed, menu goes to the bottom row and back to the top row; otherwise they
          // swap, and the toggle always stays in the middle.
          if (reversed) {
            menuButton.setBounds(posX, posY + height - rowHeight, width,
                rowHeight);
          } else
            menuButton.setBounds(posX, posY, width, rowHeight);
        }
        // A spacer copies its button's bounds, so it must be set after that button; menuButton is
        // non-null whenever menuSpacer is, because both are created together.
        if (menuSpacer != null) {
          menuSpacer.setBounds(menuButton.posX, menuButton.posY,
              menuButton.width, menuButton.height);
        }

        if (viewToggle != null) {
          viewToggle.setTextScale(scale);
          viewToggle.setBounds(posX, posY + rowHeight, width, rowHeight);
        }
        if (viewSpacer != null) {
          viewSpacer.setBounds(viewToggle.posX, viewToggle.posY,
              viewToggle.width, viewToggle.height);
        }
        if (backButton != null) {
          backButton.setTextScale(scale);
          if (reversed)
            backButton.setBounds(posX, posY, width, rowHeight);
          else
            backButton.setBounds(posX, posY + height - rowHeight, width,
                rowHeight);
        }
        if (backSpacer != null) {
          backSpacer.setBounds(backButton.posX, backButton.posY,
              backButton.width, backButton.height);
        }
      }
    } else {
      if (compact == false && height > 0) {
        // Horizontal bar: three columns a third of the width wide, with text scale reset to 1;
        // when reversed, menu is on the left and back on the right.
        rowHeight = width / 3;

        if (menuButton != null) {
          menuButton.setTextScale(1.0f);
          if (reversed)
            menuButton.setBounds(posX, posY, rowHeight, height);
          else
            menuButton
                .setBounds(posX + width - rowHeight, posY, rowHeight, height);
        }
        if (menuSpacer != null) {
          menuSpacer.setBounds(menuButton.posX, menuButton.posY,
              menuButton.width, menuButton.height);
        }
        if (viewToggle != null) {
          viewToggle.setTextScale(1.0f);
          viewToggle.setBounds(posX + rowHeight, posY, rowHeight, height);
        }
        if (viewSpacer != null) {
          viewSpacer.setBounds(viewToggle.posX, viewToggle.posY,
              viewToggle.width, viewToggle.height);
        }
        if (backButton != null) {
          backButton.setTextScale(1.0f);
          if (reversed)
            backButton.setBounds(posX + width - rowHeight, posY, rowHeight,
                height);
          else
            backButton.setBounds(posX, posY, rowHeight, height);
        }
        if (backSpacer != null) {
          backSpacer.setBounds(backButton.posX, backButton.posY,
              backButton.width, backButton.height);
        }
      }
    }
  }

  // a compact bar collapses to a line along its longer side
  @Override
  public final boolean setBounds(int x, int y, int w, int h) {
     // e.g. (0, 0, 300, 40) becomes 300 x 0 and (0, 0, 40, 300) becomes 0 x 300; when the sides
     // are equal, the width is set to zero.
     if(compact){
    if (w > h)
      h = 0;
    else
      w = 0;
     }
    return super.setBounds(x, y, w, h);
  }

  public final boolean isNotReversed() {
    return !reversed;
  }

}

/*
 * Navigation page of the home cinema screen: a 3×3 pad (OSD, up, back / left, OK, right / EPG,
 * down, info) plus four coloured buttons. layout makes the arrows and OK larger than the four
 * corner buttons. It places the colour buttons as a column on the left in portrait or as a row
 * along the bottom otherwise. Buttons are built once in the constructor; layout only sets sizes,
 * text scales and positions.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class HomeCinemaNaviPage extends MenuPanel
{
	private static Logger log = LoggerFactory.getLogger(HomeCinemaNaviPage.class);
  TextButton[] buttons;
  int[] buttonSizes;
  RemoteMidlet app;
  HomeCinemaPage parent;

  public HomeCinemaNaviPage(RemoteMidlet app, HomeCinemaPage panel)
  {
	  super(panel);
      this.buttons = new TextButton[13];
      this.buttonSizes = new int[this.buttons.length];
      setTitle("Navi");
      this.app = app;
      this.parent = panel;
      this.helpPage = "help_homecinema_navi";

      // Indices matter: 0 to 8 fill the pad row by row and 9 to 12 are the colour buttons, and
      // layout addresses them by these numbers.
      this.buttons[0] = new TextButton("HC.Osd", null, "osd", app, this, false);
      // The four arrow buttons are the only ones built with the last flag set to true.
      this.buttons[1] = new TextButton("HC.Up", null, "up", app, this, true);
      this.buttons[2] = new TextButton("HC.Back", null, "back2", app, this, false);
      this.buttons[3] = new TextButton("HC.Left", null, "left", app, this, true);
      this.buttons[4] = new TextButton("HC.Ok", null, "ok", app, this, false);
      this.buttons[5] = new TextButton("HC.Right", null, "play", app, this, true);
      this.buttons[6] = new TextButton("HC.Epg", null, "epg", app, this, false);
      this.buttons[7] = new TextButton("HC.Down", null, "down", app, this, true);
      this.buttons[8] = new TextButton("HC.Info", null, "icon_i", app, this, false);
      this.buttons[9] = new TextButton("HC.Red", null, "circle", app, this, false, Theme.red);
      this.buttons[10] = new TextButton("HC.Green", null, "circle", app, this, false, Theme.green);
      this.buttons[11] = new TextButton("HC.Yellow", null, "circle", app, this, false, Theme.yellow);
      this.buttons[12] = new TextButton("HC.Blue", null, "circle", app, this, false, Theme.blue);
      for (int n = 0; n < this.buttons.length; ++n)
      {
        this.buttons[n].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
        this.buttons[n].setVisible(true);
        addChild(this.buttons[n]);
      } 
      // Arrow and colour icons are scaled up from spacingRatio, and the corner buttons' icons are
      // scaled down.
      this.buttons[1].setIconScale(this.spacingRatio * 1.2f);
      this.buttons[3].setIconScale(this.spacingRatio * 1.2f);
      this.buttons[5].setIconScale(this.spacingRatio * 1.2f);
      this.buttons[7].setIconScale(this.spacingRatio * 1.2f);
      this.buttons[4].setIconScale(this.spacingRatio);
      this.buttons[0].setIconScale(this.spacingRatio * 0.65f);
      this.buttons[2].setIconScale(this.spacingRatio * 0.9f);
      this.buttons[8].setIconScale(this.spacingRatio * 1.1f);
      this.buttons[6].setIconScale(this.spacingRatio * 0.65f);
      
      this.buttons[9].setIconScale(this.spacingRatio * 1.5f);
      this.buttons[10].setIconScale(this.spacingRatio * 1.5f);
      this.buttons[11].setIconScale(this.spacingRatio * 1.5f);
      this.buttons[12].setIconScale(this.spacingRatio * 1.5f);
  }

  @Override
  public final void layout()
  {
    int n = 0;
    int n2 = 0;

    for (int i = 0; i < this.buttons.length; ++i) {
      this.buttons[i].setInset(this.margin);
    }

    // n: size of the colour buttons row, n2: size of the navigation buttons
    if (this.aspectRatio >= 1.25f) {
      n = this.quarterWidth;
      n2 = this.itemWidth;
    }
    else if (this.aspectRatio >= 1.0f) {
      n = this.quarterWidth;
      n2 = this.quarterWidth;
    }
    else if (this.aspectRatio > 0.888f)
    {
      n = this.thirdWidth;
      n2 = this.thirdWidth;
    }
    else
    {
      // Portrait sizes: n3 is each of three pad row heights and n4 the column width (4/3 of n3
      // when four such widths fit, else n3). n5 is the two-thirds height of the corner buttons,
      // and n6 is a quarter of the height for each square colour button.
      int n3 = Math.min(this.height / 3, this.width / 4);

      int n4 = (n3 * 4 / 3) * 4 < this.width ? n3 * 4 / 3 : n3;

      int n5 = n3 * 2 / 3;

      int n6 = this.height / 4;

      this.buttonSizes[1] = n3;
      this.buttonSizes[3] = n3;
      this.buttonSizes[4] = n3;
      this.buttonSizes[5] = n3;
      this.buttonSizes[7] = n3;
      this.buttonSizes[0] = n5;
      this.buttonSizes[2] = n5;
      this.buttonSizes[6] = n5;
      this.buttonSizes[8] = n5;

      // The shorter corner buttons get zoomLimit as text scale here and minScale in the landscape
      // path.
      this.buttons[0].setTextScale(this.zoomLimit);
      this.buttons[2].setTextScale(this.zoomLimit);
      this.buttons[6].setTextScale(this.zoomLimit);
      this.buttons[8].setTextScale(this.zoomLimit);

      this.buttonSizes[9] = n6;
      this.buttonSizes[10] = n6;
      this.buttonSizes[11] = n6;
      this.buttonSizes[12] = n6;

      for (int i = 0; i < 9; ++i) {
        if (this.buttons[i] != null)
          this.buttons[i].setSize(n4, this.buttonSizes[i]);
      }
      for (int i = 9; i < this.buttons.length; ++i) {
        this.buttons[i].setSize(n6, n6);
      }
      int ypos = this.posY;
      int xpos = this.posX;

      // The colour buttons stack down the left edge as n6 squares, four of them spanning the
      // height.
      this.buttons[9].setPosition(xpos, ypos);
      this.buttons[10].setPosition(xpos, ypos + n6);
      this.buttons[11].setPosition(xpos, ypos + n6 * 2);
      this.buttons[12].setPosition(xpos, ypos + n6 * 3);

      ypos = this.posY + (this.height - n3 * 3) / 2;
      // The pad is centred horizontally in the space right of the colour column and vertically on
      // its three n3 rows.
      xpos = this.posX + n6 + (this.width - n4 * 3 - n6) / 2;

      this.buttons[0].setPosition(xpos, ypos);
      this.buttons[1].setPosition(xpos + n4, ypos);

      this.buttons[2].setPosition(xpos + n4 * 2, ypos);

      ypos += this.buttonSizes[1];

      this.buttons[3].setPosition(xpos, ypos);

      this.buttons[4].setPosition(xpos + n4, ypos);

      this.buttons[5].setPosition(xpos + n4 * 2, ypos);

      ypos += this.buttonSizes[4];

      // The bottom corners are pushed down by the height difference so their lower edges line up
      // with the down button. For example, n3 90 and n5 60 shift them 30 px; the top corners stay
      // on the row top.
      this.buttons[6].setPosition(xpos, ypos + this.buttonSizes[7] - this.buttonSizes[6]);

      this.buttons[7].setPosition(xpos + n4, ypos);

      this.buttons[8].setPosition(xpos + n4 * 2, ypos + this.buttonSizes[7] - this.buttonSizes[8]);

      return;
    }
    // Landscape: pad buttons are itemWidth wide, with the arrows and OK n2 tall and the corners
    // halfItemWidth tall.
    this.buttonSizes[1] = n2;
    this.buttonSizes[3] = n2;
    this.buttonSizes[4] = n2;
    this.buttonSizes[5] = n2;
    this.buttonSizes[7] = n2;
    this.buttonSizes[0] = this.halfItemWidth;
    this.buttonSizes[2] = this.halfItemWidth;
    this.buttonSizes[6] = this.halfItemWidth;
    this.buttonSizes[8] = this.halfItemWidth;

    this.buttons[0].setTextScale(this.minScale);
    this.buttons[2].setTextScale(this.minScale);
    this.buttons[6].setTextScale(this.minScale);
    this.buttons[8].setTextScale(this.minScale);

    this.buttonSizes[9] = n;
    this.buttonSizes[10] = n;
    this.buttonSizes[11] = n;
    this.buttonSizes[12] = n;

    for (int i = 0; i < 9; ++i) {
      this.buttons[i].setSize(this.itemWidth, this.buttonSizes[i]);
    }
    for (int i = 9; i < this.buttons.length; ++i) {
      // Colour buttons are columnGap wide and n tall, laid side by side.
      this.buttons[i].setSize(this.columnGap, this.buttonSizes[i]);
    }
    // n becomes the combined height of the colour row, three pad rows and a margin. The pad is
    // centred as if that whole block were stacked, while the colour row itself is pinned to the
    // bottom below.
    n = n + n2 * 3 + this.margin;

    int ypos = this.posY + (this.height - n) / 2;
    int xpos = this.posX + this.margin;

    this.buttons[0].setPosition(xpos, ypos);
    this.buttons[1].setPosition(xpos + this.itemWidth, ypos);

    this.buttons[2].setPosition(xpos + this.itemWidth * 2, ypos);

    ypos += this.buttonSizes[1];

    this.buttons[3].setPosition(xpos, ypos);

    this.buttons[4].setPosition(xpos + this.itemWidth, ypos);

    this.buttons[5].setPosition(xpos + this.itemWidth * 2, ypos);

    ypos += this.buttonSizes[4];

    // As in portrait, the lower corner buttons are bottom-aligned with the down button.
    this.buttons[6].setPosition(xpos, ypos + this.buttonSizes[7] - this.buttonSizes[6]);

    this.buttons[7].setPosition(xpos + this.itemWidth, ypos);

    this.buttons[8].setPosition(xpos + this.itemWidth * 2, ypos + this.buttonSizes[7] - this.buttonSizes[8]);

    // The colour row sits one margin above the bottom edge, each button one columnGap right of the
    // previous one.
    ypos = this.posY + this.height - this.buttonSizes[9] - this.margin;

    this.buttons[9].setPosition(xpos, ypos);

    this.buttons[10].setPosition(xpos + this.columnGap, ypos);

    this.buttons[11].setPosition(xpos + this.columnGap * 2, ypos);

    this.buttons[12].setPosition(xpos + this.columnGap * 3, ypos);
  }
}

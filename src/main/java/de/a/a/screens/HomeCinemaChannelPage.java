/*
 * Channel page of the home cinema screen: a message display, a channel slider and six command
 * buttons. The constructor builds all children once, and layout only resizes and repositions them.
 * It picks a four-column portrait grid or a three-column landscape grid from aspectRatio and the
 * widths inherited from MenuPanel. The two getters expose the display and the slider.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class HomeCinemaChannelPage extends MenuPanel
{
	private static Logger log = LoggerFactory.getLogger(HomeCinemaChannelPage.class);
  TextButton[] buttons;
  int[] buttonSizes;
  RemoteMidlet app;
  HomeCinemaPage parent;
  MessageLabel display;
  VolumeSlider channelPad;

  public HomeCinemaChannelPage(RemoteMidlet app, HomeCinemaPage panel)
  {
	super(panel);
	this.buttons = new TextButton[6];
    this.buttonSizes = new int[this.buttons.length];

    setTitle("Channel"); 
    this.app = app;
    this.parent = panel;
    this.helpPage = "help_homecinema_channel";

    this.display = new MessageLabel(this, 3);
    this.display.animated = true;
    this.display.setVisible(true);
    addChild(this.display);

    this.channelPad = new VolumeSlider(this, panel, false);
    this.channelPad.setVisible(true);
    addChild(this.channelPad);

    this.buttons[4] = new TextButton("HC.ProgUp", null, "up", app, this, false);
    this.buttons[5] = new TextButton("HC.ProgDown", null, "down", app, this, false);
    this.buttons[1] = new TextButton("HC.fwdAr", null, "ar", app, this, false);
    this.buttons[2] = new TextButton("HC.Full", null, "fullscreen", app, this, false);
    this.buttons[0] = new TextButton("HC.Mode", null, "mode2", app, this, false); 
    this.buttons[3] = new TextButton("HC.Info", null, "icon_i", app, this, false);  
    
    // The loop touches every slot, so it must run after all six buttons are assigned above; the
    // per-button scales that follow then replace the common scale.
    for (int n = 0; n < this.buttons.length; ++n)
    {
      this.buttons[n].setIconScale(this.spacingRatio);
      this.buttons[n].setInset(this.margin);
      this.buttons[n].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
      this.buttons[n].setVisible(true);
      addChild(this.buttons[n]);
    }
    this.buttons[4].setIconScale(this.spacingRatio *1.2f);
    this.buttons[5].setIconScale(this.spacingRatio * 1.2f);
    this.buttons[3].setIconScale(this.spacingRatio * 1.2f);
    this.buttons[0].setIconScale(this.spacingRatio * 0.55f);
    this.buttons[1].setIconScale(this.spacingRatio * 0.9f);
    this.buttons[2].setIconScale(this.spacingRatio * 0.9f);
  }

  @Override
  public final void layout()
  {
    int n = 0;
    for (int i = 0; i < this.buttons.length; ++i) {
      // Insets are reapplied from the current margin on every layout pass.
      this.buttons[i].setInset(this.margin);
    }
    this.channelPad.setPadding(this.margin);
    // Row height n is itemWidth for aspect ratio 1.25 and up, quarterWidth from 1.0 and thirdWidth
    // above 0.916; anything narrower takes the portrait grid below.
    if (this.aspectRatio >= 1.25f) 
    {
      n = this.itemWidth;
    }
    else if (this.aspectRatio >= 1.0f) 
    {
      n = this.quarterWidth;
    }
    else if (this.aspectRatio > 0.916f) 
    {
      n = this.thirdWidth;
    }
    else
    {
      // n3 is the row height, so that three rows fit the height and four columns fit the width; n4
      // widens the columns to 4/3 of that when four still fit. For example, width 400 and height
      // 900 give n3 100 and 133 per column, but 4×133 exceeds 400, so n4 stays 100.
      int n3 = Math.min(this.height / 3, this.width / 4);
      int n4 = (n3 * 4 / 3) * 4 < this.width ? n3 * 4 / 3 : n3;

      this.display.setSize(this.width, n3);

      for (int n5 = 0; n5 < this.buttonSizes.length; ++n5)
      {
        this.buttonSizes[n5] = n3;
      }

      this.channelPad.setSize(n4, n3 * 2);

      for (int n6 = 0; n6 < this.buttons.length; ++n6)
      {
        if (this.buttons[n6] != null)
        {
          this.buttons[n6].setSize(n4, n3);
        }
      }

      this.display.setSize(n4 * 4, n3);

      // The three rows and four columns are centred in the panel.
      int n7 = this.posY + (this.height - n3 * 3) / 2;
      int n8 = this.posX + (this.width - n4 * 4) / 2;

      this.display.setPosition(n8, n7);

      n7 += n3;

      // The channel pad is two rows tall and fills column 0 of rows 1 and 2, with the buttons in
      // columns 1 to 3 beside it.
      this.channelPad.setPosition(n8, n7);

      this.buttons[1].setPosition(n8 + n4, n7);

      this.buttons[0].setPosition(n8 + n4 * 2, n7);

      this.buttons[4].setPosition(n8 + n4 * 3, n7);

      n7 += n3;

      this.buttons[2].setPosition(n8 + n4, n7);
      this.buttons[3].setPosition(n8 + n4 * 2, n7);
      this.buttons[5].setPosition(n8 + n4 * 3, n7);
      return;
    }

    this.display.setSize(this.width, this.quarterWidth);

    for (int i = 0; i < this.buttonSizes.length; ++i)
    {
      this.buttonSizes[i] = n;
    }

    // Landscape: the pad spans all three button rows in the first column, and the buttons form two
    // columns of three to its right.
    this.channelPad.setSize(this.itemWidth, n * 3);

    for (int i = 0; i < this.buttons.length; ++i)
    {
      this.buttons[i].setSize(this.itemWidth, this.buttonSizes[i]);
    }

    // The display takes whatever height the three rows and one margin leave.
    this.display.setSize(this.width, this.height - n * 3 - this.margin);

    int height = this.posY + (this.height - this.display.height - n * 3) / 2 - this.margin;
    int x = this.posX + this.margin;

    this.display.setPosition(x, height);

    int y = height + this.display.height;

    this.channelPad.setPosition(x, y);

    this.buttons[0].setPosition(x + this.itemWidth, y);

    this.buttons[4].setPosition(x + this.itemWidth * 2, y);

    // Rows advance by the actual button heights, which all equal n here.
    y += this.buttons[4].height;

    this.buttons[1].setPosition(x + this.itemWidth, y);
    this.buttons[3].setPosition(x + this.itemWidth * 2, y);

    y += this.buttons[3].height;

    this.buttons[2].setPosition(x + this.itemWidth, y);
    this.buttons[5].setPosition(x + this.itemWidth * 2, y);
  }

  public final MessageLabel getDisplay()
  {
	  return this.display;
  }
  
  public final VolumeSlider getChannelPad()
  { 
	  return this.channelPad;
  }


}

/*
 * Lays out an 18-button teletext-style keypad that sends "HC." commands: TXT, minus, plus, 100,
 * the digits 0–9 and four colour buttons. layout picks a button size k and row height from
 * aspectRatio. Narrow ratios (at most 1.111) get a centred 4x4 grid sized from the panel and then
 * return early. Wider ratios use the inherited widths: a control row, three digit rows, a zero row
 * and an optional colour row, centred vertically.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.TextRenderer;

public class HomeCinemaTextPanel
   extends MenuPanel
{

   RemoteMidlet app;
   HomeCinemaPage page;
   /**
    * Fixed indices: 0 TXT, 1 minus, 2 plus, 3 "100", 4–12 digits 1–9, 13 digit 0, and 14–17 red,
    * green, yellow and blue. layout relies on these positions.
    */
   TextButton[] buttons;
   /**
    * Row heights used by the wide layout. Every entry is set to k.
    */
   int[] buttonSizes;
   private static Logger log;

   public HomeCinemaTextPanel(RemoteMidlet midlet, HomeCinemaPage homecinemapage)
   {
      super(homecinemapage);
      buttons = new TextButton[18];
      buttonSizes = new int[buttons.length];
      setTitle("Text");
      app = midlet;
      page = homecinemapage;
      helpPage = "help_homecinema_text";
      buttons[0] = new TextButton("HC.Text", "TXT", null, midlet, this, false);
      buttons[1] = new TextButton("HC.Down", "-", null, midlet, this, false);
      buttons[2] = new TextButton("HC.Up", "+", null, midlet, this, false);
      buttons[3] = new TextButton("HC.Home", "100", null, midlet, this, false);
      buttons[4] = new TextButton("HC.Num=1", "1", null, midlet, this, false);
      buttons[5] = new TextButton("HC.Num=2", "2", null, midlet, this, false);
      buttons[6] = new TextButton("HC.Num=3", "3", null, midlet, this, false);
      buttons[7] = new TextButton("HC.Num=4", "4", null, midlet, this, false);
      buttons[8] = new TextButton("HC.Num=5", "5", null, midlet, this, false);
      buttons[9] = new TextButton("HC.Num=6", "6", null, midlet, this, false);
      buttons[10] = new TextButton("HC.Num=7", "7", null, midlet, this, false);
      buttons[11] = new TextButton("HC.Num=8", "8", null, midlet, this, false);
      buttons[12] = new TextButton("HC.Num=9", "9", null, midlet, this, false);
      buttons[13] = new TextButton("HC.Num=0", "0", null, midlet, this, false);
      buttons[14] = new TextButton("HC.Red", null, "circle", midlet, this, false, Theme.red);
      buttons[15] = new TextButton("HC.Green", null, "circle", midlet, this, false, Theme.green);
      buttons[16] = new TextButton("HC.Yellow", null, "circle", midlet, this, false, Theme.yellow);
      buttons[17] = new TextButton("HC.Blue", null, "circle", midlet, this, false, Theme.blue);
      // Every button gets the same inset, centred text and icon, visibility and parent. The colour
      // buttons carry an icon instead of a label.
      for (int i = 0; i < buttons.length; i++)
      {
         buttons[i].setInset(margin);
         buttons[i].setAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
         buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
         buttons[i].setVisible(true);
         addChild(buttons[i]);
      }

      // Only the four colour circles are scaled up, by 1.5 times spacingRatio.
      buttons[14].setIconScale(1.5F * spacingRatio);
      buttons[15].setIconScale(1.5F * spacingRatio);
      buttons[16].setIconScale(1.5F * spacingRatio);
      buttons[17].setIconScale(1.5F * spacingRatio);
   }

   @Override
   public final void layout()
   {
      // Applies the current margin as the inset again on every layout.
      for (int i = 0; i < buttons.length; i++)
         buttons[i].setInset(margin);

      int k;
      // Ratios of at least 1.5 use quarterWidth, and ratios above 1.111 use thirdWidth. Both cases
      // continue to the wide layout below. Anything else takes the narrow branch.
      if (aspectRatio >= 1.5F)
      {
         k = quarterWidth;
      } else
      if (aspectRatio > 1.361F)
      {
         k = thirdWidth;
      } else
      if (aspectRatio > 1.111F)
      {
         k = thirdWidth;
      } else
      {
         // narrow screens: 4x4 grid, colour buttons in a column on the left if very narrow
         int j = Math.min(height / 4, width / 4);
         if (aspectRatio < 0.667F)
         {
            buttons[14].setVisible(true);
            buttons[15].setVisible(true);
            buttons[16].setVisible(true);
            buttons[17].setVisible(true);
            // Wider 4:3 buttons are used only if five columns (four grid columns plus the colour
            // column) fit. Example: j=75 gives 100, and 100*5=500 is not under 300, so k stays 75.
            if (j * 4 / 3 * 5 < width)
               k = j * 4 / 3;
            else
               k = j;
        } else
        {
           buttons[14].setVisible(false);
           buttons[15].setVisible(false);
           buttons[16].setVisible(false);
           buttons[17].setVisible(false);
           // Without the colour column only four columns must fit. Example: width 800 and height
           // 400 give j=100 and 133*4=532<800, so k=133.
           if (j * 4 / 3 * 4 < width)
              k = j * 4 / 3;
           else
              k = j;
       }
       // Fonts are sized from the row height: 50% for TXT and 100, 80% for the minus and plus
       // signs, and 65% for the digits below.
       Font font = TextRenderer.getFont(MathUtils.round((float)j * 0.5F), 1);
       Font font1 = TextRenderer.getFont(MathUtils.round((float)j * 0.8F), 1);
       buttons[0].setFont(font);
       buttons[1].setFont(font1);
       buttons[2].setFont(font1);
       buttons[3].setFont(font);
       for (int i1 = 0; i1 < 4; i1++)
           buttons[i1].setSize(k, j);

      Font font2 = TextRenderer.getFont(MathUtils.round((float)j * 0.65F), 1);
      for (int i1 = 4; i1 < 14; i1++)
      {
          buttons[i1].setFont(font2);
          buttons[i1].setSize(k, j);
      }

      for (int i1 = 14; i1 < buttons.length; i1++)
         buttons[i1].setSize(k, j);

      int j1 = posY;
      int k1 = posX;
      int i1;
      if (buttons[14].isVisible())
      {
         buttons[14].setPosition(k1, j1);
         buttons[15].setPosition(k1, j1 + j);
         buttons[16].setPosition(k1, j1 + j * 2);
         buttons[17].setPosition(k1, j1 + j * 3);
         // Leftover width is split equally on both sides. Example: width 800 and k=133 without
         // colours give a grid start of posX+(800-532)/2 = posX+134. With colours, the grid is
         // shifted right by one column.
         i1 = (posX + k) + (width - k * 5) / 2;
      } else
      {
         i1 = posX + (width - k * 4) / 2;
      }
      // Each row puts a control button in column 0 and three digits in columns 1–3.
      buttons[0].setPosition(i1, j1);
      buttons[4].setPosition(i1 + k, j1);
      buttons[5].setPosition(i1 + k * 2, j1);
      buttons[6].setPosition(i1 + k * 3, j1);
      j1 += j;
      buttons[1].setPosition(i1, j1);
      buttons[7].setPosition(i1 + k, j1);
      buttons[8].setPosition(i1 + k * 2, j1);
      buttons[9].setPosition(i1 + k * 3, j1);
      j1 += j;
      buttons[2].setPosition(i1, j1);
      buttons[10].setPosition(i1 + k, j1);
      buttons[11].setPosition(i1 + k * 2, j1);
      buttons[12].setPosition(i1 + k * 3, j1);
      j1 += j;
      buttons[3].setPosition(i1, j1);
      // Digit 0 goes in the third column, under 2, 5 and 8, leaving the second column of the last
      // row empty.
      buttons[13].setPosition(i1 + k * 2, j1);
      // Returns here so the narrow layout skips the wide layout that follows.
      return;
  }
  // In the wide layouts the colour row is shown only above ratio 1.33. Between 1.111 and 1.33 it
  // is hidden.
  if (aspectRatio > 1.33F)
  {
      buttons[14].setVisible(true);
      buttons[15].setVisible(true);
      buttons[16].setVisible(true);
      buttons[17].setVisible(true);
  } else
  {
      buttons[14].setVisible(false);
      buttons[15].setVisible(false);
      buttons[16].setVisible(false);
      buttons[17].setVisible(false);
  }
  buttonSizes[0] = k;
  buttonSizes[1] = k;
  buttonSizes[2] = k;
  buttonSizes[3] = k;
  buttonSizes[4] = k;
  buttonSizes[5] = k;
  buttonSizes[6] = k;
  buttonSizes[7] = k;
  buttonSizes[8] = k;
  buttonSizes[9] = k;
  buttonSizes[10] = k;
  buttonSizes[11] = k;
  buttonSizes[12] = k;
  buttonSizes[13] = k;
  buttonSizes[14] = k;
  buttonSizes[15] = k;
  buttonSizes[16] = k;
  buttonSizes[17] = k;
  // Fonts use the same 50%, 80% and 65% proportions as the narrow layout, here applied to k.
  Font font = TextRenderer.getFont(MathUtils.round((float)buttonSizes[0] * 0.5F), 1);
  Font font3 = TextRenderer.getFont(MathUtils.round((float)buttonSizes[1] * 0.8F), 1);
  buttons[0].setFont(font);
  buttons[1].setFont(font3);
  buttons[2].setFont(font3);
  buttons[3].setFont(font);
  // Control and colour buttons are columnGap wide and digits are itemWidth wide. Every row is k
  // high.
  for (int l = 0; l < 4; l++)
      buttons[l].setSize(columnGap, buttonSizes[l]);

  Font font4 = TextRenderer.getFont(MathUtils.round((float)buttonSizes[4] * 0.65F), 1);
  for (int l = 4; l < 14; l++)
  {
      buttons[l].setFont(font4);
      buttons[l].setSize(itemWidth, buttonSizes[l]);
  }

  for (int l = 14; l < buttons.length; l++)
     buttons[l].setSize(columnGap, buttonSizes[l]);

  // Total height is five rows (control, three digit rows, zero), plus one row of k when the colour
  // row is visible.
  int l = k * 5;
  if (buttons[14].isVisible())
     l += k;
  int i2 = posY;
  // Centres the block vertically, then lifts it by one margin. Example: height 600, k=100 and
  // colours shown give l=600, so rows start at posY-margin.
  int j2 = (i2 + (height - l) / 2) - margin;
  int k2 = posX + margin;
  // The four control buttons share the first row, columnGap apart.
  buttons[0].setPosition(k2, j2);
  buttons[1].setPosition(k2 + columnGap, j2);
  buttons[2].setPosition(k2 + columnGap * 2, j2);
  buttons[3].setPosition(k2 + columnGap * 3, j2);
  j2 += buttonSizes[0];
  // Digits 1–9 fill three rows of three, itemWidth apart.
  buttons[4].setPosition(k2, j2);
  buttons[5].setPosition(k2 + itemWidth, j2);
  buttons[6].setPosition(k2 + itemWidth * 2, j2);
  j2 += buttonSizes[4];
  buttons[7].setPosition(k2, j2);
  buttons[8].setPosition(k2 + itemWidth, j2);
  buttons[9].setPosition(k2 + itemWidth * 2, j2);
  j2 += buttonSizes[7];
  buttons[10].setPosition(k2, j2);
  buttons[11].setPosition(k2 + itemWidth, j2);
  buttons[12].setPosition(k2 + itemWidth * 2, j2);
  j2 += buttonSizes[10];
  // Digit 0 sits in the middle column under 2, 5 and 8.
  buttons[13].setPosition(k2 + itemWidth, j2);
  j2 += buttonSizes[13];
  // Hidden colour buttons are still positioned, in a row below the zero.
  buttons[14].setPosition(k2, j2);
  buttons[15].setPosition(k2 + columnGap, j2);
  buttons[16].setPosition(k2 + columnGap * 2, j2);
  buttons[17].setPosition(k2 + columnGap * 3, j2);
}

   static 
   {
      log = LoggerFactory.getLogger(de.a.a.screens.HomeCinemaTextPanel.class);
   }
   

}

/*
 * Eight-button grid, each button created with an NP.* command name: back and up in the top row,
 * left, ok and right in the middle, and epg, down and info at the bottom. The constructor creates
 * and registers the buttons. layout sizes and places them in three columns, using inherited width
 * presets or, for flat panels, sizes derived from the panel itself.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class NaviPanel extends MenuPanel
{
	private static Logger log = LoggerFactory.getLogger(NaviPanel.class);
	/**
	 * Index order is up, back, left, ok, right, epg, down, info, and layout depends on these
	 * positions.
	 */
	TextButton[] buttons = new TextButton[8];
	/**
	 * Despite the name, layout passes these values as the second setSize argument and steps rows
	 * by them, so they act as button heights.
	 */
	int[] buttonWidths = new int[buttons.length];
	NextPvrTab tab;
	RemoteMidlet midlet;
	
	public NaviPanel(RemoteMidlet midlet, NextPvrTab content) 
	{
		super(content);
		setTitle("Navi");
		this.midlet = midlet;
		tab = content;
		helpPage = "help_nextpvr_navi";
		buttons[0] = new TextButton("NP.Up", null, "up", midlet, this, true);
		buttons[1] = new TextButton("NP.Back", null, "back2", midlet, this, false);
		buttons[2] = new TextButton("NP.Left", null, "left", midlet, this, true);
		buttons[3] = new TextButton("NP.Ok", null, "ok", midlet, this, false);
		buttons[4] = new TextButton("NP.Right", null, "play", midlet, this, true);
		buttons[5] = new TextButton("NP.Epg", null, "epg", midlet, this, false);
		buttons[6] = new TextButton("NP.Down", null, "down", midlet, this, true);
		buttons[7] = new TextButton("NP.Info", null, "icon_i", midlet, this, false);
		
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setInset(margin);
			buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			buttons[i].setVisible(true);
			addChild(buttons[i]);
		}
		
		buttons[0].setIconScale(spacingRatio * 1.2f);
		buttons[2].setIconScale(spacingRatio * 1.2f);
		buttons[4].setIconScale(spacingRatio * 1.2f);
		buttons[6].setIconScale(spacingRatio * 1.2f);
		buttons[3].setIconScale(spacingRatio);
		buttons[1].setIconScale(spacingRatio * .9f);
		buttons[7].setIconScale(spacingRatio * 1.1f);
		buttons[5].setIconScale(spacingRatio * .65f);
	}
	
	@Override
	public final void layout()
	{
		final int buttonSize;
		// aspectRatio is height over width. Above 1 uses itemWidth, above 0.75 quarterWidth, above
		// 0.667 thirdWidth, and anything flatter takes the self-sized branch.
		if (aspectRatio > 1.0f)
			buttonSize = itemWidth;
		else if (aspectRatio > .75f)
			buttonSize = quarterWidth;
		else if (aspectRatio > 0.667)
			buttonSize = thirdWidth;
		else
		{
			// narrow panels: size the grid from the panel itself
			final int buttonHeight = Math.min(height / 3, width / 4);
			int buttonWidth = buttonHeight;
			// widen the buttons when the panel has room for it
			if (buttonHeight * 4 / 3 * 4 < width)
				buttonWidth = buttonHeight * 4 / 3;
			final int smallSize = buttonHeight * 2 / 3;
			buttonWidths[0] = buttonHeight;
			buttonWidths[2] = buttonHeight;
			buttonWidths[3] = buttonHeight;
			buttonWidths[4] = buttonHeight;
			buttonWidths[6] = buttonHeight;
			buttonWidths[1] = smallSize;
			buttonWidths[5] = smallSize;
			buttonWidths[7] = smallSize;
			buttons[1].setTextScale(zoomLimit);
			buttons[5].setTextScale(zoomLimit);
			buttons[7].setTextScale(zoomLimit);
			
			for (int i = 0; i <= 7; i++)
			{
				if (buttons[i] != null)
					buttons[i].setSize(buttonWidth, buttonWidths[i]);
			}
			
			int h = posY + (height - buttonHeight * 3) / 2;
			final int left = posX + (width - buttonWidth * 3) / 2;
			buttons[1].setPosition(left, h);
			buttons[0].setPosition(left + buttonWidth, h);
			
			h += buttonWidths[0];
			buttons[2].setPosition(left, h);
			buttons[3].setPosition(left + buttonWidth, h);
			buttons[4].setPosition(left + buttonWidth * 2, h);
			
			h += buttonWidths[3];
			// Small bottom-row buttons are shifted down by the height difference so their bottom
			// edges line up with the down button; the small back button stays top-aligned.
			buttons[5].setPosition(left, h + buttonWidths[6] - buttonWidths[5]);
			buttons[6].setPosition(left + buttonWidth, h);
			buttons[7].setPosition(left + buttonWidth * 2, h + buttonWidths[6] - buttonWidths[7]);
			return;
		}
		
		// widths aliases buttonWidths, so this branch overwrites the same array as the flat case;
		// column spacing uses itemWidth while vertical centring uses buttonSize.
		int[] widths = buttonWidths;
		widths[0] = buttonSize;
		widths[2] = buttonSize;
		widths[3] = buttonSize;
		widths[4] = buttonSize;
		widths[6] = buttonSize;
		widths[1] = halfItemWidth;
		widths[5] = halfItemWidth;
		widths[7] = halfItemWidth;
		buttons[1].setTextScale(minScale);
		buttons[5].setTextScale(minScale);
		buttons[7].setTextScale(minScale);
		
		// Every button is itemWidth wide here, whatever buttonSize is.
		for (int i = 0; i <= 7; i++)
			buttons[i].setSize(itemWidth, widths[i]);

		int h = posY + (height - buttonSize * 3) / 2;
		final int left = posX + margin;
		buttons[1].setPosition(left, h);
		buttons[0].setPosition(left + itemWidth, h);

		h += widths[0];
		buttons[2].setPosition(left, h);
		buttons[3].setPosition(left + itemWidth, h);
		buttons[4].setPosition(left + itemWidth * 2, h);
		
		h += widths[3];
		buttons[5].setPosition(left, h + widths[6] - widths[5]);
		buttons[6].setPosition(left + itemWidth, h);
		buttons[7].setPosition(left + itemWidth * 2, h + widths[6] - widths[7]);
	}
}

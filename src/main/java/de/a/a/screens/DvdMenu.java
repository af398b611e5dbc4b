/*
 * Menu panel of ten icon buttons for DVD control: menu, four arrows, select, chapter skip, play
 * and pause, with ids built from the given prefix. Pause starts hidden and is placed at play's
 * position, so whichever is visible fills that spot. layout chooses cell sizes from aspectRatio
 * bands. Below the lowest band it draws a compact cross with the chapter and play buttons in a
 * column at the left edge and returns early. Otherwise it places the cross from the left margin,
 * with a bottom row of previous, play or pause, and next. The size fields such as itemWidth come
 * from MenuPanel.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class DvdMenu extends MenuPanel {

	private static Logger log =
		LoggerFactory.getLogger(DvdMenu.class);

	/**
	 * Parallel to items: heights[i] is the height layout gives items[i].
	 */
	TextButton[] items = new TextButton[10];
	int[] heights = new int[items.length];

	RemoteMidlet app;
	BaseTab parent;
	String idPrefix;

	public DvdMenu(RemoteMidlet app, String prefix, BaseTab parent) {
		super(parent);
		this.setTitle("DVD");
		this.app = app;
		this.parent = parent;
		this.idPrefix = prefix;
		this.helpPage = "help_application_dvd";

		items[0] = new TextButton(prefix+".DvdMenu", null, "menu_txt", app, this, false);
		items[1] = new TextButton(prefix+".DvdUp", null, "up", app, this, true);
		items[2] = new TextButton(prefix+".DvdLeft", null, "left", app, this, true);
		items[3] = new TextButton(prefix+".DvdRight", null, "play", app, this, true);
		items[4] = new TextButton(prefix+".DvdDown", null, "down", app, this, true);
		items[5] = new TextButton(prefix+".DvdSelect", null, "ok", app, this, false);
		items[6] = new TextButton(prefix+".nextChapter", null, "next", app, this, true);
		items[7] = new TextButton(prefix+".prevChapter", null, "previous", app, this, false);
		items[8] = new TextButton(prefix+".Play", null, "play", app, this, false);
		items[9] = new TextButton(prefix+".Pause", null, "pause", app, this, false);

		for(int i = 0; i < items.length; i++) {
			items[i].setIconAlignment(TextButton.ALIGN_CENTER,TextButton.VALIGN_CENTER);
			items[i].setVisible(true);
			addChild(items[i]);
		}
		items[9].setVisible(false);

		// The arrows get 1.2 times spacingRatio, pause 0.9 times and the menu button 0.65 times.
		items[1].setIconScale(spacingRatio*1.2F);
		items[2].setIconScale(spacingRatio*1.2F);
		items[3].setIconScale(spacingRatio*1.2F);
		items[4].setIconScale(spacingRatio*1.2F);
		
		items[5].setIconScale(spacingRatio);
		items[6].setIconScale(spacingRatio);
		items[7].setIconScale(spacingRatio);
		items[8].setIconScale(spacingRatio);
		items[9].setIconScale(spacingRatio*0.9F);
		items[0].setIconScale(spacingRatio*0.65F);
	}

	@Override
	public final void layout() {
		int h1,h2;

		for(int i = 0; i < items.length; i++) {
			items[i].setInset(margin);
		}

		// Wider than 1.222: cross cells are itemWidth tall and the bottom row thirdWidth. Above
		// 0.972 the cells are quarterWidth; above 0.888 both are thirdWidth; anything narrower
		// uses the compact branch.
		if(aspectRatio > 1.222F) {
			h1 = itemWidth;
			h2 = thirdWidth;
		} else if (aspectRatio > 0.972F) {
			h1 = quarterWidth;
			h2 = thirdWidth;
		} else if (aspectRatio > 0.888F) {
			h1 = h2 = thirdWidth;
		} else {
			// h1 fits three rows and four columns. h2 widens to h1*4/3 only if four such columns
			// fit: width 600 and height 300 give h1 100 and h2 133, while width 400 and height 360
			// give 100 for both.
			h1 = Math.min(height/3, width/4);
			h2 = (h1*4/3)*4 < width ? h1*4/3 : h1;

			heights[1] = heights[2] = heights[5] = heights[3] = heights[4] =
					heights[6] = heights[7] = heights[8] = heights[9] = h1;
			heights[0] = h1*2/3;

			items[0].setTextScale(zoomLimit);
			for(int i = 0; i < items.length; i++) {
				items[i].setSize(h2, heights[i]);
			}

			// by centers three rows vertically; bx centers four columns and skips the first, whose
			// buttons sit at posX instead.
			int by = posY + (height-3*h1)/2;
			int bx = posX + (width-4*h2)/2 + h2;

			items[0].setPosition(bx, by);
			items[7].setPosition(posX, by);
			items[1].setPosition(bx+h2,by);

			// Rows advance by the height items[1] actually got from setSize, which is h1.
			int hY = by + items[1].getHeight();
			items[2].setPosition(bx, hY);
			items[8].setPosition(posX, hY);
			items[9].setPosition(posX, hY);

			items[5].setPosition(bx+h2, hY);
			items[3].setPosition(bx+h2*2, hY);

			hY += items[5].getHeight();
			items[4].setPosition(bx+h2, hY);
			items[6].setPosition(posX, hY);

			return;
		}
		// Cross buttons are h1 tall, the bottom row h2 and the menu button halfItemWidth; all are
		// itemWidth wide.
		heights[1] = heights[2] = heights[5] = heights[3] = heights[4] =
			h1;
		heights[6] = heights[7] = heights[8] = heights[9] = h2;
		heights[0] = halfItemWidth;

		items[0].setTextScale(minScale);
		for(int i = 0; i < items.length; i++) {
			items[i].setSize(itemWidth, heights[i]);
		}

		// The start centers three rows of heights[5] plus the bottom row and margin.
		int by = posY + (height - heights[8] - heights[5]*3 - margin)/2;
		int bx = posX + margin;

		items[0].setPosition(bx, by);
		items[1].setPosition(bx+itemWidth,by);

		by += heights[1];
		items[2].setPosition(bx, by);
		items[5].setPosition(bx+itemWidth, by);
		items[3].setPosition(bx+itemWidth*2, by);

		by += heights[5];
		items[4].setPosition(bx+itemWidth, by);

		by = posY + height - heights[8] - margin;
		items[7].setPosition(bx, by);
		items[8].setPosition(bx+itemWidth, by);
		items[9].setPosition(bx+itemWidth, by);
		items[6].setPosition(bx+itemWidth*2, by);
	}
}

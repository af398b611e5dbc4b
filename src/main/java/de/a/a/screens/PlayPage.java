/*
 * Playback remote page for a media prefix, holding nine TextButtons whose ids are the prefix plus
 * a verb and a VolumeSlider used as a play bar. layout chooses one of four arrangements from
 * aspectRatio. The three wider ones place the buttons in a 3x3 grid from the left margin, with the
 * bar as a full-width row anchored to the bottom. The narrowest one puts the bar in a tall column
 * on the left and the grid beside it. Button heights come from itemWidth, quarterWidth or
 * thirdWidth depending on the branch.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class PlayPage extends MenuPanel {

	private static Logger LOG = LoggerFactory
			.getLogger(PlayPage.class);

	/**
	 * Index order is not screen order: the grid rows are 3, 0, 2, then 4, 1, 6, then 7, 5, 8.
	 */
	TextButton[] buttons = new TextButton[9];
	int[] buttonHeights = new int[buttons.length];
	int rowHeight;
	RemoteMidlet frame;
	VolumeSlider playbar;
	/**
	 * Every button id starts with this prefix, e.g. prefix X gives "X.Play".
	 */
	String mediaName;
	BaseTab parent = null;


	public PlayPage(RemoteMidlet frame, String mediaName, BaseTab parent) {
		super(parent);
		setTitle("Play");

		this.frame = frame;
		this.parent = parent;
		this.mediaName = mediaName;
		helpPage = "help_mediacenter_play";

		buttons[0] = new TextButton(mediaName+".Play", null, "play", frame, this, false);
		buttons[1] = new TextButton(mediaName+".Pause", null, "pause", frame, this, false);
		buttons[2] = new TextButton(mediaName+".Next", null, "next", frame, this, false);
		buttons[3] = new TextButton(mediaName+".Prev", null, "previous", frame, this, false);
		buttons[4] = new TextButton(mediaName+".Rewind", null, "rewind", frame, this, false);
		buttons[5] = new TextButton(mediaName+".Stop", null, "stop", frame, this, false);
		buttons[6] = new TextButton(mediaName+".Forward", null, "forward", frame, this, false);
		buttons[7] = new TextButton(mediaName+".full", null, "fullscreen", frame, this, false);
		buttons[8] = new TextButton(mediaName+".details", null, "icon_i", frame, this, false);

		for(int i = 0; i < buttons.length; i++){
			buttons[i].setIconScale(spacingRatio);
			buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			buttons[i].setVisible(true);
			addChild(buttons[i]);
		}

		// The details, stop, pause and fullscreen icons are rescaled relative to the base
		// spacingRatio set in the loop.
		buttons[8].setIconScale(spacingRatio * 1.2f);
		buttons[5].setIconScale(spacingRatio * 0.9f);
		buttons[1].setIconScale(spacingRatio * 0.9f);
		buttons[7].setIconScale(spacingRatio * 1.1f);

		playbar = new VolumeSlider(this, parent, false);
		playbar.setVisible(true);
		addChild(playbar);

	}

	@Override
	public final void layout() {
	
		for(int i = 0; i < buttons.length; i++){
			buttons[i].setInset(margin);
		}
		playbar.setPadding(margin);

		// Above 1.222 the buttons are itemWidth squares, and the bar spans the width minus both
		// margins and is thirdWidth tall.
		if(aspectRatio > 1.222){
			for(int i = 0; i < buttons.length; i++)
				buttonHeights[i] = itemWidth;
			rowHeight = thirdWidth;
			for(int i = 0; i < buttons.length; i++){
				if(buttons[i] != null)
					buttons[i].setSize(itemWidth, buttonHeights[i]);
			}
			playbar.setSize(width - margin * 2, rowHeight);

			int top, y, x;
			top = posY;
			// The grid is centred in the height left after the bar and one margin, e.g. height
			// 800, buttons 200, rowHeight 150 and margin 10 give y = posY + (800 - 600 - 150 - 10)
			// / 2 = posY + 20.
			y = top + (height - (buttonHeights[0]*3) - rowHeight - margin)/2;
			x = posX + margin;
			buttons[3].setPosition(x, y);
			buttons[0].setPosition(x + itemWidth, y);
			buttons[2].setPosition(x + itemWidth*2, y);
			y = y + buttons[0].height;
			buttons[4].setPosition(x, y);
			buttons[1].setPosition(x + itemWidth, y);
			buttons[6].setPosition(x + itemWidth*2, y);
			y = y + buttons[1].height;
			buttons[7].setPosition(x, y);
			buttons[5].setPosition(x + itemWidth, y);
			buttons[8].setPosition(x + itemWidth*2, y);
			// The bar is anchored to the bottom margin on its own instead of being stacked under
			// the grid.
			y = top + height - rowHeight - margin;
			playbar.setPosition(x, y);
		}else if (aspectRatio > 1.055) {
			for(int i = 0; i < buttons.length; i++)
				buttonHeights[i] = quarterWidth;
			rowHeight = thirdWidth;
			for(int i = 0; i < buttons.length; i++){
				if(buttons[i] != null)
					buttons[i].setSize(itemWidth, buttonHeights[i]);
			}
			playbar.setSize(width - margin * 2, rowHeight);

			int top, y, x;
			top = posY;
			y = top + (height - (buttonHeights[0]*3) - rowHeight - margin)/2;
			x = posX + margin;
			buttons[3].setPosition(x, y);
			buttons[0].setPosition(x + itemWidth, y);
			buttons[2].setPosition(x + itemWidth*2, y);
			y = y + buttons[0].height;
			buttons[4].setPosition(x, y);
			buttons[1].setPosition(x + itemWidth, y);
			buttons[6].setPosition(x + itemWidth*2, y);
			y = y + buttons[1].height;
			buttons[7].setPosition(x, y);
			buttons[5].setPosition(x + itemWidth, y);
			buttons[8].setPosition(x + itemWidth*2, y);
			y = top + height - rowHeight - margin;
			playbar.setPosition(x, y);
		} else if (aspectRatio >= 1) {
			for(int i = 0; i < buttons.length; i++)
				buttonHeights[i] = thirdWidth;
			rowHeight = thirdWidth;
			for(int i = 0; i < buttons.length; i++){
				if(buttons[i] != null)
					buttons[i].setSize(itemWidth, buttonHeights[i]);
			}
			playbar.setSize(width - margin * 2, rowHeight);

			int top, y, x;
			top = posY;
			y = top + (height - (buttonHeights[0]*3) - rowHeight - margin)/2;
			x = posX + margin;
			buttons[3].setPosition(x, y);
			buttons[0].setPosition(x + itemWidth, y);
			buttons[2].setPosition(x + itemWidth*2, y);
			y = y + buttons[0].height;
			buttons[4].setPosition(x, y);
			buttons[1].setPosition(x + itemWidth, y);
			buttons[6].setPosition(x + itemWidth*2, y);
			y = y + buttons[1].height;
			buttons[7].setPosition(x, y);
			buttons[5].setPosition(x + itemWidth, y);
			buttons[8].setPosition(x + itemWidth*2, y);
			y = top + height - rowHeight - margin;
			playbar.setPosition(x, y);

		}else{
			// narrow layout: play bar on the left, 3x3 button grid beside it
			int minDim = height/3;
			// minDim is the smaller of a third of the height and a quarter of the width, so three
			// rows and four columns (bar plus three buttons) fit; buttons are 4/3 as wide only if
			// four such columns fit, otherwise square.
			if(minDim > width/4)
				minDim = width/4;
			int w = minDim * 4/3;
			if(w * 4 < width){
				w = minDim * 4/3;
			}else{
				w = minDim;
			}
			int h = minDim;
			for(int i = 0; i < buttons.length; i++){
				if(buttons[i] != null){
					buttons[i].setSize(w, h);
				}
			}
			playbar.setSize(w, h*3);
			int top, left;
			top = posY + (height - h*3)/2;
			left = posX;
			playbar.setPosition(left, top);
			// The grid starts one column right of the bar plus half the spare width, e.g. width
			// 480 and w 100 give left = posX + 100 + 40, while the bar itself stays at posX.
			left = posX + w + ((width - w*4)/2);
			buttons[3].setPosition(left, top);
			buttons[0].setPosition(left + w, top);
			buttons[2].setPosition(left + w*2, top);
			top = top + h;
			buttons[4].setPosition(left, top);
			buttons[1].setPosition(left + w, top);
			buttons[6].setPosition(left + w*2, top);
			top = top + h;
			buttons[7].setPosition(left, top);
			buttons[5].setPosition(left + w, top);
			buttons[8].setPosition(left + w*2, top);
		}

	}

	public final VolumeSlider getPlayBar() {
		return playbar;
	}


}

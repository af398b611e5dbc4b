/*
 * Live TV remote page holding six TextButtons with MC command ids and a VolumeSlider, arranged by
 * layout. layout chooses one of four arrangements from aspectRatio. Each one puts the slider on
 * the left as a column three buttons tall and the buttons to its right in two columns of three
 * rows. Button sizes come from the MenuPanel metrics itemWidth, quarterWidth and thirdWidth,
 * except in the narrowest case, where they are derived from the page's own width and height.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class LiveTvPage extends MenuPanel {

	private static Logger LOG = LoggerFactory
			.getLogger(LiveTvPage.class);

	/**
	 * Array index does not follow screen order: layout puts indices 0 and 1 in the top row, 3 and
	 * 5 in the middle row, and 4 and 2 in the bottom row.
	 */
	TextButton[] buttons = new TextButton[6];
	/**
	 * layout refills this in each branch, giving every entry the same value.
	 */
	int[] buttonHeights = new int[buttons.length];
	RemoteMidlet frame;
	MediaCenterScreen parent;
	VolumeSlider controls;

	public LiveTvPage(RemoteMidlet frame, MediaCenterScreen parent) {
		super(parent);
		setTitle("Live TV");
		this.frame = frame;
		this.parent = parent;
		helpPage = "help_mediacenter_tv";

		buttons[0] = new TextButton("MC.showTV", null, "tv", frame, this, false);
		buttons[1] = new TextButton("MC.PrgUp", null, "up", frame, this, false);
		buttons[3] = new TextButton("MC.Guide", null, "epg", frame, this, false);
		buttons[2] = new TextButton("MC.PrgDown", null, "down", frame, this, false);
		buttons[5] = new TextButton("MC.details", null, "icon_i", frame, this, false);
		buttons[4] = new TextButton("MC.Record", null, "circle", frame, this, false, Theme.red);

		// Every button gets the base icon scale and a centred icon; three are then rescaled
		// relative to that base.
		for(int i = 0; i < buttons.length; i++){
			buttons[i].setIconScale(spacingRatio);
			buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			buttons[i].setVisible(true);
			addChild(buttons[i]);
		}

		// The show-TV and guide icons shrink to 80 percent of spacingRatio, and the details icon
		// grows to 120 percent.
		buttons[0].setIconScale(spacingRatio * .8f);
		buttons[3].setIconScale(spacingRatio * .8f);
		buttons[5].setIconScale(spacingRatio * 1.2f);

		controls = new VolumeSlider(this, parent, false);
		controls.setPadding(margin);
		controls.setVisible(true);
		addChild(controls);
	}

	@Override
	public final void layout() {
		for(int i = 0; i < buttons.length; i++){
			buttons[i].setInset(margin);
		}

		// At aspect ratio 1.0 or wider the buttons are itemWidth squares and the block is centred
		// vertically, e.g. height 600 and itemWidth 150 give y = posY + (600 - 450) / 2 = posY +
		// 75.
		if(aspectRatio >= 1.0f){
			for(int i = 0; i < buttonHeights.length; i++)
				buttonHeights[i] = itemWidth;
			controls.setSize(itemWidth, itemWidth * 3);
			for(int i = 0; i < buttons.length; i++){
				buttons[i].setSize(itemWidth, buttonHeights[i]);
			}

			int top, y, x;
			top = posY;
			y = top + (height - (buttonHeights[0]*3))/2;
			x = posX + margin;
			controls.setPosition(x, y);
			buttons[0].setPosition(x + itemWidth, y);
			buttons[1].setPosition(x + itemWidth*2, y);
			y = y + buttons[0].height;
			buttons[3].setPosition(x + itemWidth, y);
			buttons[5].setPosition(x + itemWidth*2, y);
			y = y + buttons[3].height;
			buttons[4].setPosition(x + itemWidth, y);
			buttons[2].setPosition(x + itemWidth*2, y);
		}else if(aspectRatio >= 0.75f){
			for(int i = 0; i < buttons.length; i++)
				buttonHeights[i] = quarterWidth;
			controls.setSize(itemWidth, buttonHeights[0]*3);
			for(int i = 0; i < buttons.length; i++){
				buttons[i].setSize(itemWidth, buttonHeights[i]);
			}

			int top, y, x;
			top = posY;
			y = top + (height - (buttonHeights[0]*3))/2;
			x = posX + margin;
			controls.setPosition(x, y);
			buttons[0].setPosition(x + itemWidth, y);
			buttons[1].setPosition(x + itemWidth*2, y);
			y = y + buttons[0].height;
			buttons[3].setPosition(x + itemWidth, y);
			buttons[5].setPosition(x + itemWidth*2, y);
			y = y + buttons[3].height;
			buttons[4].setPosition(x + itemWidth, y);
			buttons[2].setPosition(x + itemWidth*2, y);
		}else if(aspectRatio > .666f){
			for(int i = 0; i < buttonHeights.length; i++)
				buttonHeights[i] = thirdWidth;

			controls.setSize(itemWidth, buttonHeights[0]*3);
			for(int i = 0; i < buttons.length; i++){
				buttons[i].setSize(itemWidth, buttonHeights[i]);
			}

			int top, y, x;
			top = posY;
			y = top + (height - (buttonHeights[0]*3))/2;
			x = posX + margin;
			controls.setPosition(x, y);
			buttons[0].setPosition(x + itemWidth, y);
			buttons[1].setPosition(x + itemWidth*2, y);
			y = y + buttons[0].height;
			buttons[3].setPosition(x + itemWidth, y);
			buttons[5].setPosition(x + itemWidth*2, y);
			y = y + buttons[3].height;
			buttons[4].setPosition(x + itemWidth, y);
			buttons[2].setPosition(x + itemWidth*2, y);
		}else{
			// minDim is the smaller of a third of the height and a quarter of the width, e.g. 300
			// wide by 480 high gives min(160, 75) = 75; w becomes 4/3 of minDim only when four
			// such columns fit the width, so here 100 * 4 is not below 300 and w = 75.
			int minDim = height/3;
			if(minDim > width/4)
				minDim = width/4;
			int w = minDim * 4/3;
			if(w * 4 < width){
				w = minDim * 4/3;
			}else{
				w = minDim;
			}
			int h = minDim;
			if ((float) h / w < 0.7f) {
				float limit = zoomLimit;
			} else if ((float) h / w < 0.55f) {
				float scale = minScale;
			}
			for(int i = 0; i < buttons.length; i++){
				if(buttons[i] != null){
					buttons[i].setSize(w, h);
				}
			}
			controls.setSize(w, h*3);
			int y, x;
			y = posY + (height - h*3)/2;
			// Only this branch centres the three-column block horizontally; the other branches
			// start at posX + margin.
			x = posX + (width - w*3)/2;
			controls.setPosition(x, y);
			buttons[0].setPosition(x + w, y);
			buttons[1].setPosition(x + w*2, y);
			y = y + buttons[0].height;
			buttons[3].setPosition(x + w, y);
			buttons[5].setPosition(x + w*2, y);
			y = y + buttons[3].height;
			buttons[4].setPosition(x + w, y);
			buttons[2].setPosition(x + w*2, y);
		}

	}

	public final VolumeSlider getVolumeSlider() {
		return controls;
	}

}

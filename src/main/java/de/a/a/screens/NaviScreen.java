/*
 * Lays out nine remote buttons with MC. ids and a volume slider. For aspect ratios above 0.888 the
 * buttons form a 3 x 3 grid above a full-width slider, with row heights taken from the inherited
 * itemWidth, quarterWidth or thirdWidth. At 0.888 or below, a tall slider sits on the left and the
 * grid sits to its right. In both arrangements the four corner buttons are shorter than the five
 * cross buttons and sit bottom-aligned in the lowest row.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

/**
 * 
 * layout is
 * 
 *    	 start    up    back
 *    	 left     ok   right
 *     	 menu  down  details
 *     |--------------------|
 *     |      volume pad    |
 *     |--------------------|
 *     
 *
 */
public class NaviScreen extends MenuPanel {	
	
	private static Logger log = LoggerFactory.getLogger(NaviScreen.class);
	RemoteMidlet app;
	MediaCenterScreen parent;

	/** 
	 * 0 start   
	 * 1 up      
	 * 2 back    
	 * 3 left    
	 * 4 ok      
	 * 5 play    
	 * 6 menu    
	 * 7 down    
	 * 8 details 
	 **/
	TextButton buttons[] = new TextButton[9];
	
	int buttonHeight;
	
	/**
	 * Height that the grid branches of layout choose for each button, indexed like buttons.
	 */
	int buttonSizes[] = new int[buttons.length];
	
	VolumeSlider pad;
	
	public NaviScreen(RemoteMidlet app, MediaCenterScreen control) {
		super(control);
		setTitle("Navi");
		this.app = app;
		this.parent = control;
		helpPage   = "help_mediacenter_navi"; 
		
		buttons[0] = new TextButton("MC.start",   null, "mediacenter_start"   , app, this, false);
		buttons[1] = new TextButton("MC.Up"     , null, "up"     , app, this, true); 
		buttons[2] = new TextButton("MC.Back"     , null, "back2"   , app, this, false);
		buttons[3] = new TextButton("MC.Left"   , null, "left"   , app, this, true);
		buttons[4] = new TextButton("MC.Ok"        , null, "ok"         , app, this, false);
		buttons[5] = new TextButton("MC.Right"  , null, "play"    , app, this, true);
		buttons[6] = new TextButton("MC.dvdmenu"   , null, "dvd_menu"   , app, this, false);
		buttons[7] = new TextButton("MC.Down"   , null, "down"   , app, this, true);
		buttons[8] = new TextButton("MC.details" , null, "icon_i" , app, this, false);
		
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			buttons[i].setVisible(true);
			addChild(buttons[i]);
		}
		
		// The four cross buttons around OK get the largest icons, OK gets the base scale, and the
		// corner buttons get between 0.9 and 1.1 times the base.
		buttons[1].setIconScale( spacingRatio * 1.2f );
		buttons[3].setIconScale( spacingRatio * 1.2f );
		buttons[5].setIconScale( spacingRatio * 1.2f );
		buttons[7].setIconScale( spacingRatio * 1.2f );

		buttons[4].setIconScale( spacingRatio );
		buttons[0].setIconScale( spacingRatio * 1.1f );
		buttons[2].setIconScale( spacingRatio * 0.9f );
		
		buttons[8].setIconScale( spacingRatio * 1.1f );
		buttons[6].setIconScale( spacingRatio * 1.1f );
		
		pad = new VolumeSlider(this, parent, false);
		pad.setVisible(true);
		addChild(pad);
		
	}

	@Override
	public final void layout() {

		// Insets are reapplied from the inherited margin on every layout.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setInset(margin);
		}
		
		pad.setPadding(margin);
		
		// These thresholds pick the cross-row height: itemWidth above 1.222, quarterWidth above
		// 0.972 and thirdWidth above 0.888, with corner buttons halfItemWidth in all three.
		// Anything lower takes the side-by-side branch, which returns early.
		if   (aspectRatio > 1.222) {
			
			int rowHeight = itemWidth;
			
			buttonSizes[1] = rowHeight;
			buttonSizes[3] = rowHeight;
			buttonSizes[4] = rowHeight;
			buttonSizes[5] = rowHeight;
			buttonSizes[7] = rowHeight;
			buttonSizes[0] = halfItemWidth;
			buttonSizes[2] = halfItemWidth;
			buttonSizes[6] = halfItemWidth;
			buttonSizes[8] = halfItemWidth;
			
		} else if (aspectRatio > 0.972) {
			int rowHeight = quarterWidth; 
			
			buttonSizes[1] = rowHeight;
			buttonSizes[3] = rowHeight;
			buttonSizes[4] = rowHeight;
			buttonSizes[5] = rowHeight;
			buttonSizes[7] = rowHeight;
			buttonSizes[0] = halfItemWidth;
			buttonSizes[2] = halfItemWidth;
			buttonSizes[6] = halfItemWidth;
			buttonSizes[8] = halfItemWidth;
		} else if(aspectRatio > 0.888) {
			int rowHeight = thirdWidth;
			
			buttonSizes[1] = rowHeight;
			buttonSizes[3] = rowHeight;
			buttonSizes[4] = rowHeight;
			buttonSizes[5] = rowHeight;
			buttonSizes[7] = rowHeight;
			buttonSizes[0] = halfItemWidth;
			buttonSizes[2] = halfItemWidth;
			buttonSizes[6] = halfItemWidth;
			buttonSizes[8] = halfItemWidth;
		} else {
			// pad on the left, buttons in a 3 x 3 grid on the right
			int buttonHeight = Math.min(height / 3, width / 4);
			int buttonWidth  = buttonHeight;
			
			if (buttonWidth * 4 / 3 * 4 < width) {
				buttonWidth = buttonWidth * 4 / 3;
			}
			
			// With a row height of 100, the corner buttons are 66 tall.
			int smallButtonHeight = buttonHeight * 2 / 3; 
			
			int buttonY = 0; 
			
			// center the three rows vertically
			int extraPadding = (height - (buttonHeight * 3));
			
			buttonY = buttonY + extraPadding / 2;   
			
			buttons[0].setTextScale(zoomLimit);
			buttons[2].setTextScale(zoomLimit);
			buttons[6].setTextScale(zoomLimit);
			buttons[8].setTextScale(zoomLimit);
			
			buttons[0].setSize( buttonWidth, smallButtonHeight );
			buttons[2].setSize( buttonWidth, smallButtonHeight );
			buttons[6].setSize( buttonWidth, smallButtonHeight );
			buttons[8].setSize( buttonWidth, smallButtonHeight );
			
			
			buttons[1].setSize( buttonWidth, buttonHeight );
			buttons[3].setSize( buttonWidth, buttonHeight );
			buttons[4].setSize( buttonWidth, buttonHeight );
			buttons[5].setSize( buttonWidth, buttonHeight );
			buttons[7].setSize( buttonWidth, buttonHeight );
			pad.setSize( buttonWidth, buttonHeight * 3 );
			
			int padY = posY + buttonY;
			
			int padX = posX + 0;
			pad.setPosition(padX, padY );
			
			// button position
			int row0Y = posY + buttonY;
			
			// The slider stays flush left and the grid is shifted by half the spare width. In the
			// example above, (600 - 532) / 2 = 34, so the grid starts 133 + 34 = 167 pixels from
			// the left.
			int x0 = padX + buttonWidth + (width - buttonWidth * 4) / 2;
			
			buttons[0].setPosition(x0           , row0Y);
			buttons[1].setPosition(x0 + buttonWidth  , row0Y);
			buttons[2].setPosition(x0 + buttonWidth  * 2, row0Y);
			
			int row2Y = row0Y + buttonHeight;
			
			buttons[3].setPosition(x0      , row2Y);
			buttons[4].setPosition(x0 + buttonWidth, row2Y);
			buttons[5].setPosition(x0 + buttonWidth * 2, row2Y);
			
			int row3Y = row2Y + buttonHeight;
			
			buttons[7].setPosition(x0 + buttonWidth, row3Y);
			
			// Corner buttons 6 and 8 move down by the height difference, 100 - 66 = 34, so their
			// bottoms line up with the bottom of the Down button.
			int row5Y = row3Y + (buttonHeight - smallButtonHeight);
			
			buttons[6].setPosition(x0      , row5Y);
			
			buttons[8].setPosition(x0 + buttonWidth * 2, row5Y);
			
			// Skips the grid code below, which serves the three wider ratios.
			return;
		}
			
		
		// The grid arrangements set corner text to minScale, where the side arrangement uses
		// zoomLimit.
		buttons[0].setTextScale(minScale);
		buttons[2].setTextScale(minScale);
		buttons[6].setTextScale(minScale);
		buttons[8].setTextScale(minScale);
		
	
		// Stored in the field and used as the slider height; in the side branch a local
		// buttonHeight shadows this field.
		this.buttonHeight = thirdWidth;
		
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSize( itemWidth, buttonSizes[i] );
		}
	
		pad.setSize( width - margin * 2, this.buttonHeight );
		
		// button 1, 4 and 7 are in a column
		int col0X = posX + margin;
		int col1X = col0X  + itemWidth;
		int col2X = col0X  + itemWidth * 2;
		
		// Centres vertically three rows of cross-button height plus the slider and one margin. All
		// five cross buttons share one height in every grid branch, so buttonSizes[1] and [4]
		// stand for their rows.
		int row0Y = posY + (height  - 3 * buttonSizes[1] - this.buttonHeight - margin) / 2;
		int row1Y = row0Y + buttonSizes[1];
		int row2Y = row1Y + buttonSizes[4];
		
		buttons[0].setPosition( col0X, row0Y );
		buttons[1].setPosition( col1X, row0Y );
		buttons[2].setPosition( col2X, row0Y );
		
		buttons[3].setPosition( col0X, row1Y );
		buttons[4].setPosition( col1X, row1Y );
		buttons[5].setPosition( col2X, row1Y );
		
		// Corner buttons in the top row align to the row's top; those in the bottom row align to
		// the bottom of Down.
		buttons[6].setPosition( col0X, row2Y + buttonSizes[7] - buttonSizes[6]);
		buttons[7].setPosition( col1X, row2Y );
		buttons[8].setPosition( col2X, row2Y + buttonSizes[7] - buttonSizes[8]);
		
		// The slider is pinned one margin above the bottom edge, independent of where the grid
		// rows end.
		int padY = posY + height - pad.getHeight() - margin;
		pad.setPosition(col0X, padY); 
	}
	
	public final VolumeSlider getVolumeSlider() {
		return pad;
	}
	

};

/*
 * Slideshow remote: seven buttons, each bound to a "PP." command string, with an animated message
 * label. layout picks the button height from aspectRatio thresholds and places the buttons in a
 * three-column grid under the label. At ratio 0.833 or below it uses a centred, four-column block
 * instead.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class SlideshowPanel extends MenuPanel {
	private static Logger log = LoggerFactory
	.getLogger(SlideshowPanel.class);

    TextButton[] buttons = new TextButton[7];
    RemoteMidlet app;
    PowerPointPanel parent;

    MessageLabel toolbar;
    
    public SlideshowPanel(RemoteMidlet app, PowerPointPanel parent)
    {
    	super(parent);
    	
    	setTitle("Slideshow");
	
		this.app = app;
		this.parent = parent;

		helpPage = "help_powerpoint_slideshow";

		toolbar = new MessageLabel(this, 2);
		toolbar.animated = true;
		toolbar.setPadding(margin);
		toolbar.setVisible(true);
		this.addChild(toolbar);
	
    	buttons[0] = new TextButton("PP.BlackScreen", null, "screensaver", app, this, false);
    	buttons[1] = new TextButton("PP.HideMouse", null, "pointer", app, this, false);
    	buttons[2] = new TextButton("PP.NextPage", null, "next", app, this, true);
        buttons[3] = new TextButton("PP.PrevPage", null, "previous", app, this, true); 
        buttons[4] = new TextButton("PP.FirstPage", null, "first", app, this, false);
        buttons[5] = new TextButton("PP.LastPage", null, "last", app, this, false);
        buttons[6] = new TextButton("PP.ToggleSlShow", null, "play", app, this, false);
        
        for (int i=0; i<buttons.length; i++)
        {
        	buttons[i].setIconScale(spacingRatio);
        	buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			buttons[i].setVisible(true);
			addChild(buttons[i]);
		}
        
		// Runs after the loop, so these larger scales replace the shared spacingRatio for the
		// first two icons.
		buttons[0].setIconScale(spacingRatio*1.2f);
		buttons[1].setIconScale(spacingRatio*1.1f);
    }
    
	@Override
	public final void layout() {

        for (int i=0; i<buttons.length; i++) {
			buttons[i].setInset(margin);
		}

		int buttonHeight = 0;
		// Above 1.166 buttons are itemWidth tall, above 0.916 quarterWidth, and above 0.833
		// thirdWidth. Anything lower takes the compact branch, which returns early.
		if (aspectRatio > 1.166) {
			buttonHeight = itemWidth;
		}
		else if (aspectRatio > 0.916) {
        	buttonHeight = quarterWidth;
        }
        else if (aspectRatio > 0.833) {
        	buttonHeight = thirdWidth;
        }
        else {
			// buttonDim fits three rows and four columns. For 480x240 it is min(80,120)=80, and
			// 80*4/3=106, four of which fit in 480, so the buttons are 106 wide.
			int buttonDim = Math.min(height/3, width/4);
			int buttonWidth = buttonDim*4/3 * 4 < this.width ? buttonDim*4/3 : buttonDim;

			toolbar.setSize(width, buttonDim);
			for (int i=0; i<buttons.length; i++) {
				if (buttons[i] != null) {
					buttons[i].setSize(buttonWidth, buttonDim);
				}
			}
			
			// Half of the leftover height and width centres the block: the label row plus two
			// button rows, four columns wide.
			int height2 = (height-(buttonDim*3))/2;
			int width2 = (width- (buttonWidth*4))/2;
			
			int curY = posY+height2;
			int curX = posX+width2;
			toolbar.setPosition(posX, curY);

			curY += buttonDim;

			// The first row holds black screen, previous, play and next. The second holds hide
			// mouse, first and last, with the third column empty.
			buttons[0].setPosition(curX, curY);
			buttons[3].setPosition(curX+buttonWidth, curY);
			buttons[6].setPosition(curX+buttonWidth*2, curY);
			buttons[2].setPosition(curX+buttonWidth*3, curY);

			// 4 wide
			curY += buttonDim;
			buttons[1].setPosition(curX, curY);
			buttons[4].setPosition(curX+buttonWidth, curY);
			buttons[5].setPosition(curX+buttonWidth*3, curY);
			return;
        }
		
        {
			for (int i=0; i<buttons.length; i++) {
				if (buttons[i] != null) {
					buttons[i].setSize(itemWidth, buttonHeight);
				}
			}

			// The label takes whatever height is left above three button rows and a margin.
			toolbar.setSize(width, height-buttonHeight*3-margin);

			int curY = posY;
			int curX = posX + margin;
			
			toolbar.setPosition(curX, curY);
			curY += toolbar.height;


			// Grid columns are itemWidth apart. Black screen and hide mouse sit on the outer
			// columns, then previous, play and next, then first and last on the outer columns.
			buttons[0].setPosition(curX, curY);
			buttons[1].setPosition(curX+itemWidth*2, curY);			
			curY += buttons[0].height;

			buttons[3].setPosition(curX, curY);
			buttons[6].setPosition(curX+itemWidth, curY);			
			buttons[2].setPosition(curX+itemWidth*2, curY);	 
			curY += buttons[3].height;


			buttons[4].setPosition(curX, curY);
			buttons[5].setPosition(curX+itemWidth*2, curY);
		}
}

	public final MessageLabel getToolbar() {
		return toolbar;
	}

}

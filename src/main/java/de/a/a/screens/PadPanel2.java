/*
 * Turns gestures on a full-size scaled view into remote mouse-move and slide-change commands and
 * sends them through ConnectionManager.sendEncrypted. The view covers the whole panel, and a
 * message label is laid over its upper half. Only the view is offered as a gesture target.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.valleria.ConnectionManager;
import de.a.a.c.desktop.MouseTab;
import de.bravemex.color.MathUtils;
import java.util.Vector;

public final class PadPanel2 extends MenuPanel implements EventHandler
{
	private static Logger log = LoggerFactory
	.getLogger(MouseTab.class);
	
	private static final int capabilities = FLAG_BIT_10 | FLAG_BIT_2 | FLAG_BIT_3 | FLAG_BIT_17;
    
    RemoteMidlet app;
    PowerPointPanel parent;
    ScaledPanel pageView;
    MessageLabel toolbar;
    
    public PadPanel2(RemoteMidlet app, PowerPointPanel parent)
    {
    	super(parent);
		
		setTitle("Pad");
	
		this.app = app;
		this.parent = parent;

		setFlag(1, false);
		
		helpPage = "help_powerpoint_pad";

		pageView = new ScaledPanel(this, this);
		// Maps screen pixels back to 360 base units; if scale(360) returns 720, the factor is 0.5.
		pageView.setScale(360.0f/MainScreen.scale(360));
		pageView.setVisible(true);
		addChild(pageView);

		toolbar = new MessageLabel(this, 2);
		toolbar.animated = true;
		toolbar.setEndColor(Theme.selectedEdge);
		toolbar.setStartColor(Theme.highlight);
		toolbar.setVerticalAlign(3);
		toolbar.setVisible(true);
		addChild(toolbar);
    }

	@Override
	public final void layout() {

		// Padding is 3% of the short side; the label is inset by it and is half the view's height.
		int padding = MathUtils.round(MainScreen.shortSide*0.03f);
		pageView.setBounds(posX, posY, width, height);
		toolbar.setSize(pageView.width-padding*2, pageView.height/2);
		toolbar.setPosition(pageView.posX+padding, pageView.posY+padding);
	}

	@Override
	public final void handleScaledGesture(GestureEvent event) {
		String command = null;
		
		// Types 5, 6 and 8 start, move and reset the remote mouse (6 carries endX,endY). Types 1
		// and 2 change slides after sleepFor(1). Other types send nothing.
		if (event.type == 5)
    		command = "SY.MouseMoveStart";
    	else if (event.type == 6)
			command = "SY.MouseMove=" + event.endX + "," + event.endY + ",true";
		else if (event.type == 8)
			command = "SY.MouseMoveReset";
		else if (event.type == 1) {
			command = "PP.NextPage";
			RemoteMidlet.sleepFor(1);
		}
		else if (event.type == 2) {
			command = "PP.PrevPage";
			RemoteMidlet.sleepFor(1);
		}


		if (command != null)
		{
			ConnectionManager.sendEncrypted(command);
		}
	}

	@Override
	public final void collectTargets(Vector targets, int x, int y) {
		// Bounds are inclusive on all edges, and only pageView is collected, so the toolbar never
		// receives gestures.
		if (x >= posX && y >= posY && x <= (posX+width) && y <= (posY+height)) {
			if (pageView.containsPoint(x, y)) {
				targets.addElement(pageView);
			}
		}
	}

	@Override
	public final int getEventMask() {
		return capabilities;
	}

	public final MessageLabel getMessageLabel() {
		return toolbar;
	}
}

/*
 * Pairs a CheckBox with a MessageLabel to its right inside one container panel. An event of type 1
 * flips the box through setChecked, which updates the box and then calls the listener with the new
 * value. getPreferredSize caches the height per width. layout places the box and the label using
 * the same label width, which is the panel width minus the box and two gaps.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.talrolor.ui.events.GestureEvent;

public class LabeledCheckBox extends ContainerPanel {
	
	private static Logger LOG = LoggerFactory.getLogger(LabeledCheckBox.class);
	
	protected static int gap = MainScreen.scale(15);
	protected static int boxSize = MainScreen.scale(40);
	
	private CheckChangeListener listener=null;

	int lastWidth=-1;
	int cachedHeight=0;
	CheckBox checkBox;
	protected MessageLabel label;

	public LabeledCheckBox(ContainerPanel pane, LocalizedText label) {
		super(pane);
		state=BaseComponent.FLAG_BIT_2;
		
		checkBox=new CheckBox(this);
		checkBox.setSize(boxSize, boxSize);
		checkBox.setVisible(true);
		this.addChild(checkBox);
				
		this.label=new MessageLabel(this);
		this.label.setFont(MainScreen.fontNormal);
		this.label.setHorizontalAlign(1);
		this.label.setVisible(true);
		this.addChild(this.label);
		// A null label shows a placeholder caption instead of leaving the label empty.
		if(label != null){
			this.label.setRichText(label);
		}else{
			this.label.setText("<no caption>");
		}
	}
	

	@Override
	public final void layout() {
		// Labels taller than the box put the box at the top-left and start the label at the top;
		// otherwise both are centred vertically. With a 300-wide panel, boxSize 40 and gap 15, the
		// label gets 230 pixels.
		int w=this.width-boxSize-gap*2;
		int h=this.label.getHeight(w);	
		if(h>this.checkBox.getHeight()) {
			this.checkBox.setPosition(this.posX, this.posY);
			this.label.setBounds(this.posX+boxSize+gap, this.posY,w,h);
		}else {
			this.checkBox.centerAt(this.posX+this.checkBox.getWidth()/2, this.posY+this.height/2);
			this.label.setBounds(this.posX+boxSize+gap, this.posY+(this.height-h)/2,w,h);
		}
				
	}
	public final void setListener(CheckChangeListener value){
		listener=value;
	}
	
	@Override
	public final void handleEvent(GestureEvent me) { 
		if(me.type==1) {
			RemoteMidlet.sleepFor(1);
			setChecked(!checkBox.isChecked());
		}
	}

	@Override
	public final int getPreferredSize(int forWidth) {
		// Recomputed when the width changes or a repaint is pending; the result is never shorter
		// than the box.
		if(MainScreen.repaintPending2 || lastWidth!=forWidth) {
			lastWidth=forWidth;
			int w=forWidth-boxSize-gap*2;
			cachedHeight=Math.max(boxSize, this.label.getHeight( w ));		
		}
		return cachedHeight;
	}
	
	@Override
	public final int getPreferredWidth() {
		return boxSize+gap+this.label.getContentWidth();
	}
	
	/**
	 * The listener fires on every call, even when the value is unchanged and the box does not
	 * repaint.
	 */
	public final void setChecked(boolean value){
		this.checkBox.setChecked(value);
		if(listener!=null){
			listener.onCheckChanged(this, value);
		}
	}

	public final boolean isChecked(){
		return checkBox.isChecked();
	}
	
}

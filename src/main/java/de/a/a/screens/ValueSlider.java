/*
 * Horizontal slider for an integer value between a minimum and a maximum. paint draws a track, a
 * filled part up to the value (brighter while dragging) and a marker icon with the number below
 * it. handleEvent moves the value on drags, or by one per press, then clamps it to the range and
 * repaints. The value is kept as a float so drag steps accumulate, and getValue rounds it.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.Colour;
import de.bravemex.platform.ImageCache;
import de.bravemex.color.MathUtils;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;

public class ValueSlider extends BaseComponent
{
	private static Logger log = LoggerFactory.getLogger(ValueSlider.class);	
	private static int topMargin = MainScreen.scale(15);
	private static int bottomMargin = MainScreen.scale(12);
	protected Image graphic;
	public boolean dragging;
	private float value = 50.0F;
	private float minValue = 0.0F;
	private float maxValue = 100.0F;
	private Font font = MainScreen.fontSmall;
	private int lastIconIndex = -1;
	
  public ValueSlider(ContainerPanel parent, int minimum, int maximum, int initial) 
  {
	  super(parent);
	  this.state = FLAG_BIT_6 | FLAG_BIT_2;
	  this.minValue = (float)minimum;
	  this.maxValue = (float)maximum;
	  this.value = initial;
  }
  
  public final int getValue()
  {
    return MathUtils.round(this.value);
  }
  
  public final void setValue(int newVal) 
  {
    // The new value is clamped to the range; an unchanged value skips the repaint.
    if (newVal != this.value)
    {
      this.value = newVal;
      if (this.value < this.minValue) 
      {
        this.value = this.minValue;
      }
      else if (this.value > this.maxValue) 
      {
        this.value = this.maxValue;
      }
      requestRepaint();
    }
  }

  @Override
  public final void paint(Graphics g1)
  {
	  if (isVisible() && overlapsClip(g1))
	  {
		  try 
		  {			  
			  int n2 = MathUtils.round(this.value);
			  // Pixels per unit are counted from zero to maxValue, e.g. width 200 and max 100 give
			  // 2 px per unit, so a value of 37 fills 74 px.
			  float n3 = (float)this.width / this.maxValue;			  
			  Colour c;		    	  
			  MainScreen.fillRegion(g1, c = Theme.frameDark, this.posX, this.posY + topMargin, this.width, bottomMargin);
			  if (this.value > 0.0F) 
			  {		        
				  if (this.dragging) 
				  {
					  c = Theme.baseColor.brighter();
					  MainScreen.fillRegion(g1, c, this.posX, this.posY + topMargin, (int)(n2 * n3), bottomMargin);
				  }
		        else 
		        {
		        	c = Theme.baseColor;
		        	MainScreen.fillRegion(g1, c, this.posX, this.posY + topMargin, (int)(n2 * n3), bottomMargin);
		        }
			  }
			  if (this.value > -1.0F) 
			  {
				  int n4 = (int)(0.0F + this.posX + n2 * n3);
				  // The marker image is fetched again only when the accent colour changes, with
				  // lastIconIndex holding the last RGB used, and not before the slider has a size.
				  if (Theme.iconAccent.getRgb() != this.lastIconIndex && this.width > 0 && this.height > 0)
				  {
					  this.lastIconIndex = Theme.iconAccent.getRgb();
					  this.graphic = ImageCache.getImage("new/down", topMargin, this.lastIconIndex);
		        }
		        if (this.graphic != null)
		        {
		        	g1.drawImage(this.graphic, n4 - this.graphic.getWidth() / 2, this.posY, 20);
		        }		        
		        g1.setFont(this.font);
		        String str = "" + MathUtils.round(this.value);
		        g1.setColor(this.lastIconIndex);
		        g1.drawString(str, n4, this.posY + this.height, 33);
			  }
		  } 
		  catch (Exception ex) 
		  {
			  ex.printStackTrace();
			  log.error("paint(): exception: ", ex);
			  g1.setColor(16711680);
			  g1.setFont(MainScreen.fontSmall);
			  g1.drawString("ERROR", 0, 0, 0);
		  }	    
	  }
  }
  
  @Override
  public final void handleEvent(GestureEvent event) 
  {
	  // 9: drag start, 10: drag move, 11: drag end, 1: press
	  if (event.type == 9)
		  this.dragging = true;
	  else if (event.type == 10) 
	  {
		  // endX is added as a distance converted to units, e.g. width 200 and max 100 give 0.5
		  // units per pixel, so 10 px adds 5.
		  float scale = this.maxValue / (float)this.width;
		  this.value += event.endX * scale;
	  } 
	  else if (event.type == 11) 
	  {
		  this.dragging = false;
	  } 
	  else if (event.type == 1) 
	  {
		  // A press right of centre steps up by one; a press left of or on centre steps down.
		  if (event.startX > this.posX + this.width / 2) 
			  ++this.value;
		  else 
			  --this.value;
		  RemoteMidlet.sleepFor(1);
	  }
	  
	  if (this.value < this.minValue)
		  this.value = this.minValue;
	  else if (this.value > this.maxValue) 
		  this.value = this.maxValue;
	  
	  requestRepaint();
  }
  
  public final int getPreferredHeight()
  {
  	// Room for the top margin, the bottomMargin-tall track and one line of value text.
  	return topMargin + bottomMargin + this.font.getHeight();
  }
  
  @Override
  public final void setVisible(boolean show)
  {
	  super.setVisible(show);
	  // Hiding mid-drag clears the flag so the slider is not shown highlighted when it reappears.
	  if (!show && this.dragging) 
		  this.dragging = false;
  }
}

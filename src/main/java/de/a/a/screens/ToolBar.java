/*
 * Title bar with app icon, title label, optional tab strip, timer button and, at the right, either
 * a clock or a menu button. layout sums the width each part needs and hides the clock, then the
 * icon, when the sum exceeds the bar. It then gives the tab strip the leftover space and places
 * the items left to right, with the timer just left of the right-hand item. Each setter changes
 * one part and relayouts, except setMenuVisible.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.PlatformFacade;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class ToolBar extends ContainerPanel 
{
	private static Logger log = LoggerFactory.getLogger(ToolBar.class);
	TextButton menuButton;
	TabStrip extraView;
	int margin;
	SvgImageComponent iconButton;
	MessageLabel label;
	TextButton timerButton;
	ClockLabel sideBar;

	public ToolBar(LocalizedText title, RemoteMidlet app)
	{
		this.background = Theme.bevelLight;
		this.iconButton = new SvgImageComponent("touchremote_icon", this);
		this.iconButton.setBackground(Theme.baseColor);
		this.iconButton.setVisible(true);
		addChild(this.iconButton);

		this.label = new MessageLabel(title, this);
		this.label.setEndColor(Theme.iconBase);
		this.label.setFont(MainScreen.fontNormal);
		this.label.setHorizontalAlign(1);
		this.label.setVisible(true);

		addChild(this.label);
		
		this.timerButton = new TextButton("OpenTimer", null, "new/timer", app, this, false, Theme.orange);
		this.timerButton.setIconScale(0.4F);
		this.timerButton.setClickListener(RemoteMidlet.mainScreen);
		this.timerButton.setBackground(Theme.bevelLight);
		addChild(this.timerButton);
		
		this.sideBar = new ClockLabel(this);
		this.sideBar.setColor(Theme.iconBase);
		addChild(this.sideBar);
	}

	@Override
	public final void layout() 
	{
		// The gap between items is 30% of the bar height, e.g. 12 px for a 40 px bar; n7 is the
		// left offset, n8 the icon size, n10 the label width and n11 the clock width.
		int n6 = this.margin = this.height * 30 / 100;
		int n7 = MenuPanel.scaleValue(this.width) * 2;
		int n8 = MainScreen.scale(38);
	    int n10 = this.label.getContentWidth();
	    int n11 = ClockLabel.getTimeWidth();
	    int n14;
	    // A menu button takes the clock's place, so the clock width drops out and a square of bar
	    // height is reserved instead.
	    if (this.menuButton != null)
	    {
	    	n14 = this.height;
	    	n11 = 0;
	    }
	    else
	    {
	    	n14 = 0;
	    }	    
	    int n15;
	    if (this.timerButton.isVisible())
	    {
	    	n15 = this.height;
	    }
	    else
	    { 
	    	n15 = 0;
	    }
	    
	    int n16;
	    if (this.extraView != null)
	    {
	    	n16 = this.width * 67 / 100;
	    }
	    else
	    {
	    	n16 = 0;
	    }
	    
	    // n17 is the width needed by everything shown: offset, icon, label with a gap on each
	    // side, and the optional strip, timer, menu and clock.
	    int n17 = n7 + n8 + n6 + n10 + n6;
	    if (n16 > 0)
	    {
	    	n17 += n6 + n16;
	    }
	    if (n15 > 0)
	    {
	    	n17 += n15;
	    }
	    if (n14 > 0) 
	    {
	    n17 += n14;
	    }
	    if (n11 > 0) 
	    {
	    	n17 += n6 + n11;
	    }
	    if (n17 > this.width)
	    {
	    	// When over width, the clock is dropped first, and the icon is hidden only if that is
	    	// not enough.
	    	if (n11 > 0)
	    	{
	    		n17 -= n11 + n6;
	    		this.sideBar.setVisible(false);
	    		n11 = 0;
	    	}
	        if (n17 > this.width)
	        {
	        	this.iconButton.setVisible(false);
	        	n8 = 0;
	        }
	        else
	        {
	        	this.iconButton.setVisible(true);
	        }
	      }
	    else
	    {	    	
	    	// With room to spare, the clock returns unless a menu button has taken its place.
	    	if (this.menuButton == null)
	    	{
	    	    this.sideBar.setVisible(true);
	    	}
	    	this.iconButton.setVisible(true);
	    }
	    if (n16 > 0) 
	    {	    	
	        // The strip's initial 67% width is replaced by what remains after the offset, icon,
	        // label, timer, menu and clock with their gaps.
	        int n21 = this.width - n7;
	        if (n8 > 0)
	        {
	        	n21 -= n6 + n8;
	        }
	        n21 -= n6 + n10;	        
	        if (n15 > 0)
	        {
	        	n21 -= n6 + n15;
	        }
	        if (n14 > 0) 
	        {
	        	n21 -= n6 + n14;
	        }
	        if (n11 > 0) 
	        {
	        	n21 -= n6 + n11 + n6;
	        }
	        n16 = n21;
	      }
	      int n20 = this.posX + n7;
	      if (this.iconButton.isVisible())
	      {
	        this.iconButton.setBounds(n20, this.posY, n8, n8);
	        n20 += this.iconButton.getWidth() + n6;
	      }
	      this.label.setBounds(n20, this.posY, n10, this.height);
	      n20 += this.label.getWidth() + n6;
	      if (this.extraView != null)
	      {
	        this.extraView.alignMode = 0;
	        this.extraView.setFontRatio(0.7F);
	        this.extraView.setBounds(n20, this.posY, n16, this.height);
	      }
	      int n23;
	      int n21;
	      // The timer goes just left of the clock or the menu button, or against the right edge
	      // when neither is shown; a hidden timer gets zero size because n15 is 0.
	      if (this.sideBar.isVisible())
	      {
	    	n23 = (this.posX + this.width) - n11 / 2 - n6;
	        this.sideBar.setCentered(n23, this.posY + this.height / 2, n11, ClockLabel.getFontHeight());
	        n21 = this.sideBar.getX() - n15;	        
	      }
	      else if (this.menuButton != null)
	      {
	        n20 = (this.posX + this.width) - n14;
	        this.menuButton.setBounds(n20, this.posY, n14, n14);
	        n21 = this.menuButton.getX() - n15;
	      }
	      else
	      {
	        n21 = (this.posX + this.width) - n15;
	      }
	      this.timerButton.setBounds(n21, this.posY, n15, n15);
	}

	public final void setExtraView(TabStrip panel)
	{
	    // The old strip is removed before the new one is added, so it does not remain among the
	    // children.
	    removeChild(this.extraView);
	    if (panel != null)
	    {
	      this.extraView = panel;
	      addChild(this.extraView);
	    }
	    else
	    {
	      this.extraView = null;
	    }
	    layout();
	}

	public final void setTitle(LocalizedText newTitle)
	{
	    this.label.setRichLine(newTitle);
	    layout();
	}
	
	public final void setTimerVisible(boolean visible)
	{
		// Relayout and repaint only when the visibility actually changes.
		if (visible != this.timerButton.isVisible())
		{
			this.timerButton.setVisible(visible);
			layout();
			requestRepaint();
		}
	}
	
	public final void setMenuVisible()
	{
		String icon = PlatformFacade.isAndroid() ? "MenuAndroid" : "Menu";			
		this.menuButton = new TextButton("Menu", null, "menubar_icons", icon, RemoteMidlet.instance, this, Theme.iconBase);
		this.menuButton.setIconScale(0.45F);
		this.menuButton.setClickListener(RemoteMidlet.mainScreen);
		this.menuButton.setBackground(Theme.bevelLight);
		this.menuButton.setVisible(true);
		addChild(this.menuButton);
		
	    // No layout runs here; the menu button gets its bounds at the next layout pass.
	    this.sideBar.setVisible(false);
	}
	
	public final boolean hasMenu()
	{
		return this.menuButton != null;
	}
}

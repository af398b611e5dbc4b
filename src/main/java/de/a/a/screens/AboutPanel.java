package de.a.a.screens;

import app.dialog.Graphics;
import de.bravemex.platform.DisplayFacade;

/**
 * Info-Panel mit Icon, Version, Copyright und Fortschrittsbalken.
 */
public final class AboutPanel extends ContainerPanel {

	SvgImageComponent icon = null;
	MessageLabel versionLabel = null;
	MessageLabel copyrightLabel = null;
	/**
	 * The bar starts at fraction 0; it is the only public child, so code outside the panel can
	 * move it.
	 */
	public ProgressBar progressBar = null;
	
	MainScreen app;
	
	public AboutPanel(int a_width, int a_height, MainScreen app)
	{
		super(a_width, a_height);
		this.app = app;
		this.icon = new SvgImageComponent("touchremote_icon", this);
		this.icon.setBackground(Theme.baseColor);
		this.icon.setVisible(true);
		this.addChild(this.icon);
		
		// Version
		this.versionLabel = new MessageLabel(this, 1);
		this.versionLabel.setHorizontalAlign(0);
		this.versionLabel.setFont(MainScreen.fontNormal);
		this.versionLabel.setTextLine("v" + MainScreen.appTitle);
		this.versionLabel.setVisible(true);
		this.addChild(this.versionLabel);
		
		// Copyright
		this.copyrightLabel = new MessageLabel(this, 3);
		this.copyrightLabel.setHorizontalAlign(0);
		this.copyrightLabel.setFont(MainScreen.fontSmall);
		this.copyrightLabel.setThreeLines("© 2011-2015", "Sample Studio", "John Doe");
		this.copyrightLabel.setVisible(true);
		this.addChild(this.copyrightLabel);
		
		// Progress Bar
		this.progressBar = new ProgressBar(this);
		this.progressBar.setFraction(0.0f);
		this.progressBar.setVisible(true);
		this.addChild(this.progressBar);
		
		// Runs last because it reads the label heights, which depend on the fonts and text set
		// above.
		this.layout();
	}
	
	/* (non-Javadoc)
	 * @see de.talrolor.remote.screens.BaseComponent#layout()
	 */
	public final void layout(){
		int iconSize 			= MainScreen.scale(100);
		int spacing 			= MainScreen.scale(10);
		int versionLabelHeight 	= this.versionLabel.getHeight(this.width);
		int copyrightLabelHeight = this.copyrightLabel.getHeight(this.width);
		// The height left after the icon, the bar (spacing tall) and both labels is split into six
		// spacers: two above the icon, one between each pair of items, and one left over below.
		// Example: height 600, icon 100, spacing 10, labels 20 and 60 give (600 - 190) / 6 = 68.
		// Content taller than the panel makes this negative and the items overlap.
		int spacerSize = (this.height - (iconSize + spacing + versionLabelHeight + copyrightLabelHeight)) / 6;
		int centerX = this.posX + (this.width / 2);
		int centerY = this.posY + (spacerSize * 2) + (iconSize / 2);
		this.icon.setCentered(centerX, centerY, iconSize, iconSize);
		centerY += (iconSize / 2) + spacerSize + (spacing / 2);
		int pbWidth = (int)(this.width * 0.618f);
		// The bar takes 0.618 of the width but never more than 60 mm in pixels; for width 480 it
		// is 296 unless 60 mm converts to fewer pixels.
		pbWidth = (pbWidth > DisplayFacade.toPixelsFromMm(60.0f)) ? DisplayFacade.toPixelsFromMm(60.0f) : pbWidth;
		this.progressBar.setCentered(centerX, centerY, pbWidth, spacing);
		centerY += (spacing / 2) + spacerSize + (versionLabelHeight / 2);
		this.versionLabel.setCentered(centerX, centerY, this.width, versionLabelHeight);
		centerY += (versionLabelHeight / 2) + spacerSize + (copyrightLabelHeight / 2);
		this.copyrightLabel.setCentered(centerX, centerY, this.width, copyrightLabelHeight);
	}
	
	public final void paint(Graphics g){		
		try{
			g.setColor(Theme.bevelDark.getRgb());
			g.fillRect(posX, posY, width, height);
			// The background is filled first so the children draw over it; any exception is
			// printed and swallowed.
			super.paint(g);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public final void invalidateRegion(int x, int y, int w, int h){
		if (this.visible){
			MainScreen.repaintRegion(x, y, w, h);
		}
	}
	
	public final void invalidateArea(int x, int y, int w, int h){
		if (this.visible){
			MainScreen.repaintRegion(x, y, w, h);
			// Unlike invalidateRegion, this also services pending repaints at once.
			MainScreen.serviceRepaints2();
		}
	}
	
	public final void requestRepaint(){
		if (this.visible){
			MainScreen.repaint2();
		}
	}

	public final void repaint(){
		if (this.visible){
			MainScreen.repaint2();
			MainScreen.serviceRepaints2();
		}
	}
}

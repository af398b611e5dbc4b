/*
 * Tab group keyed "PP" whose content, once the base strip and panel exist, gets a slideshow tab
 * and then a pad tab.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class PowerPointPanel extends BaseTab
{
	private static Logger log = LoggerFactory
	.getLogger(PowerPointPanel.class);
	
    private PadPanel2 padPanel;
    private SlideshowPanel slideshowPanel;

    public PowerPointPanel(RemoteMidlet app)
    {
	super("PP", new LocalizedText("POWERPOINT"), "PowerPoint", app);
    }

    @Override
    protected final void createContent() {    	
    	super.createContent();
    	
    	// The tabs are created on the loader thread, so both getters return null until loading has
    	// run.
    	content.addTab(slideshowPanel = new SlideshowPanel(app, this));    	
    	content.addTab(padPanel = new PadPanel2(app, this));
    }
    
   public final PadPanel2 getPadPanel() { return padPanel; }
   public final SlideshowPanel getSlideshowPanel() { return slideshowPanel; } 
}

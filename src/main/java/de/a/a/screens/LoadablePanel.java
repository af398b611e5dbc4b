/*
 * Builds a panel's tabbed content on a background PanelLoader thread and paints a spinner, a
 * loading text or a message until that content can be shown. startLoading checks and sets
 * loadingFlag under a lock, then starts the loader. The loader calls createContent, applies
 * pendingTab, sets loaded and lays the panel out. setTab, openHelp and propagateReset act on the
 * content only once loaded is set. layout stacks the header, the page strip and then the content,
 * which takes the remaining height.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;

public abstract class LoadablePanel extends HelpSettingsPage {

	static Logger log = LoggerFactory
	.getLogger(LoadablePanel.class);
	
	protected TabPanel content;
	
	protected LocalizedText loadingText = new LocalizedText("loading");
	protected String message = null;
	protected boolean interactive = false;
	protected String pendingTab = null;
	protected boolean loadingFlag = false;
	protected boolean loaded = false;
	
	protected boolean pageListVisible = true;
	
	protected AnimatedImage spinner;
	protected TabStrip pageList;
	
	public LoadablePanel(
			LocalizedText groupName, 
			RemoteMidlet app) {
		super(groupName, app);
		int size = MainScreen.scale(12);
		spinner = new AnimatedImage("loading", size, 1, 6, this);
		spinner.setPixelMask(new int[]{0,0,1,2,3,4, 5} );
		spinner.setVisible(true);
		pageList = new TabStrip();
	}
	
	public final void clearContent() {
		if (content!=null)
			content.selectIndex(0);
	}
	
	public final synchronized boolean isLoaded() {
		return loaded;
	}
	
	@Override
	public void layout() {
		
		// The spinner sits at 62% of the height, and paint puts the text baseline just below it,
		// so this also places the loading text.
		if (spinner != null)
			spinner.centerAt(
					this.posX+width/2, 
					this.posY+(int)(height*0.62f));
		
		// offset grows by the header and strip heights so that the content starts below them and
		// gets height minus offset.
		int offset = 0;
		
		if (header.isVisible()) {
			header.setBounds(posX, posY+offset, width, header.getPreferredSize(width));
			offset += header.getHeight();
		}
		
		if (pageListVisible) {
			if (pageList != null) {
				int pHeight;
				// Wide panels (ratio 1.5 or more) get a 50-unit strip at font ratio 0.80; a 1.33
				// panel gets 40 units at 0.9.
				if (aspectRatio >= 1.5f) {
					pHeight = MainScreen.scale(50);
					pageList.setFontRatio(0.80f);
				}
				else {
					pHeight = MainScreen.scale(40);
					pageList.setFontRatio(0.9f);
				}
			
				pageList.alignMode = 1;
				pageList.setBounds(posX, posY+offset, width, pHeight);
				offset += pHeight;
			}
		}
		
		// A false result from setBounds (in ScrollBar it means unchanged bounds) leads to an
		// explicit layout, so the content is still re-laid out.
		if (this.loaded && content != null) {
			if (!content.setBounds(posX, posY+offset, width, height-offset))
				content.layout();
		}
	}
	
	public final void setMessage(String message, boolean interactive) {
		// A null message clears the overlay, and paint falls back to the normal content path.
		if (message != null)
			this.message = Localizer.translate(message);
		else
			this.message = null;
		this.interactive = interactive;
		// Before loading the loader sets the spinner's visibility itself, so only a loaded panel
		// lets interactive decide it here.
		if (loaded)
		spinner.setVisible(interactive);
		if (this.content != null) {
			this.content.transitioning = (this.message != null);
		}
		requestRepaint();
	}
	
	@Override
	public final void paint(Graphics g) {
		if (!this.isVisible()) return;
		
		try {
			int baseline = spinner.getY()+spinner.getHeight() + (g.getFont().getHeight()/2); 
			// Three paint modes: loading (spinner and text), message overlay (dark with spinner or
			// light without), or normal children.
			if (loadingFlag) {
				MainScreen.fillRegion(g, Theme.bevelDark, posX, posY, width, height);
				spinner.paint(g);
				g.setColor(Theme.selected.getRgb());
				g.setFont(MainScreen.fontNormal);
				g.drawString(loadingText.toString(), 
						posX+width/2, 
						baseline, 
						17);
			}
			else {
		        if (message != null) {
		        	if (spinner.isVisible()) {
		        		MainScreen.fillRegion(g, Theme.bevelDark, posX, posY, width, height);
		        		spinner.paint(g);
		        	}
		        	else {
		        		MainScreen.fillRegion(g, Theme.bevelLight, posX, posY, width, height);
		        	}
		        	
		        	if (this.header != null && header.isVisible())
		        		header.paint(g);
		        	
		        	g.setColor(Theme.selected.getRgb());
		        	g.setFont(MainScreen.fontNormal);
		        	g.drawString(message, posX+width/2, baseline, 17);
	            }
	            else
	            {
		    		MainScreen.fillRegion(g, Theme.bevelDark, posX, posY, width, height);
		    		super.paint(g);
	            }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("paint(): exception: ", e);
			g.setColor(0xff0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}
	
	public final void setTab(String key) {
		// Before loading, the key is kept for PanelLoader to apply, and a later call replaces an
		// earlier one.
		if (!loaded) {
			pendingTab = key;
		}
		else {
			content.selectTab(key);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (content != null)
			content.setVisible(visible);
	}
	
	public final void setPageListVisible(boolean visible) {
		this.pageListVisible = visible;
	}
	
	/**
	 * Runs on the loader thread. Subclasses call this first and then add tabs, because content is
	 * created here and linked both ways with pageList.
	 */
	protected void createContent() {
		addChild(pageList);
		
		this.content = new TabPanel(this, pageList);
		addChild((BaseComponent) content);
		
		pageList.setPanel(content);
	}
	
	@Override
	public final void openHelp() {
		// content is null until loading ends, so help is offered only afterwards.
		if (!isLoaded())
			return;
		MenuPanel curPage = content.getSelectedTab();
		if (curPage != null && curPage.helpPage != null) {
			RemoteMidlet.mainScreen.showNotice(curPage.helpPage.toString());
		}
	}
	
	@Override
	public final void propagateReset() {
		// Children exist only after createContent, so reset is passed on only once loaded.
		if (loaded) {
			super.propagateReset();
		}
	}
	
	public final void startLoading() {
	
		boolean doLoad=false;
		// The check and the set happen together under the lock, so concurrent calls start at most
		// one loader. The thread is started after the lock is released.
		synchronized(this) {
		if ((!loaded) && (!loadingFlag)) {
			spinner.setAnimating(true);
			spinner.setVisible(true);
			loadingFlag = true;
			doLoad = true;
		}
		}
		
		if (doLoad) {
			Thread loaded = new PanelLoader(this);
			loaded.setPriority(3);
			loaded.start();
		}
		
	}
	
	/**
	 * Reads the selection from the strip rather than from content.
	 */
	public final MenuPanel currentPage() {
		return pageList.getSelectedTab();
	}
}

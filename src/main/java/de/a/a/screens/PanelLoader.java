/*
 * Thread that loads a LoadablePanel: it creates the content, selects a tab, sets loaded, shows and
 * repaints the panel, and then tells its menu.
 */
package de.a.a.screens;

import de.bravemex.platform.Preferences;

final class PanelLoader extends Thread {

	final LoadablePanel panel;
	
	PanelLoader(LoadablePanel parent)
	{
		panel = parent;
	}
	
	@Override
    public final void run() {
		try {
				panel.createContent();
				
	 			// A tab asked for before loading wins over the one stored in Preferences under the
	 			// title key plus "_Tab".
	 			if (panel.pendingTab != null)
	 				panel.content.selectTab(panel.pendingTab);
	 			else {
	 				panel.content.selectTab(Preferences.getString(panel.title.getKey()+"_Tab", null));
	 			}	
				
	 			synchronized(this) {
	 				panel.loaded = true;
	 				panel.loadingFlag = false;
				}
	 			
	 			panel.spinner.setVisible(panel.interactive);
	 			
	 			panel.layout();
	 			
	 			panel.pageList.setVisible(true);
				panel.content.setVisible(true);
				
				panel.requestRepaint();
				
				if (panel.menu != null) {
					panel.menu.handle(panel);
				}
				
			}
			catch (Exception e) {
				// If an exception comes before the flags are set, loadingFlag stays true and
				// startLoading will not start another loader.
				LoadablePanel.log.error("load(): error loading panel for " + panel.title, e);
			}
		}
}

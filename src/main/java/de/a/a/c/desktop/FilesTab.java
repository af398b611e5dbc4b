/*
 * Hosts a file browser that fills the whole tab and is registered as a FileIcons listener. Each
 * activation refreshes it, and each layout picks the help page.
 */
package de.a.a.c.desktop;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.FileIcons;
import de.a.remote.RemoteMidlet;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.FileBrowser;
import de.a.a.screens.MenuPanel;

public class FilesTab extends MenuPanel {

	private static Logger log = LoggerFactory.getLogger(FilesTab.class);

	RemoteMidlet app;

	SystemPanel panel;

	public FileBrowser fileChooser;

	public FilesTab(RemoteMidlet app, SystemPanel panel) {
		super(panel);
		setTitle("Files");
		this.app = app;
		this.panel = panel;
		helpPage = "help_system_files";
		fileChooser = new FileBrowser(this, app);
		FileIcons.addListener(fileChooser);
		addChild((BaseComponent) fileChooser);
		fileChooser.setVisible(true);
	}

	@Override
	public final void layout() {
		fileChooser.setBounds(posX, posY, width, height);
		// Chosen on every layout, so the help page follows the toolbar visibility as of the last
		// layout.
		if (fileChooser.isToolbarVisible())
			helpPage = "help_system_files";
		else
			helpPage = "help_system_files_short";

	}

	@Override
	public final void setActive(boolean active) {
		super.setActive(active);
		if (active == true) {
			fileChooser.onCommand("File.Refresh");
		}
	}

	@Override
	public final boolean handlesKey(int keyCode) {
		return fileChooser.closeDialogs();
	}

}

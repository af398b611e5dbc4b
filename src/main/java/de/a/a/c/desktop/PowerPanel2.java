/*
 * Hosts a PowerPanel inside a FlingContainer, which is the panel's only child, and gives the tab
 * its title and help page. layout hands the container the panel's full bounds, so the container
 * fills the whole area.
 */
package de.a.a.c.desktop;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.FlingContainer;

public class PowerPanel2 extends MenuPanel
{
	private static Logger logger = LoggerFactory.getLogger(PowerPanel2.class);
	
	RemoteMidlet app;
	SystemPanel systemPanel;

	PowerPanel powerPanel;
	FlingContainer powerButtons;

	public PowerPanel2(RemoteMidlet app, SystemPanel systemPanel)
	{
		super(systemPanel);
		setTitle("Power");

		this.app = app;
		this.systemPanel = systemPanel;
		this.helpPage = "help_system_power";
		powerPanel = new PowerPanel(app, this);
		powerButtons = new FlingContainer(this, powerPanel, app);
		powerButtons.setVisible(true);
		addChild((BaseComponent) powerButtons);
	}

	@Override
	public final void layout()
	{
		powerButtons.setBounds(posX, posY, width, height);
	}
}

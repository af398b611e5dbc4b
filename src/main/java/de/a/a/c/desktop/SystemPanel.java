package de.a.a.c.desktop;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.a.remote.StatusTask;
import de.a.remote.SystemModule;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.BaseTab;
import de.talrolor.text.LocalizedText;

/**
 * Tab holding the system sub-panels. Key handling is delegated to whichever panel is showing.
 */
public class SystemPanel extends BaseTab
{
	private static Logger logger = LoggerFactory.getLogger(SystemPanel.class);

	private SystemModule screen = null;

	private SystemTab navi;
	private FilesTab shortcuts;
	private PowerPanel2 power;
	private TimerPanel timer;

	public SystemPanel(RemoteMidlet app)
	{
		super("SY", new LocalizedText("SYSTEM"), null, app);
	}

	/**
	 * Also sets view and menu, so getView() and the base class see the same module, and the loader
	 * tells it when the panel is shown. Until this is called getView() returns null.
	 */
	public final void setScreen(SystemModule screen)
	{
		this.screen = screen;
		setView(screen);
	}

	@Override
	public final boolean handlesKey(int key)
	{
		// The current panel gets the key first. The base class sees it only if no panel claims it.
		MenuPanel p = currentPage();
		if (p != null)
		{
			if (p.handlesKey(key))
			{
				return true;
			}
		}
		return super.handlesKey(key);
	}

	@Override
	public final StatusTask getView()
	{
		return screen;
	}

	@Override
	protected final void createContent()
	{
		if (logger.isEnabled())
		{
			timestamp = System.currentTimeMillis();
		}
		// The base setup must run before the four tabs are added to content.
		super.createContent();

		content.addTab(navi = new SystemTab(app, this));
		content.addTab(shortcuts = new FilesTab(app, this));
		content.addTab(power = new PowerPanel2(app, this));
		content.addTab(timer = new TimerPanel(app, this));
		if (logger.isEnabled())
		{
		}
	}

	/**
	 * The getters return null until createContent() has run.
	 */
	public final SystemTab getNavi()
	{
		return navi;
	}

	public final FilesTab getShortcuts()
	{
		return shortcuts;
	}

	public final TimerPanel getTimer()
	{
		return timer;
	}
}

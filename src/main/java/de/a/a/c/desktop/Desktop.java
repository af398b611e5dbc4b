/*
 * Builds the desktop screen as a tabbed panel holding three child pages, kept in the taskbar,
 * sidebar and dock fields and added in that order when content is created. A system module given
 * through setWallpaper serves as the screen's view. Key presses go to the current page before the
 * inherited handling. Showing or hiding the screen starts loading and lets the sidebar page update
 * its image pause state.
 */
package de.a.a.c.desktop;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseTab;
import de.a.remote.RemoteMidlet;
import de.a.remote.StatusTask;
import de.a.remote.SystemModule;
import de.talrolor.text.LocalizedText;

public class Desktop
  extends BaseTab
{
  private static Logger log = LoggerFactory.getLogger(Desktop.class);
  private MouseTab taskbar;
  private DesktopTab sidebar;
  private NaviPanel dock;
  /**
   * Null until setWallpaper is called; getView and getWallpaper return null until then.
   */
  private SystemModule wallpaper = null;
  
  public Desktop(RemoteMidlet app)
  {
    super("DT", new LocalizedText("DESKTOP"), null, app);
  }
  
  public final void setWallpaper(SystemModule wallpaper)
  {
    this.wallpaper = wallpaper;
    // The same module is also the inherited view and menu, so the loader tells it when the panel is shown.
    setView(wallpaper);
  }
  
  @Override
  public final boolean handlesKey(int key)
  {
    // The current page sees every key first; only keys it rejects reach the inherited handling.
    if (currentPage().handlesKey(key)) {
      return true;
    }
    return super.handlesKey(key);
  }
  
  @Override
  public final void setVisible(boolean visible)
  {
    // Loading is started on both showing and hiding, before the visibility change is passed on.
    startLoading();
    super.setVisible(visible);
    // The sidebar exists only after createContent has run, so it is skipped before then.
    if (sidebar != null) {
      sidebar.updateImagePause();
    }
  }
  
  @Override
  public final StatusTask getView()
  {
    return wallpaper;
  }
  
  @Override
  protected final void createContent()
  {
    if (log.isDebugEnabled()) {
      // The inherited timestamp is recorded only when debug logging is on.
      timestamp = System.currentTimeMillis();
    }
    super.createContent();
    // The add order fixes the tab order inside content; the fields keep references for the getters
    // and for refreshPanels.
    content.addTab(taskbar = new MouseTab(app, this));
    content.addTab(sidebar = new DesktopTab(app, this));
    content.addTab(dock = new NaviPanel(app, this));
    log.isDebugEnabled();
  }
  
  public final SystemModule getWallpaper()
  {
    return wallpaper;
  }
  
  public final DesktopTab getSidebar()
  {
    return sidebar;
  }
  
  public final MouseTab getTaskbar()
  {
    return taskbar;
  }
  
  public final void refreshPanels()
  {
    // Either page may still be null if content has not been created yet.
    if (taskbar != null) {
      taskbar.refreshKeyboard();
    }
    if (sidebar != null) {
      sidebar.rebuildKeyboard();
    }
  }
}

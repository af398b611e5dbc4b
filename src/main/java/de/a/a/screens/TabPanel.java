package de.a.a.screens;

import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.ui.events.GestureEvent;
import java.util.Vector;

/**
 * Holds the MenuPanels shown as tabs; the TabStrip selects which one is displayed.
 */
public class TabPanel extends ContainerPanel
{
	private static Logger log = LoggerFactory.getLogger(TabPanel.class);
	MenuPanel currentTab;
	protected TabStrip strip;
	Vector tabs;
	public static Image snapshot;
	int tabHeight = MainScreen.scale(50);
	/**
	 * Current selected tab.
	 */
	int selectedIndex;
	int scrollOffset = 0;
	boolean locked = false;
	/**
	 * Set while scrolling between tabs; blocks key navigation meanwhile.
	 */
	boolean transitioning;
	boolean snapshotting = false;

	public TabPanel(LoadablePanel parent, TabStrip owner)
	{
		super(parent);
		strip = owner;
		tabs = new Vector();
		selectedIndex = -1;
	}

	@Override
	public final void layout()
	{
		// Every tab gets the full panel bounds. The tabs overlap, and visibility decides which is
		// painted. currentTab is reused as the loop variable.
		for (int i = 0; i < tabs.size(); i++)
		{
			currentTab = (MenuPanel) tabs.elementAt(i);
			currentTab.setBounds(posX, posY, width, height);
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		boolean vis = isVisible();
		try
		{
			if (vis)
			{
				applyClip(g);

				// During a scroll the snapshot holds both tabs side by side. scrollOffset runs
				// between 0 and minus the tab width, so the source x runs from 0 to the tab width.
				// Example: offset -120 draws the snapshot from x 120.
				if (snapshotting && snapshot != null)
				{
					g.drawRegion(snapshot, -scrollOffset, 0, width, height, posX,
							posY);
				}
				else
				{
					for (int i = 0; i < tabs.size(); i++)
					{
						((MenuPanel) tabs.elementAt(i)).paint(g);
					}
				}

				super.paint(g);

				restoreClip(g);
			}
		}
		catch (Exception e)
		{
			log.error("paint(): exception: ", e);

			g.setColor(0xff0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}

	/*
	 * Add an MenuPanel to this container
	 */
	public final void addTab(MenuPanel tab)
	{
		tabs.addElement(tab);
	}

	public final void startTransition(MenuPanel from, MenuPanel to)
	{
		transitioning = true;
		from.setActive(true);
		to.setActive(true);
	}
	
	/**
	 * TabStrip passes the incoming tab as from, so from ends visible and to ends hidden. Both lose
	 * the active state set by startTransition.
	 */
	public final void endTransition(MenuPanel from, MenuPanel to, int index)
	{
		this.selectedIndex = index;
		from.setActive(false);
		from.setVisible(true);
		to.setActive(false);
		to.setVisible(false);
		transitioning = false;
	}   

	/**
	 * Switches to the previous or next tab on left/right events.
	 * @param ev The event to handle.
	 */
	@Override
	public final void handleEvent(GestureEvent ev)
	{
		if (!transitioning)
		{
			// Events 17 and 15 are ignored while the owner's current page is active or a scroll is
			// running.
			if (!((LoadablePanel) owner).currentPage().isActive())
			{
				if (ev.type == 17)
					strip.selectPrevious();
				else if (ev.type == 15)
					strip.selectNext();
			}
		}
	}

	@Override
	public final BaseComponent findChildAt(int x, int y)
	{
		// The first visible tab containing the point wins; otherwise the container's own children
		// are searched.
		for (int i = 0; i < tabs.size(); i++)
		{
			currentTab = (MenuPanel) tabs.elementAt(i);
			if (!currentTab.isVisible())
				continue;
			if (currentTab.containsPoint(x, y))
			{
				return (currentTab);
			}
		}

		return (super.findChildAt(x, y));
	}

	public final void updateFlags(MenuPanel tab)
	{
		// Flag 16 takes precedence over flag 1.
		if (tab.hasFlag(16))
		{
			state = 0;
		}
		else if (tab.hasFlag(1))
		{
			state = FLAG_BIT_8;
		}
		else
		{
			// Flicks to either side are one gesture bit.
			state = FLAG_BIT_8;
		}
	}

	/**
	 * Displays the tab whose subtitle equals the given name, or the first tab if there is none.
	 * @param name Subtitle of the tab to display.
	 */
	public final void selectTab(String name)
	{
		log.debug("setTab(" + name + ")");
		if (name != null)
		{
			for (int i = 0; i < tabs.size(); i++)
			{
				if ((((MenuPanel) tabs.elementAt(i)).getSubtitle()).equals(name))
				{
					selectIndex(i);
					return;
				}
			}
			selectIndex(0);
		}
		else
			selectIndex(0);
	}

	@Override
	public final void setVisible(boolean vis)
	{
		super.setVisible(vis);
		// With no tab selected yet (-1), only the container changes.
		if (selectedIndex >= 0)
			((MenuPanel) tabs.elementAt(selectedIndex)).setVisible(vis);
	}
	
	/**
	 * Set the currently displayed tab.
	 * @param index
	 */
	public final void selectIndex(int index)
	{
		log.debug("setTab(" + index + ")");
		// Out-of-range indexes and calls made while locked are ignored. The strip finishes its
		// animation before selectedIndex is set.
		if (index >= 0 && index < tabs.size() && !locked)
		{
			strip.selectTab(index);
			selectedIndex = index;
		}
	}

	public final MenuPanel getSelectedTab()
	{
		if (strip != null)
			return (strip.getSelectedTab());
		else
			return (null);
	}

	public final void setScrollOffset(int offset)
	{
		scrollOffset = offset;
	}

	@Override
	public final void propagateReset()
	{
		super.propagateReset();
		if (tabs != null)
		{
			for (int i = 0; i < tabs.size(); i++)
				((MenuPanel) tabs.elementAt(i)).propagateReset();
		}
	}
}

package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.bravemex.platform.Colour;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.TextRenderer;
import java.util.Vector;

/**
 * Strip of tab titles for a TabPanel. Clicking beside the selected title scrolls the content of the TabPanel to the
 * neighbouring tab.
 */
public class TabStrip extends BaseComponent
{
	private static Logger log = LoggerFactory.getLogger(TabStrip.class);
	static int fontSize = 0;
	static Colour selectedColor = Theme.iconBase;
	static Colour normalColor = Theme.panelFill;
	int selected = -1;
	/**
	 * Current x position of the first tab title.
	 */
	int selectedOffset, selectedWidth;
	/**
	 * startX is where the selected title is centred, 0.382 of the width in from posX.
	 * swipeThreshold is width / 6.
	 */
	int startX, tabGap, swipeThreshold;
	Vector tabs = null;
	TabPanel panel;
	private float fontRatio = 0.8f;
	Font font = MainScreen.fontMedium;
	int swipeAccum = 0;
	boolean inEvent = false;
	int alignMode = 1;

	public TabStrip()
	{
		state = FLAG_BIT_2 | FLAG_BIT_8 | FLAG_BIT_6;
		selected = -1;
	}

	/**
	 * Compute the x position of the first tab title so that the given tab is centered at startX. The widths of all tabs before
	 * this one and half the width of the tab itself are subtracted from startX.
	 * @param target
	 * @return the x position of the first tab title.
	 */
	private int computeTabX(int target)
	{
		// Example: startX 100, tabGap 10, titles 40 and 60 wide, target 1. Then 100 − 50 = 50,
		// minus 30 gives 20, so title 1 spans 70–130 centred on 100. target must be a valid index.
		int x = startX;
		for (int i = 0; i < target; i++)
			x -= font.stringWidth(((MenuPanel) tabs.elementAt(i)).getTitle())
					+ tabGap;
		return (x - font.stringWidth(((MenuPanel) tabs.elementAt(target))
				.getTitle()) / 2);
	}

	/**
	 * Initialise the font to be used for tabs from the strip height and the font ratio. This function updates font, tabGap and
	 * selectedWidth.
	 */
	private void updateFont()
	{
		font = TextRenderer.getFont((int) (height * fontRatio), fontSize);

		// The gap is 0.618 of the font height, e.g. height 20 gives 12.
		tabGap = font.getHeight() * 618 / 1000;
		if (selected >= 0)
			selectedWidth = font.stringWidth(((MenuPanel) tabs
					.elementAt(selected)).getTitle());
	}

	public final void selectNext()
	{
		selectTab(selected + 1);
	}

	/**
	 * Set the ratio between font size and strip height.
	 * @param f Required ratio, e.g. 0.8.
	 */
	public final void setFontRatio(float f)
	{
		if (f != fontRatio)
		{
			fontRatio = f;
			updateFont();
		}
	}

	/**
	 * Scroll to the given tab one step at a time.
	 */
	public final synchronized void selectTab(int target)
	{
		try
		{
			if (target >= 0 && target < tabs.size() && selected != target)
			{
				int dt = target - selected;
				// The total time stays near 150 ms regardless of distance: three tabs away gives
				// 50 ms per step. dt is never 0 here. Starting from -1, the first step only
				// selects tab 0, without animation.
				int dur = 150 / Math.abs(dt);

				while (selected < target)
					scrollStep(selected + 1, dur);
				while (selected > target)
					scrollStep(selected - 1, dur);

				// Update flags for matching system key bindings:
				panel.updateFlags((MenuPanel) tabs.elementAt(selected));
			}
		}
		catch (Exception e)
		{
			log.error("scrollToTab(" + target
					+ "): error while scrolling!", e);
		}
	}

	/**
	 * Scroll the tabs to the given neighbouring tab, animating the panel with a snapshot of both tabs.
	 * @param target Index of the tab to show.
	 * @param dur Duration of the animation in milliseconds.
	 */
	private void scrollStep(int target, int dur)
	{
		// A first selection or a hidden panel switches immediately. selected then equals target,
		// so the animation loop is skipped.
		if (selected == -1)
		{
			selected = target;
			selectedWidth = font.stringWidth(((MenuPanel) tabs
					.elementAt(selected)).getTitle());
			selectedOffset = computeTabX(selected);
			((MenuPanel) tabs.elementAt(selected)).setVisible(true);
			panel.requestRepaint();
		}
		else if (!panel.isVisible())
		{
			((MenuPanel) tabs.elementAt(selected)).setVisible(false);
			selected = target;
			selectedWidth = font.stringWidth(((MenuPanel) tabs
					.elementAt(selected)).getTitle());
			selectedOffset = computeTabX(selected);
			((MenuPanel) tabs.elementAt(selected)).setVisible(true);
		}

		if (selected != target)
			PlatformFacade.hideKeyboard();
		while (selected != target)
		{
			MenuPanel old = (MenuPanel) tabs.elementAt(selected);
			MenuPanel tab2;

			int targetX = computeTabX(target);
			int x1, x2, oldX, oldY, newX, newY;

			if (target > selected)
			{
				tab2 = (MenuPanel) tabs.elementAt(selected + 1);
				oldY = -old.getY();
				newX = tab2.getWidth(); // next tab is drawn after the
										// current one
				newY = -tab2.getY();
				x1 = 0;
				x2 = -tab2.getWidth();
				oldX = 0;
			}
			else
			{
				tab2 = (MenuPanel) tabs.elementAt(selected - 1);
				newY = -tab2.getY();
				oldX = old.getWidth(); // current tab is drawn after the
										// previous one
				oldY = -old.getY();
				x1 = -tab2.getWidth();
				x2 = 0;
				newX = 0;
			}

			float x = x1;

			BaseComponent targets[] =
			{ this, panel };

			panel.setVisibleInOwner(false);
			panel.startTransition(old, tab2);
			try
			{
				// The snapshot is static and shared. It is reallocated only when the combined
				// width or the panel height changes.
				if (TabPanel.snapshot == null
						|| TabPanel.snapshot.getWidth() != old.getWidth()
								+ tab2.getWidth()
						|| TabPanel.snapshot.getHeight() != panel.getHeight())
					TabPanel.snapshot = Image.createImage(old.getWidth()
							+ tab2.getWidth(), panel.getHeight());
				Graphics g = TabPanel.snapshot.getGraphics();
				MainScreen.drawSolidColour(g, Theme.bevelDark,
						TabPanel.snapshot.getWidth(), panel.getHeight());
				// Painting each tab shifted by its own x places old and tab2 side by side in the
				// snapshot.
				old.paintContent(g, oldX - old.getX(), oldY, true);
				tab2.paintContent(g, newX - tab2.getX(), newY, true);

				float stepY = (float) (targetX - selectedOffset) / dur;
				float stepX = (float) (x2 - x1) / dur;
				float yf = selectedOffset;

				panel.snapshotting = true;
				// The first pass has dt 0 and only records the time; after that, positions advance
				// per elapsed millisecond. The loop ends only once x is clamped to x2, and it runs
				// on the calling thread.
				long lastTime = 0;
				long dt;
				while (x != x2)
				{
					dt = lastTime > 0 ? System.currentTimeMillis() - lastTime : 0;
					lastTime = System.currentTimeMillis();
					x += dt * stepX;
					yf = dt * stepY + yf;

					if (x1 < x2)
					{
						if (x >= x2)
						{
							x = x2;
							selectedOffset = targetX;
						}
						else
							selectedOffset = (int) yf;
					}
					else
					{
						// scroll left
						if (x <= x2)
						{
							x = x2;
							selectedOffset = targetX;
						}
						else
							selectedOffset = (int) yf;
					}

					panel.setScrollOffset((int) x);
					RemoteMidlet.repaintComponents(targets);
				}
				selected = target;
				selectedWidth = font.stringWidth(((MenuPanel) tabs
						.elementAt(selected)).getTitle());
			}
			catch (Exception e)
			{
				// On failure the strip jumps straight to the target and shows it.
				log.error("_scrollToTab(" + target + ")", e);
				selected = target;
				selectedWidth = font.stringWidth(((MenuPanel) tabs
						.elementAt(selected)).getTitle());
				selectedOffset = computeTabX(selected);
				((MenuPanel) tabs.elementAt(selected)).setVisible(true);
			}
			// Cleared on both paths so TabPanel goes back to painting the tabs directly.
			panel.snapshotting = false;
			panel.endTransition(tab2, old, selected);
			panel.setVisibleInOwner(true);
			RemoteMidlet.repaintComponents(targets);
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		if (isVisible() && overlapsClip(g))
		{
			try
			{
				MainScreen.fillRegion(g, Theme.bevelLight, posX, posY,
						width, height);

				if (tabs != null)
				{
					applyClip(g);

					int x = selectedOffset, y;
					int h = font.getHeight();

					g.setFont(font);
					// The increment adds the width of the title just drawn (i − 1 after i++).
					// Drawing stops once a title would start past the right edge.
					for (int i = 0; i < tabs.size() && x <= posX + width; i++, x += font
							.stringWidth(((MenuPanel) tabs.elementAt(i - 1))
									.getTitle())
							+ tabGap)
					{
						// Titles ending left of the strip are skipped, but continue still advances
						// x.
						if (x + font.stringWidth(((MenuPanel) tabs.elementAt(i))
								.getTitle()) < posX)
						{
							continue;
						}

						// While its tab is active, the selected title is drawn in the normal
						// colour.
						if (i == selected
								&& !((MenuPanel) tabs.elementAt(i)).isActive())
						{
							g.setColor(selectedColor.getRgb());
							if (alignMode == 0)
							{
								y = posY + (height - h) / 2;
								g.drawString(
										((MenuPanel) tabs.elementAt(i)).getTitle(),
										x, y, 20);
							}
							else
								g.drawString(
										((MenuPanel) tabs.elementAt(i)).getTitle(),
										x, posY, 20);
						}
						else
						{
							g.setColor(normalColor.getRgb());
							if (alignMode == 0)
							{
								y = posY + (height - h) / 2;
								g.drawString(
										((MenuPanel) tabs.elementAt(i)).getTitle(),
										x, y, 20);
							}
							else
								g.drawString(
										((MenuPanel) tabs.elementAt(i)).getTitle(),
										x, posY, 20);
						}
					}
					// Shadows are drawn after the titles so they overlay both ends.
					int[] rightShadow = MainScreen.getSideShadow(height);
					int[] leftShadow = MainScreen.getSideShadowFlipped(height);

					g.drawRGB(rightShadow, MainScreen.gradientSteps,
							posX + width - MainScreen.gradientSteps, posY, MainScreen.gradientSteps, height);
					g.drawRGB(leftShadow, MainScreen.gradientSteps,
							posX, posY, MainScreen.gradientSteps, height);
												
					restoreClip(g);
				}
				else
					log.warn("paint(...): tabs == null");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				log.error("paint(): exception: ", e);
	
				g.setColor(0xff0000);
				g.setFont(MainScreen.fontSmall);
				g.drawString("ERROR", 0, 0, 0);
			}
		}
	}

	/**
	 * The strip shares the panel's tab vector, so tabs added later appear here too.
	 */
	public final void setPanel(TabPanel panel)
	{
		this.panel = panel;
		tabs = panel.tabs;
	}

	@Override
	public final boolean setBounds(int x, int y, int w, int h)
	{
		// A pending repaint forces the font and offsets to be recomputed even when the bounds are
		// unchanged.
		if (MainScreen.repaintPending2 != false || x != posX || y != posY
				|| w != width || h != height)
		{
			super.setBounds(x, y, w, h);
			updateFont();
			startX = (int) (posX + 0.382f * width);
			if (selected >= 0)
				selectedOffset = computeTabX(selected);

			swipeThreshold = width / 6;
			return true;
		}

		return false;
	}

	@Override
	public final synchronized void handleEvent(GestureEvent ev)
	{
		// synchronized is re-entrant, so this flag is what drops events delivered on the same
		// thread while one is still being handled, e.g. during the scroll loop.
		if (!inEvent)
		{
			inEvent = true;
			if (ev.type == 9)
			{
				swipeAccum = 0;
			}
			else if (ev.type == 10)
			{
				// Dragging right past the threshold selects the previous tab, dragging left the
				// next. The threshold is subtracted so the rest of the drag carries over: with
				// width 240 (threshold 40), a 90-pixel drag moves one tab and keeps 50 toward the
				// next.
				swipeAccum += ev.endX;
				if (swipeAccum > swipeThreshold)
				{
					swipeAccum -= swipeThreshold;
					selectTab(selected - 1);
				}
				else if (swipeAccum < -swipeThreshold)
				{
					swipeAccum += swipeThreshold;
					selectTab(selected + 1);
				}
			}
			else if (ev.type == 17)
			{
				selectTab(selected - 1);
			}
			else if (ev.type == 15)
			{
				selectTab(selected + 1);
			}
			else if (ev.type == 1)
			{
				// clicks beside the selected title move one tab in that direction
				if (ev.startX < startX - selectedWidth / 2)
					selectTab(selected - 1);
				if (ev.startX > startX + selectedWidth / 2)
					selectTab(selected + 1);
			}
			inEvent = false;
		}
	}

	public final void selectPrevious()
	{
		selectTab(selected - 1);
	}

	public final MenuPanel getSelectedTab()
	{
		if (tabs != null)
		{
			if (selected >= 0 && selected < tabs.size())
				return ((MenuPanel) tabs.elementAt(selected));
		}
		return (null);
	}

	@Override
	public final void requestRepaint()
	{
		// setPanel must have been called first.
		panel.requestRepaint();
	}
}

/*
 * Composite panel that keeps child components in insertion order and leaves placement to the
 * abstract layout. Painting draws the background, then children from first to last, then the
 * border. Hit-testing walks children from last to first, so the child painted on top wins. Redraw
 * requests climb the owner chain, and only the ownerless root calls RemoteMidlet; a hidden
 * container on the way drops them. setBounds and update are the paths that trigger layout.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.bravemex.platform.Colour;
import java.util.Vector;

public abstract class ContainerPanel extends BaseComponent
{
	private static Logger log = LoggerFactory.getLogger(ContainerPanel.class);
	Vector children;
	Colour border;
	protected Colour background;
	protected String helpPage = null;
	protected int defaultMode = 2;
	protected boolean autoRefresh = false;
	protected float aspectRatio = 1;
	
	public ContainerPanel()
	{
		init();
	}
	
	public ContainerPanel(int w, int h)
	{
		super(0, 0, w, h);
		init();
	}
	
	public ContainerPanel(ContainerPanel owner2)
	{
		super(owner2);
		init();
	}
	
	private void init()
	{
		children = new Vector();
		// aspectRatio is height over width; if width is still 0 here, the float division gives
		// Infinity, or NaN when height is also 0, instead of throwing; setBounds handles zero
		// width separately.
		aspectRatio = height / (float)width;
	}
	
	public TextButton findButton(String name)
	{
		// Searches direct children only, not nested containers, and returns the first TextButton
		// whose name matches ignoring case; a null name matches nothing.
		for (int i = 0; i < children.size(); i++)
			if (TextButton.class.isAssignableFrom(children.elementAt(i).getClass()) && ((TextButton)children.elementAt(i)).getName().equalsIgnoreCase(name))
				return (TextButton)children.elementAt(i);
		return null;
	}
	
	public abstract void layout();
	
	/* 
	 * Paints us and our children.
	 */
	@Override
	public void paint(Graphics canvas)
	{
		paintChildren(canvas, isVisible());
	}
	
	public final void paintChildren(Graphics canvas, boolean check)
	{
		// check is normally isVisible(); if any paint call throws, the rest of this container is
		// skipped and a red ERROR is drawn at the canvas origin instead.
		if (check && overlapsClip(canvas))
		{
			try
			{
				if (background != null)
				{
					canvas.setColor(background.getRgb());
					canvas.fillRect(posX, posY, width, height);
				}
				
				for (int i = 0; i < children.size(); i++)
					((BaseComponent)children.elementAt(i)).paint(canvas);
				
				if (border != null)
				{
					canvas.setColor(border.getRgb());
					canvas.drawRect(posX, posY, width - 1, height - 1);
				}
			} catch (final Exception e)
			{
				log.error("paint(): exception: ", e);
				canvas.setColor(0xff0000);
				canvas.setFont(MainScreen.fontSmall);
				canvas.drawString("ERROR", 0, 0, 0);
			}
		}
	}
	
	public final void addChild(BaseComponent add)
	{
		if (add != null)
			children.addElement(add);
	}
	
	public void collectTargets(Vector selection, int x, int y)
	{
		// The bounds test includes the right and bottom edge. Only the topmost visible child at
		// the point is considered. It is added when its state is nonzero, and if it is itself a
		// container the search continues inside it even when its state is 0, so the vector fills
		// from outer to inner.
		if (x >= posX && y >= posY && x <= posX + width && y <= posY + height)
		{
			BaseComponent child = findChildAt(x, y);
			if (child != null)
			{
				final int state = child.getState();
				if (state != 0)
					selection.addElement(child);
				final Class owner = ContainerPanel.class;
				if (owner.isAssignableFrom(child.getClass()))
					((ContainerPanel)child).collectTargets(selection, x, y);
			}
		}
	}
	
	public boolean handlesKey(int key)
	{
		return false;
	}

	@Override
	public boolean setBounds(final int x, final int y, final int w, final int h)
	{
		boolean dirty = false;
		// A pending global repaint forces relayout even when the bounds are unchanged; with zero
		// width aspectRatio falls back to the height itself, e.g. 0 x 120 gives 120.
		if (MainScreen.repaintPending2 || x != posX || y != posY || w != width || h != height)
		{
			posX = x;
			posY = y;
			width = w;
			height = h;
			if (width > 0)
				aspectRatio = height / (float)width;
			else
				aspectRatio = height;
			layout();
			dirty = true;
		}
		return dirty;
	}
	
	public void update()
	{
		// Only the root lays itself out and requests a repaint; every other container forwards to
		// its owner.
		if (owner == null)
		{
			layout();
			requestRepaint();
		}
		else
			owner.update();
	}
	
	public int getPreferredSize(int size)
	{
		return getHeight();
	}
	
	public BaseComponent findChildAt(int x, int y)
	{
		if (x >= posX && y >= posY && x <= posX + width && y <= posY + height)
		{
			// Last-added children are tested first, matching paint order where later children are
			// drawn over earlier ones.
			for (int i = children.size() - 1; i >= 0; i--)
			{
				final BaseComponent child = (BaseComponent)children.elementAt(i);
	    		if (child.isVisible())
	    			if (child.containsPoint(x, y))
	    				return child;
			}
		}
		return null;
	}
	
	@Override
	public void invalidateRegion(int x, int y, int w, int h)
	{
		if (visible)
		{
			if (owner != null)
				owner.invalidateRegion(x, y, w, h);
			else
	    		RemoteMidlet.requestRedraw(x, y, w, h);
		}
	}
	
	protected final void removeChild(BaseComponent remove)
	{
		children.removeElement(remove);
	}
	
	public int getPreferredWidth()
	{
		return getWidth();
	}
	
	public IndexedValue getOwnerTab(BaseComponent child)
	{
		// The argument is ignored; the container asks its owner with itself as the child, so the
		// root returns null.
		return (owner != null) ? owner.getOwnerTab(this) : null;
	}
	
	@Override
	public void invalidateArea(int x, int y, int w, int h)
	{
		if (visible)
		{
			if (owner != null)
				owner.invalidateArea(x, y, w, h);
			else
				RemoteMidlet.repaintRegion(x, y, w, h);
		}
	}
	
	public void setAutoRefresh(boolean state)
	{
		autoRefresh = state;
	}
	
	@Override
    public void requestRepaint()
    {
    	if (visible)
    	{
    		if (owner != null)
    			owner.invalidateRegion(posX, posY, width, height);
    		else
    			RemoteMidlet.requestRedraw(posX, posY, width, height);
    	}
    }
    
	/**
	 * Unlike requestRepaint, which sends this container's bounds up the invalidateRegion chain to
	 * requestRedraw, this uses the invalidateArea chain and at the root refreshes the whole
	 * display rather than a region.
	 */
	@Override
	public void repaint()
	{
		if (visible)
		{
			if (owner != null)
				owner.invalidateArea(posX, posY, width, height);
			else
				RemoteMidlet.refreshDisplay();
		}
	}
	
	public void openHelp()
	{
		if (helpPage != null)
			RemoteMidlet.mainScreen.showNotice(helpPage.toString());
	}
	
	public final boolean isAutoRefresh()
	{
		return autoRefresh;
	}
	
	public final float getAspectRatio()
	{
		return aspectRatio;
	}
	
	public void propagateReset()
	{
		// Code 21 goes to this container first and then to each child; nested containers recurse
		// through propagateReset, so every descendant receives the event.
		handleEvent(new GestureEvent(21, 0, 0, 0, 0, 0, 0, 0));
		if (children != null)
			for (int i = 0; i < children.size(); i++)
			{
				final Class clazz = ContainerPanel.class;
				final BaseComponent item = (BaseComponent)children.elementAt(i);
				if (clazz.isInstance(item))
					((ContainerPanel)item).propagateReset();
				else
					item.handleEvent(new GestureEvent(21, 0, 0, 0, 0, 0, 0, 0));
			}
	}
}

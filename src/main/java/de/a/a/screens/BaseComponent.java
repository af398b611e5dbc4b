/*
 * Defines the common base for on-screen components: a rectangle, an owning ContainerPanel, a
 * visibility flag and a saved clip. Subclasses implement paint, and may wrap their drawing in
 * applyClip and restoreClip so it stays inside their own bounds. Every geometry change
 * (setPosition, setSize, setWidth, centerAt, setCentered) goes through the overridable setBounds.
 * Repaint requests are forwarded to the owner only while the component is visible and has an
 * owner, so a hidden or detached component never asks for a redraw.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.ui.events.GestureEvent;
import de.remote.app.util.geom.Rect;

public abstract class BaseComponent
{

    /**
     * Single-bit values from 0x0001 to 0x10000, meant to be ORed into masks. They are static but
     * not final, so a mask built from them takes whatever values they hold when that mask is
     * computed.
     */
    public static int     FLAG_BIT_1  = 0x0001;
    public static int     FLAG_BIT_2  = 0x0002;
    public static int     FLAG_BIT_3  = 0x0004;
    public static int     FLAG_BIT_4  = 0x0008;
    public static int     FLAG_BIT_5  = 0x0010;
    public static int     FLAG_BIT_6  = 0x0020;
    public static int     FLAG_BIT_7  = 0x0040;
    public static int     FLAG_BIT_8  = 0x0080;
    public static int     FLAG_BIT_9  = 0x0100;
    public static int     FLAG_BIT_10 = 0x0200;
    public static int     FLAG_BIT_11 = 0x0400;
    public static int     FLAG_BIT_12 = 0x0800;
    public static int     FLAG_BIT_13 = 0x1000;
    public static int     FLAG_BIT_14 = 0x2000;
    public static int     FLAG_BIT_15 = 0x4000;
    public static int     FLAG_BIT_16 = 0x8000;
    public static int     FLAG_BIT_17 = 0x10000;
    protected long        timestamp;
    protected int         posX;
    protected int         posY;
    protected int         width;
    protected int         height;
    protected ContainerPanel  owner;
    /**
     * Starts at 0. The copy constructor copies it and getState returns it.
     */
    protected int         state       = 0;
    protected boolean		      visible;
    /**
     * Holds the clip that applyClip saves for restoreClip. It is allocated on the first applyClip
     * and reused after that, and is null until then.
     */
    protected Rect        clipRect;
    private static Logger log         = LoggerFactory
                                              .getLogger(de.a.a.screens.BaseComponent.class);

    /**
     * The -1 bounds mean position and size are not yet set. The component has no owner and starts
     * hidden.
     */
    public BaseComponent()
    {
        setBoundsAndOwner(-1, -1, -1, -1, null);
    }

    /**
     * Copies bounds, owner, visibility and state. The saved clip is not shared: the copy allocates
     * its own on its first applyClip.
     */
    public BaseComponent(BaseComponent basecomponent)
    {
        setBoundsAndOwner(basecomponent.posX, basecomponent.posY,
                basecomponent.width, basecomponent.height,
                basecomponent.owner);
        visible = basecomponent.visible;
        state = basecomponent.state;
        clipRect = null;
    }

    public BaseComponent(int i, int j, int k, int l)
    {
        setBoundsAndOwner(i, j, k, l, null);
    }

    public BaseComponent(ContainerPanel panel)
    {
        setBoundsAndOwner(-1, -1, -1, -1, panel);
    }

    /**
     * Every constructor goes through here, so each component starts invisible. The copy
     * constructor sets visibility again after this call.
     */
    private void setBoundsAndOwner(int i, int j, int k, int l, ContainerPanel panel)
    {
        posX = i;
        posY = j;
        width = k;
        height = l;
        owner = panel;
        visible = false;
    }

    public abstract void paint(Graphics g);

    public final void setOwner(ContainerPanel panel)
    {
        owner = panel;
    }

    /**
     * Needs a non-null owner. The call acts on the owner's visibility, not on this component's own
     * flag.
     */
    public void setVisibleInOwner(boolean flag)
    {
        owner.setVisibleInOwner(flag);
    }

    /**
     * The base version only stores the values and reports false. An override can return true to
     * signal a change, and because the sizing and positioning helpers all call this method, the
     * override sees every geometry change.
     */
    public boolean setBounds(int i, int j, int k, int l)
    {
        posX = i;
        posY = j;
        width = k;
        height = l;
        return false;
    }

    public void handleEvent(GestureEvent gestureevent)
    {
    }

    public void invalidateRegion(int i, int j, int k, int l)
    {
        if (visible && owner != null)
            owner.invalidateRegion(i, j, k, l);
    }

    // saves the current clip and narrows it to this component's bounds
    protected final void applyClip(Graphics g)
    {
        if (clipRect == null)
            clipRect = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        else
            clipRect.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        // The component's edges are intersected with the saved clip. Example: clip (0,0,100,100)
        // and component x=80, width=50 give left 80 and right 130. The right edge is beyond 100,
        // so the width becomes 100-80=20.
        int i = posX;
        int j = posX + width;
        int k = posY;
        int l = posY + height;
        if (i < clipRect.x)
            i = clipRect.x;
        if (k < clipRect.y)
            k = clipRect.y;
        int i1;
        if (j > clipRect.x + clipRect.width)
            i1 = clipRect.x + clipRect.width - i;
        else
            i1 = j - i;
        int j1;
        if (l > clipRect.y + clipRect.height)
            j1 = clipRect.y + clipRect.height - k;
        else
            j1 = l - k;
        // If the component lies wholly outside the clip, the computed width or height comes out
        // zero or negative.
        g.setClip(i, k, i1, j1);
    }

    public void setVisible(boolean flag)
    {
        visible = flag;
    }

    public final void setPosition(int i, int j)
    {
        setBounds(i, j, width, height);
    }

    public void invalidateArea(int i, int j, int k, int l)
    {
        if (visible && owner != null)
            owner.invalidateArea(i, j, k, l);
    }

    /**
     * Does nothing unless applyClip has run at least once. Only one saved clip exists, so a second
     * applyClip before restoreClip replaces the first saved clip.
     */
    protected final void restoreClip(Graphics g)
    {
        if (clipRect != null)
            g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    }

    public final void setWidth(int i)
    {
        setSize(i, height);
    }

    public void centerAt(int i, int j)
    {
        // Example: with width 40 and height 20, centerAt(100,50) moves the top-left corner to
        // (80,40) and keeps the size.
        setBounds(i - width / 2, j - height / 2, width, height);
    }

    public final void setCentered(int i, int j, int k, int l)
    {
        // Same arithmetic as centerAt, but it also sets the new size. setCentered(100,50,40,20)
        // gives bounds (80,40,40,20).
        setBounds(i - k / 2, j - l / 2, k, l);
    }

    public final boolean overlapsClip(Graphics g)
    {
        // Uses strict overlap of the x ranges and the y ranges. A component whose edge only
        // touches the clip's edge, or whose width or height is 0, does not count as overlapping.
        return Math.max(posX, g.getClipX()) < Math.min(posX
                + width, g.getClipX() + g.getClipWidth())
                && Math.max(posY, g.getClipY()) < Math.min(posY
                        + height, g.getClipY() + g.getClipHeight())  ;
    }

    public void requestRepaint()
    {
        // Asks the owner to invalidate a region, while repaint below uses the owner's
        // invalidateArea. Both cover exactly this component's bounds.
        if (visible && owner != null)
            owner.invalidateRegion(posX, posY, width, height);
    }

    public final void setSize(int i, int j)
    {
        setBounds(posX, posY, i, j);
    }

    public final boolean containsPointInOwner(int i, int j)
    {
        // When the owner returns a pair for this component, its count shifts the x test and its
        // index shifts the y test. Otherwise the plain containsPoint test applies.
        if (owner != null)
        {
            IndexedValue pair = owner.getOwnerTab(this);
            if (pair != null)
            {
                if (i >= posX + pair.count
                        && i <= posX + pair.count + width
                        && j >= posY + pair.index
                        && j <= posY
                        + pair.index + height)
                    return true;
                else
                    return false;
            }
        }
        return containsPoint(i, j);
    }

    public boolean containsPoint(int i, int j)
    {
        // Both edges are inclusive, so a component of width 10 at x=0 accepts x from 0 to 10.
        return i >= posX && i <= posX + width && j >= posY && j <= posY + height;
    }

    public void repaint()
    {
        if (visible && owner != null)
            owner.invalidateArea(posX, posY, width, height);
    }

    public final ContainerPanel getOwner()
    {
        return owner;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final int getState()
    {
        return state;
    }

    public final int getX()
    {
        return posX;
    }

    public final int getY()
    {
        return posY;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }
}

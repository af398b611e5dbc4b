/*
 * A mutable rectangle with public fields; values are stored as given, so a negative width or
 * height is kept as it is.
 */
package de.remote.app.util.geom;

/**
 * A rectangle given by its top left corner and its size.
 */
public class Rect
{
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height)
    {
        set(x, y, width, height);
    }

    /**
     * Final, so the constructor's call can never reach an override in a subclass.
     */
    public final void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

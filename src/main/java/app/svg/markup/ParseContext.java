/*
 * Pooled context that holds one element's view size, cursor, tag, paint, font metrics and a link
 * to the ContextList stack it belongs to. obtain takes a context from a shared free list, or
 * creates one, and resets its fields to starting values before applying its arguments. recycle
 * pushes it back, after which the caller must not use it.
 */
package app.svg.markup;

import app.dialog.Font;
import app.dialog.Image;

/**
 * Pooled per-element context state.
 */
public final class ParseContext {
    private static ParseContext pool;
    public ElementNode element;
    public ContextList stack;
    public int viewWidth;
    public int viewHeight;
    public int viewY;
    public int cursor;
    public String tag;
    public Image paint;
    private ParseContext nextFree;
    public int flags = 0;
    public Font matrix = Font.getDefault();
    /**
     * dpi and the other defaults here match what obtain resets, so a new context and a reused one
     * start alike.
     */
    public int dpi = Config.defaults.getRgb();
    public int zIndex = -1;
    public int alpha = 32;
    public String label = null;

    private ParseContext() {
    }

    private static synchronized ParseContext obtainFromPool() {
        ParseContext context;
        if (pool != null) {
            context = pool;
            pool = context.nextFree;
        } else {
            context = new ParseContext();
        }

        return context;
    }

    /**
     * matrix is first reset to the default font and then replaced by metrics, so the argument is
     * what remains. The element field is not cleared, so a reused context still refers to its
     * earlier node until the caller assigns one.
     */
    public static ParseContext obtain(int viewWidth, Font metrics, ContextList stack) {
        ParseContext context = obtainFromPool();
        context.flags = 0;
        context.paint = null;
        context.stack = null;
        context.tag = null;
        context.viewWidth = 0;
        context.viewHeight = 0;
        context.cursor = 0;
        context.viewY = 0;
        context.matrix = Font.getDefault();
        context.dpi = Config.defaults.getRgb();
        context.zIndex = -1;
        context.label = null;
        context.alpha = 32;
        context.matrix = metrics;
        context.viewWidth = viewWidth;
        context.viewHeight = 0;
        context.stack = stack;
        context.viewY = 0;
        context.cursor = 0;
        return context;
    }

    /**
     * Pushes the context onto the shared free list. It is synchronized together with
     * obtainFromPool, so the list head stays consistent.
     */
    public static synchronized void recycle(ParseContext context) {
        context.nextFree = pool;
        pool = context;
    }
}

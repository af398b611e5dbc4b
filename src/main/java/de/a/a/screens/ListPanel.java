/*
 * Holds a Vector of ListItem rows of equal rowHeight and scrolls them vertically, painting only
 * the rows from firstVisible to lastVisible. Rows arrive either through handleMessage, where a
 * header clears the list, list messages append rows and icon messages decorate the last row, or
 * through addItem. handleEvent turns touch events into selection changes, listener callbacks and
 * scrolling. A release launches a fling whose speed and deceleration paint advances frame by
 * frame, asking the owner to repaint until scrollTo reaches a bound or the speed changes sign.
 * Selected rows are tracked both by each item's flag and in selectedItems.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.Message;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.talrolor.ui.events.GestureListener;
import de.talrolor.ui.events.GestureTracker;
import de.talrolor.ui.events.ScrollInfo;
import de.bravemex.color.MathUtils;
import java.util.Vector;

/**
 * Implements a scrollable list of ListItem's which may be selected or pressed.
 */
public class ListPanel extends BaseComponent implements GestureListener {

    private static Logger log = LoggerFactory.getLogger(ListPanel.class);

    /**
     * Converts gesture velocities from events and the fling tracker into scroll speeds.
     */
    static float dragScale = 1000f;

    /**
     * Scales with the screen's short side; e.g. 720 px gives 5000 * 720 / 360 = 10000.
     */
    static float maxFling = (5000f * (float) MainScreen.shortSide) / 360f;

    static float friction = 100.0f;

    /**
     * Lower bound for the magnitude of the deceleration during a fling, so a slow tail still comes
     * to a stop.
     */
    static float minFling = 50.0f;

    final static float itemHeight = MainScreen.scale(200);

    /**
     * Static, so every ListPanel shares it; it collects samples during a drag and is cleared after
     * each release.
     */
    private static GestureTracker flingTracker = new GestureTracker();

    private ScrollInfo dragEvent;

    /**
     * Per-second rate, set opposite to velocity on release and recomputed in paint each frame.
     */
    private float deceleration;

    protected ListListener listener;

    ListItem selectedItem;

    protected final Vector selectedItems = new Vector();

    private long startTime = -1;

    private long now = -1;

    private long lastFrameTime = -1;

    /**
     * Launch velocity of the current fling; paint keeps animating only while it has the same sign
     * as speed.
     */
    private float velocity = 0f;

    /**
     * Current fling speed, which decays in paint.
     */
    float speed = 0f;

    /**
     * Fractional scroll position during a fling, so sub-pixel steps accumulate before scrollTo
     * truncates them.
     */
    private float offset = -1;

    /**
     * Row that currently carries the marker icon from the last TYPE_COMMAND message; -1 means
     * none.
     */
    int selectedIndex = -1;

    int scrollX = 0;

    /**
     * Starts at -gradientSteps, so the first row begins below the top shadow band; getScrollX and
     * getScrollY return the negated values.
     */
    int scrollY = 0;

    /**
     * firstVisible and lastVisible are inclusive bounds of the rows that paint draws; scrollTo
     * keeps one extra row on each side.
     */
    int firstVisible = 0;

    int lastVisible = 0;

    int padding = 0;

    /**
     * When set, it is deselected whenever rows are added or cleared.
     */
    ListItem pressedItem = null;

    /**
     * Width in pixels of the left selection column measured from posX; while it is 0, no touch
     * inside the panel reaches the selection branch of handleEvent.
     */
    int visibleCount = 0;

    /**
     * When false, dragging an item does not select it.
     */
    boolean selectable = true;

    /**
     * When enabled, tapping on items will add them to the selection state like a checkbox list
     * instead of accepting a single selected item.
     */
    boolean dragMode = false;

    /**
     * When not null, renders the message instead of the list items themselves.
     */
    String message = null;

    /**
     * Locked by paint and clearItems, so rows are never removed while they are being drawn.
     */
    protected final Vector items = new Vector();

    private RemoteMidlet app;

    /**
     * Either the listener given to the constructor or, when that is null, this panel itself.
     */
    private GestureListener gestureListener;

    public Font font;

    public int charWidth;

    /**
     * 2.2 times the font height, rounded; e.g. a 14 px font gives 30.8, rounded to 31.
     */
    int rowHeight;

    /**
     * Creates a new instance of <code>ListPanel</code>.
     */
    public ListPanel(ContainerPanel parent, GestureListener listener, RemoteMidlet app) {

        super(parent);

        state = FLAG_BIT_1 | FLAG_BIT_2 | FLAG_BIT_7 | FLAG_BIT_4;

        this.app = app;

        if (listener != null) {

            this.gestureListener = listener;

        } else {

            this.gestureListener = this;
        }

        font = MainScreen.fontNormal;

        // Width of the digit 8, used as a per-character measure.
        charWidth = font.stringWidth("8");

        scrollX = 0;

        scrollY = -MainScreen.gradientSteps;

        rowHeight = MathUtils.round(1.1f * 2 * font.getHeight());

        padding = 0;

    }

    /**
     * Sets the same two state bits that a fling release clears in handleEvent.
     */
    private void flagRepaint() {

        state |= FLAG_BIT_2 | FLAG_BIT_4;
    }

    /**
     * Clamps offset to the range from -gradientSteps to content height - height + gradientSteps,
     * and returns false when it clamped or when all rows fit; paint ends a fling on false. For
     * example, 10 rows of 31 give 310; with height 200 and 8 steps the maximum is 118, so 150
     * becomes 118 and the method returns false. It then recomputes the visible range and updates
     * each row's visibility flag.
     */
    private synchronized boolean scrollTo(int offset) {

        boolean validOffset = true;

        scrollY = offset;

        // When the content is no taller than the panel, the list is pinned at its top.
        if ((rowHeight * items.size()) <= height) {

            scrollY = -MainScreen.gradientSteps;

            validOffset = false;

        } else {

            if (scrollY < -MainScreen.gradientSteps) {

                scrollY = -MainScreen.gradientSteps;

                validOffset = false;
            }

            if (scrollY > ((rowHeight * items.size()) - height) + MainScreen.gradientSteps) {

                scrollY = (rowHeight * items.size()) - height + MainScreen.gradientSteps;

                validOffset = false;
            }
        }

        // old values
        int oldFirst = firstVisible;
        int oldLast = lastVisible;

        // update visible item bounds
        firstVisible = (scrollY / rowHeight) - 1;

        if (firstVisible < 0)
            firstVisible = 0;

        lastVisible = ((scrollY + height) / rowHeight) + 1;

        // With no rows the limit is -1, so lastVisible becomes -1 and both loops below run zero
        // times.
        if (lastVisible > (items.size() - 1))
            lastVisible = items.size() - 1;

        // hide all items between old first and last visible
        if (oldLast < items.size()) {
            // The guard skips hiding when the old range no longer fits the current row count, e.g.
            // after the vector was emptied.
            for (int i = oldFirst; i <= oldLast; i++) {

                ((ListItem) items.elementAt(i)).setVisible(false);
            }
        }

        // set all visible again
        for (int i = firstVisible; i <= lastVisible; i++) {

            ((ListItem) items.elementAt(i)).setVisible(true);
        }

        return validOffset;
    }

    /**
     * No clamping is applied, and the method always reports success.
     */
    private synchronized boolean setScrollX(int offset) {

        scrollX = offset;

        return true;
    }

    /**
     * Maps the y coordinate to a row through indexAt; returns null outside the rows.
     */
    protected final ListItem itemAt(int y) {

        int index = indexAt(y);

        return index != -1 ? ((ListItem) items.elementAt(index)) : null;
    }

    /**
     * Paints the list and advances a running fling.
     * 
     * @param g
     *            Graphics context.
     */
    @Override
    public final synchronized void paint(Graphics g) {

        // An invisible panel only stops any running fling via resetMotion and paints nothing.
        if (this.isVisible()) {
            try {

                // timestamp is refreshed only while logging is enabled.
                if (log.isEnabled()) {

                    timestamp = System.currentTimeMillis();
                }

                // Drawing stays clipped to the panel until restoreClip below.
                applyClip(g);

                // cover whole area
                g.setColor(Theme.bevelDark.getRgb());
                g.fillRect(posX, posY, width, height);

                if (log.isEnabled()) {

                    timestamp = System.currentTimeMillis();
                }

                // A fling continues only while velocity and speed share a sign; once speed reaches
                // zero or crosses it, the else branch resets all motion.
                if ((velocity > 0.0f) && (speed > 0.0f) || (velocity < 0.0f) && (speed < 0.0f)) {

                    // get current time
                    now = System.currentTimeMillis();

                    // Seconds since the previous frame; the release handler sets lastFrameTime, so
                    // the first frame measures from the release. For example, 33 ms gives 0.033.
                    float dt = (float) (now - lastFrameTime) / 1000.0f;

                    lastFrameTime = now;

                    if ((velocity > 0.0f) && (speed > 0.0f) || (velocity < 0.0f) && (speed < 0.0f)) {

                        // s= v(t) - 0.5 * (a * t^2)
                        offset = offset - (speed * dt - 0.5f * deceleration * dt * dt);

                        // Applies s = v t - a t² / 2 against the offset. For example, speed 1000,
                        // deceleration -1000 and dt 0.05 move offset by -(50 + 1.25) = -51.25. If
                        // scrollTo has to clamp, the fling stops at the bound.
                        if (!scrollTo((int) offset)) {

                            speed = 0.0f;
                            deceleration = 0.0f;

                            flagRepaint();

                            if (log.isEnabled()) {
                            }

                        } else {

                            // The deceleration is reset to oppose the new speed with equal
                            // magnitude, so the speed shrinks in proportion to itself; e.g. 1000
                            // with dt 0.05 drops to 950, and the deceleration becomes -950.
                            speed = speed + dt * deceleration;
                            deceleration = -speed;

                            // Below, a deceleration weaker than minFling is raised to minFling, so
                            // the speed reaches zero in finite time; at -50 and dt 0.05 it drops
                            // by 2.5 per frame.
                            log.isEnabled();

                            // stop too short scroll movements
                            if ((deceleration < 0.0f) && (deceleration > -minFling))
                                deceleration = -minFling;
                            else if ((deceleration > 0.0f) && (deceleration < minFling))
                                deceleration = minFling;

                            if (log.isEnabled()) {
                            }
                        }

                    } else {

                        velocity = 0.0f;
                        speed = 0.0f;
                        deceleration = 0.0f;

                        flagRepaint();
                    }

                    // Requests the next frame, so the animation keeps running through repeated
                    // paint calls.
                    owner.requestRepaint();

                } else {

                    velocity = 0.0f;
                    speed = 0.0f;
                    deceleration = 0.0f;

                    flagRepaint();
                }

                if (log.isEnabled()) {

                    timestamp = System.currentTimeMillis();
                }

                // When a message is set, it replaces the rows and the shadows entirely.
                if (message != null) {

                    g.setColor(Theme.iconAccent.getRgb());
                    g.setFont(font);
                    g.drawString(message, posX + width / 2, posY + height / 2, 65);

                } else {

                    // Holding the items lock keeps clearItems, which takes the same lock, from
                    // emptying the vector during this loop.
                    synchronized (items) {

                        for (int i = firstVisible; i <= lastVisible; i++) {

                            ((ListItem) items.elementAt(i)).paint(g);
                        }
                    }

                    // Three gradient bands are drawn: one along the top, a flipped one along the
                    // bottom and a vertical one along the right edge. Each scanline length is the
                    // array length divided by gradientSteps.
                    int[] leftShadow = MainScreen.getTopShadow(width);
                    int[] rightShadow = MainScreen.getTopShadowFlipped(width);
                    int[] bottomShadow = MainScreen.getBottomShadow(height);

                    g.drawRGB(leftShadow, leftShadow.length / MainScreen.gradientSteps, posX, posY, width,
                            MainScreen.gradientSteps);
                    g.drawRGB(rightShadow, rightShadow.length / MainScreen.gradientSteps, posX, (posY + height)
                            - MainScreen.gradientSteps, width, MainScreen.gradientSteps);

                    g.drawRGB(bottomShadow, MainScreen.gradientSteps, posX + width - MainScreen.gradientSteps, posY,
                            MainScreen.gradientSteps, height);
                }

                // restore clip
                restoreClip(g);

                log.isEnabled();

            } catch (Exception ex) {

                // something went wrong
                ex.printStackTrace();

                // As in ListItem, failures are logged and shown as a red ERROR marker instead of
                // propagating.
                log.error("paint(): exception: ", ex);

                // show error signal
                g.setColor(0x00ff0000);
                g.setFont(MainScreen.fontSmall);
                g.drawString("ERROR", 0, 0, 0);
            }

        } else {

            resetMotion();
        }
    }

    /**
     * Pauses the fling speed and, only when getState() is 0, scrolls by the ScrollInfo deltas.
     */
    @Override
    public final synchronized void onGesture(ScrollInfo info) {

        log.isEnabled();

        if (info != null) {

            dragEvent = info;

            // pause movement
            speed = 0f;

            flagRepaint();

            // adjust view position
            if (info.getState() == 0) {

                // Subtracting moves the content with the finger; e.g. scrollY 100 and info.scrollY
                // 20 give scrollTo(80).
                scrollTo(scrollY - (int) info.scrollY);

                setScrollX(scrollX - (int) info.scrollX);

                owner.requestRepaint();
            }
        }
    }

    /**
     * Places the row directly below the current last one; e.g. with two rows it starts at posY + 2
     * * rowHeight. The visible range is only recomputed by the next scrollTo, such as the one a
     * TYPE_END message triggers.
     */
    public final void addItem(ListItem item) {

        if (pressedItem != null) {

            pressedItem.setSelected(false);
        }

        item.setBounds(posX + padding, posY + (items.size() * rowHeight), width - padding * 2, rowHeight);

        items.addElement(item);
    }

    /**
     * Acts only when the requested state differs from the item's flag, so selectedItems never
     * receives the same item twice.
     */
    protected final void setSelected(ListItem item, boolean state) {

        if (item != null) {

            if (!state && item.isSelected()) {

                item.setSelected(state);

                synchronized (selectedItems) {

                    selectedItems.removeElement(item);
                }

                requestRepaint();

            } else if (state && !item.isSelected()) {

                item.setSelected(state);

                synchronized (selectedItems) {

                    selectedItems.addElement(item);
                }

                requestRepaint();
            }
        }
    }

    public final void setListener(ListListener listener) {

        this.listener = listener;
    }

    public final void handleMessage(Message msg) {

        // Icon and icon-id messages decorate the most recently added row, so they rely on a list
        // message having added one first.
        if (msg.getType() == Message.TYPE_HEADER) {

            clearItems();

        } else if (msg.getType() == Message.TYPE_LIST) {

            addTextItem(msg.getStringArray());

        } else if (msg.getType() == Message.TYPE_ICON) {

            Image img = msg.getIcon();

            if (img != null) {

                ((ListItem) items.lastElement()).setIcon(img);

            } else {

                log.warn("setIconLastListItem(...): icon == null");
            }

        } else if (msg.getType() == Message.TYPE_ICON_ID) {

            Integer idx = msg.getIconId();

            if (idx != null) {

                ((ListItem) items.lastElement()).setIconIndex(idx);

            } else {

                log.warn("setIconLastListItem(...): icon == null");
            }

        } else if (msg.getType() == Message.TYPE_COMMAND) {

            // extract id, image
            int id = msg.getId();

            // Moves the marker icon from the previously marked row to row id; an id outside the
            // rows only clears the old marker.
            Image arrow = msg.getIcon();

            // reset selected icon image
            if ((selectedIndex >= 0) && (selectedIndex < items.size())) {

                ((ListItem) items.elementAt(selectedIndex)).setIcon((Image) null);

                ((ListItem) items.elementAt(selectedIndex)).requestRepaint();
            }

            // change selection
            selectedIndex = id;

            // set selected icon image
            if ((selectedIndex >= 0) && (selectedIndex < items.size())) {

                ((ListItem) items.elementAt(selectedIndex)).setIcon(arrow);

                ((ListItem) items.elementAt(selectedIndex)).requestRepaint();
            }

        } else if (msg.getType() == Message.TYPE_MESSAGE) {

            // The message text replaces the rows in paint, and both scroll positions are reset.
            message = msg.getMessage();

            scrollTo(-MainScreen.gradientSteps);

            setScrollX(0);

        } else if (msg.getType() == Message.TYPE_END) {

            // Resetting the scroll also recomputes the visible range for the rows added since the
            // header.
            scrollTo(-MainScreen.gradientSteps);

            setScrollX(0);
        }
    }

    /**
     * Builds a ListItem from the texts, with the same placement rule as addItem; this method can
     * be overridden.
     */
    protected void addTextItem(String[] text) {

        if (pressedItem != null) {

            pressedItem.setSelected(false);
        }

        ListItem item = new ListItem(text, posX + padding, posY + (items.size() * rowHeight), width - padding * 2,
                rowHeight, this, font);

        items.addElement(item);
    }

    @Override
    public final boolean setBounds(int x, int y, int w, int h) {

        boolean changed = false;

        // Rows are repositioned only when a bound actually changes; the return value reports
        // whether one did.
        if ((x != posX) || (y != posY) || (w != width) || (h != height)) {

            // set component bounds
            super.setBounds(x, y, w, h);

            // update bounds of all children
            int itemX = x + padding;
            int itemW = w - padding * 2;

            for (int i = 0; i < items.size(); i++) {

                ((ListItem) items.elementAt(i)).setBounds(itemX, y + (i * rowHeight), itemW, rowHeight);
            }

            // scroll to recalculate visible area
            setScrollX(scrollX);
            // Re-clamps the scroll position against the new height and refreshes row visibility.
            scrollTo(scrollY);

            changed = true;
        }

        return changed;
    }

    @Override
    public synchronized void handleEvent(GestureEvent event) {

        // Events starting left of posX + visibleCount drive selection; all others drive listener
        // callbacks and scrolling. Type 19 only stops motion.
        if (event.type == 19) {

            resetMotion();

        } else if (event.startX < posX + visibleCount) {

            // touches in the left column change the selection
            if (event.type == 1) {

                ListItem item = itemAt(event.startY);

                if (item != null) {

                    RemoteMidlet.sleepFor(1);

                    // In drag mode a tap toggles the row; otherwise it replaces the selection with
                    // the single tapped row, unless that row is already selected.
                    if (dragMode) {

                        // toggle selection
                        toggleSelection(item);

                    } else {

                        if (!item.isSelected()) {

                            clearSelection();

                            // select item
                            setSelected(itemAt(event.startY), true);
                        }
                    }
                }

            } else if (event.type == 12) {

                // start a selection drag, toggling the item under the finger
                selectedItem = itemAt(event.startY);

                if (selectedItem != null) {

                    // The first row is never toggled by a selection drag.
                    if (selectedItem != items.firstElement()) {

                        RemoteMidlet.sleepFor(0);

                        toggleSelection(selectedItem);
                    }
                }

            } else if (event.type == 13) {

                // is there a origin?
                if (selectedItem != null) {

                    ListItem item = itemAt(event.startY);

                    // Each new row under the finger takes the origin row's selection state and
                    // then becomes the origin, so one stroke selects or deselects a run of rows.
                    if ((item != null) && (item != selectedItem)) {

                        if (item != items.firstElement()) {

                            RemoteMidlet.sleepFor(0);

                            setSelected(item, selectedItem.isSelected());

                            selectedItem = item;
                        }
                    }
                }

            } else if (event.type == 14) {

                // stop selection
                selectedItem = null;
            }

        } else {

            if (event.type == 1) {

                ListItem item = itemAt(event.startY);

                if (item != null) {

                    RemoteMidlet.sleepFor(1);

                    if (listener != null)
                        listener.onItemReleased(item, indexAt(event.startY));
                }

            } else if (event.type == 3) {

                ListItem item = itemAt(event.startY);

                if (item != null) {

                    // With selection disabled, a type 3 event changes no selection but still
                    // reaches onItemDragged.
                    if (selectable) {

                        RemoteMidlet.sleepFor(1);

                        if (!item.isSelected()) {

                            clearSelection();

                            setSelected(itemAt(event.startY), true);
                        }
                    }

                    if (listener != null) {

                        listener.onItemDragged(item, event.startX, event.startY);
                    }
                }

            } else if (event.type == 2) {

                ListItem item = itemAt(event.startY);

                if (item != null) {

                    RemoteMidlet.sleepFor(1);

                    if (listener != null)
                        listener.onItemPressed(item, indexAt(event.startY));
                }

            } else if (event.type == 12) {

                // Type 12 cancels any fling and starts collecting samples for a new one.
                velocity = 0.0f;
                speed = 0.0f;

                flagRepaint();

                flingTracker.add(event);

            } else if (event.type == 13) {

                // During a drag, speed follows the event velocity scaled by dragScale.
                speed = event.velocityY * dragScale;

                flagRepaint();

                // Scrolls by this event's endY delta, so the content follows the finger.
                scrollTo(scrollY - event.endY);

                owner.requestRepaint();

                flingTracker.add(event);

            } else if (event.type == 14) {

                long time = System.currentTimeMillis();

                // now, lastFrameTime and startTime all start at the release time, which gives
                // paint's first frame a proper dt.
                now = time;

                lastFrameTime = time;
                startTime = time;

                flingTracker.add(event);

                // Applies the last movement delta before the fling starts.
                scrollTo(scrollY - event.endY);

                // The fling velocity is clamped to plus or minus maxFling; e.g. 12000 on a 720 px
                // short side becomes 10000.
                velocity = flingTracker.getFlingVelocity() * dragScale;

                if (velocity > maxFling) {

                    velocity = maxFling;

                } else if (velocity < -maxFling) {

                    velocity = -maxFling;
                }

                speed = velocity;
                // On the first frame, the deceleration has the same magnitude as the launch
                // velocity and the opposite sign.
                deceleration = -velocity;

                // The fling continues from the scroll position after clamping.
                offset = scrollY;

                // Clears the two state bits that flagRepaint sets.
                state &= ~FLAG_BIT_2 & ~FLAG_BIT_4;

                owner.requestRepaint();

                flingTracker.clear();
            }
        }

        // The listener hears about every event, including those in the selection column.
        if (listener != null)
            // let the listener keep things up-to-date
            listener.onListChanged();
    }

    /**
     * Find index of list item at the given coordinate in parent container relative coordinates.
     * 
     * @param y
     *            y coordinate relative to parent or container origin.
     * @return Index of item at given position or -1 when no item found.
     */
    protected final int indexAt(int y) {

        // Example: scrollY 40, y - posY = 70 and rowHeight 31 give 110 / 31 = 3. With scrollY -8,
        // a touch 2 px below posY gives -6 / 31, which truncates to row 0.
        final int index = (scrollY + (y - posY)) / rowHeight;

        return index < 0 || index >= items.size() ? -1 : index;
    }

    public final void enableDragMode() {

        dragMode = true;

        // The selection column is one item height plus three gaps wide; e.g. 18 + 3 * 5 = 33 px.
        visibleCount = ListItem.itemHeight + ListItem.gap * 3;
    }

    /**
     * Unlike setSelected, this always repaints when given an item.
     */
    protected final void toggleSelection(ListItem item) {

        if (item != null) {

            if (item.isSelected()) {

                item.setSelected(false);

                synchronized (selectedItems) {

                    selectedItems.removeElement(item);
                }

            } else {

                item.setSelected(true);

                synchronized (selectedItems) {

                    selectedItems.addElement(item);
                }
            }

            requestRepaint();
        }
    }

    public final void disableSelection() {

        // Affects only the type 3 path in handleEvent.
        selectable = false;
    }

    protected final synchronized void clearItems() {

        if (pressedItem != null) {

            pressedItem.setSelected(false);
        }

        synchronized (items) {

            items.removeAllElements();

            // Zeroing both bounds makes scrollTo skip its hide loop, because oldLast 0 is not
            // below the empty size.
            firstVisible = 0;
            lastVisible = 0;

            scrollTo(-MainScreen.gradientSteps);

            setScrollX(0);
        }

        synchronized (selectedItems) {

            // The removed rows keep their own selected flags; only the vector is emptied.
            selectedItems.removeAllElements();
        }
    }

    public final void resetMotion() {

        velocity = 0.0f;
        speed = 0.0f;

        deceleration = 0.0f;

        flagRepaint();
    }

    public final int getContentHeight() {

        // Includes the top and bottom shadow bands and is never less than the panel height; e.g.
        // 10 rows of 31 with 8 steps give 326.
        return Math.max((items.size() * rowHeight) + MainScreen.gradientSteps * 2, height);
    }

    public final float getScrollRatio() {

        // Example: scrollY 118 over 310 pixels of rows gives about 0.38. With no rows the float
        // division by zero yields infinity or NaN rather than throwing.
        return (float) (scrollY) / (float) (rowHeight * items.size());
    }

    public final float getViewRatio() {

        return (float) height / (float) (rowHeight * items.size());
    }

    public final int getScrollX() {

        // Negated so that ListItem.paint can add it directly to the item position.
        return -scrollX;
    }

    public final int getScrollY() {

        return -scrollY;
    }

    protected final void clearSelection() {

        synchronized (selectedItems) {

            // Clears every selected row's flag and empties the vector, then issues a single
            // repaint.
            for (int i = 0; i < selectedItems.size(); i++) {

                ((ListItem) selectedItems.elementAt(i)).setSelected(false);
            }

            selectedItems.removeAllElements();
        }

        requestRepaint();
    }
}

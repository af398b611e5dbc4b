/*
 * Turns press, move and release calls for up to two pointers into numbered GestureEvent objects,
 * and hands each event to the first listening component whose state bits accept it. startGesture,
 * onPointerMove and endGesture run on the caller's thread and update shared position, timing and
 * press/release fields under this object's monitor. detectMovement and finishGesture sort motion
 * into drag, velocity-direction and two-pointer events. A background thread, started by the
 * constructor, waits on the same monitor and uses the recorded press and release times to pick
 * timed events after delays. The combined listener state (listenerMask) selects which thresholds
 * and waits apply, and moves are ignored until a pointer-0 press has made the dispatcher active.
 */
package de.talrolor.ui.events;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;

import java.util.Vector;

public class GestureDispatcher extends Thread {

    /**
     * Used for warnings when a listener's handleEvent throws, and for the error that ends the
     * timer loop.
     */
    private static Logger log;

    static {
        log = LoggerFactory.getLogger(GestureDispatcher.class);
    }

    /**
     * OR of getState() over the current listeners from index 1 onward, rebuilt on each real press;
     * all classification code and the timer thread read it to decide which events can occur.
     */
    private int listenerMask;
    /**
     * Listeners for the current primary press, searched in order; only the first one whose state
     * matches an event's bit receives that event.
     */
    private Vector listeners;
    /**
     * Set to the list passed on primary release; while non-null, type 1 events reach only
     * listeners that are also in it (compared by identity). The next pointer-0 press clears it.
     */
    private Vector exclusiveListeners;
    /**
     * Non-null while a second pointer is routed to its own list (FLAG_BIT_16 in the mask); its
     * events then go through deliver, and onPointerMove ignores that pointer.
     */
    private Vector secondaryListeners;
    private BaseComponent currentListener;
    /**
     * Last drag or pinch event delivered and the listener that took it; non-null means movement
     * continues that gesture instead of being classified again. Delivering any other matched event
     * clears both.
     */
    private GestureEvent currentEvent;

    // Maps a gesture type to the listener flag that accepts it.
    private static int eventMask(GestureEvent event) {
        // Returns 0 for unmapped types such as 20 or anything above 25, and callers then drop the
        // event. Several types share a bit, for example 5 to 8 all need FLAG_BIT_10, so a listener
        // that accepts one of them accepts all.
        switch (event.type) {
        case 1:
            return BaseComponent.FLAG_BIT_2;
        case 2:
            return BaseComponent.FLAG_BIT_3;
        case 3:
            return BaseComponent.FLAG_BIT_4;
        case 4:
            return BaseComponent.FLAG_BIT_5;
        case 5:
        case 6:
        case 7:
        case 8:
            return BaseComponent.FLAG_BIT_10;
        case 9:
        case 10:
        case 11:
            return BaseComponent.FLAG_BIT_6;
        case 12:
        case 13:
        case 14:
            return BaseComponent.FLAG_BIT_7;
        case 15:
            return BaseComponent.FLAG_BIT_8;
        case 16:
            return BaseComponent.FLAG_BIT_9;
        case 17:
            return BaseComponent.FLAG_BIT_8;
        case 18:
            return BaseComponent.FLAG_BIT_9;
        case 19:
            return BaseComponent.FLAG_BIT_1;
        case 21:
            return BaseComponent.FLAG_BIT_11;
        case 22:
        case 23:
        case 24:
            return BaseComponent.FLAG_BIT_12;
        case 25:
            return BaseComponent.FLAG_BIT_13;
        }
        return 0;
    }

    /**
     * Velocity threshold in pixels per millisecond, compared with pixel deltas divided by elapsed
     * milliseconds; if scale(1) returns 1 it is 0.85 px/ms.
     */
    private float swipeSpeed;
    /**
     * Minimum distance along an axis before a velocity-direction event is considered.
     */
    private int touchSlop;
    /**
     * Longest press, in ms, that still allows direction events at release when FLAG_BIT_14 is
     * clear; also the timer's pause when FLAG_BIT_8 or FLAG_BIT_9 is set.
     */
    private long tapDelay;
    /**
     * Plays the role of tapDelay when FLAG_BIT_14 is set.
     */
    private long multiTapDelay;
    /**
     * How long the timer waits for the first release before deciding; reset per press to 500 or
     * 800.
     */
    private long holdDelay;
    /**
     * Distance along either axis that turns a move into drag-start events.
     */
    private int dragThreshold;

    /**
     * Gates onPointerMove; set by a pointer-0 begin and cleared after any flick event is
     * triggered, so later moves are ignored until the next press.
     */
    private boolean active;
    /**
     * True while both pointers are down; it suppresses single-pointer movement classification.
     */
    private boolean multiTouch;
    private long currentTime;
    private int currentX;
    private int currentY;
    private long startTime;
    private int startX;
    private int startY;
    private long lastReportTime;
    private int reportedX;
    private int reportedY;

    /**
     * Down flags and last position for pointer 0 and pointer 1 when pointer 1 belongs to the
     * primary gesture.
     */
    private boolean pointer1Down;
    private boolean pointer2Down;
    private int secondX;
    private int secondY;

    /**
     * Up to three consecutive presses and their releases; -1 means not recorded. The timer thread
     * reads them and resets all six once it has decided.
     */
    private long firstPressTime;
    private long secondPressTime;
    private long thirdPressTime;
    private long firstReleaseTime;
    private long secondReleaseTime;
    private long thirdReleaseTime;

    /**
     * Screen-dependent thresholds come from MainScreen.scale. start() runs last, so the timer
     * thread sees every field already set.
     */
    public GestureDispatcher() {
        swipeSpeed = 0.85f * MainScreen.scale(1);
        touchSlop = MainScreen.scale(36);
        multiTapDelay = 250;
        holdDelay = 800;
        tapDelay = 100;
        dragThreshold = MainScreen.scale(12);

        pointer1Down = false;
        pointer2Down = false;

        firstPressTime = -1;
        secondPressTime = -1;
        thirdPressTime = -1;
        firstReleaseTime = -1;
        secondReleaseTime = -1;
        thirdReleaseTime = -1;

        start();
    }

    /**
     * Called only from onPointerMove with the monitor held and only outside multi-touch; it either
     * continues the gesture in currentEvent or classifies movement since the press.
     */
    private void detectMovement() {
        if (currentEvent != null) {
            // A pinch in progress triggers another type 5 at the current point and moves the
            // baseline here, so the deltas below are measured from this sample.
            if (currentEvent.isPinch()) {
                triggerGesture(new GestureEvent(5, currentX, currentY, 0, 0, 0, 0, currentTime));
                reportedX = currentX;
                reportedY = currentY;
                lastReportTime = currentTime;
            }
            // Deltas since the previous move, not since the press: from (100,50) at t=1000 to
            // (130,50) at t=1020 gives xDiff 30 and vX 1.5.
            int xDiff = currentX - reportedX;
            int yDiff = currentY - reportedY;
            long timeDiff = currentTime - lastReportTime;
            float vX = (float)xDiff / timeDiff;
            float vY = (float)yDiff / timeDiff;
            // Once the pointer leaves currentListener's owner, the drag is closed with its end
            // type (11, 14 or 7). Inside, continuation types 10, 13 or 6 are sent, and 10 and 13
            // only when their axis moved.
            if (!currentListener.containsPointInOwner(currentX, currentY)) {
                if (currentEvent.isDragLeftRight()) {
                    triggerGesture(new GestureEvent(11, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                } else if (currentEvent.isDragUpDown()) {
                    triggerGesture(new GestureEvent(14, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                } else if (currentEvent.isDragAll()) {
                    triggerGesture(new GestureEvent(7, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                }
            } else if (currentEvent.isDragLeftRight() && xDiff != 0) {
                triggerGesture(new GestureEvent(10, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            } else if (currentEvent.isDragUpDown() && yDiff != 0) {
                triggerGesture(new GestureEvent(13, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            } else if (currentEvent.isDragAll()) {
                triggerGesture(new GestureEvent(6, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            }
        } else {
            // No gesture in progress yet, so everything is measured from the press point and time.
            int xDiff = currentX - startX;
            int yDiff = currentY - startY;
            long timeDiff = currentTime - startTime;
            float vX = (float)xDiff / timeDiff;
            float vY = (float)yDiff / timeDiff;
            int absXDiff = Math.abs(xDiff);
            int absYDiff = Math.abs(yDiff);
            // With both FLAG_BIT_14 and FLAG_BIT_17 set, any move starts a type 5 at the press
            // point and sends type 6 at once, with no threshold.
            if ((listenerMask & BaseComponent.FLAG_BIT_14) != 0 && (listenerMask & BaseComponent.FLAG_BIT_17) != 0) {
                triggerGesture(new GestureEvent(5, startX, startY, 0, 0, 0, 0, startTime));
                triggerGesture(new GestureEvent(6, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            } else if ((listenerMask & BaseComponent.FLAG_BIT_6) == 0 && (listenerMask & BaseComponent.FLAG_BIT_7) == 0 && (listenerMask & BaseComponent.FLAG_BIT_10) == 0
                    || ((listenerMask & BaseComponent.FLAG_BIT_14) == 0 || timeDiff <= multiTapDelay)
                    && ((listenerMask & BaseComponent.FLAG_BIT_14) != 0 || timeDiff <= tapDelay)
                    && ((listenerMask & BaseComponent.FLAG_BIT_8) != 0 || absXDiff < touchSlop)
                    && ((listenerMask & BaseComponent.FLAG_BIT_9) != 0 || absYDiff < touchSlop)) {
                // Not a drag: check for a swipe instead
                if ((listenerMask & BaseComponent.FLAG_BIT_14) == 0) {
                    // Reached when no listener has FLAG_BIT_6, 7 or 10, or when the press is still
                    // within its time limit and each axis is under touchSlop unless FLAG_BIT_8 or
                    // 9 frees that axis. The larger axis picks the pair (18/16 for vY, 17/15 for
                    // vX by sign). At scale 1, dx 60, dy 10 in 40 ms gives vX 1.5 and so type 17.
                    if (absXDiff >= touchSlop) {
                        if (absYDiff > absXDiff) {
                            if (vY > swipeSpeed) {
                                triggerGesture(new GestureEvent(18, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                            } else if (vY < -swipeSpeed) {
                                triggerGesture(new GestureEvent(16, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                            }
                        } else {
                            if (vX > swipeSpeed) {
                                triggerGesture(new GestureEvent(17, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                            } else if (vX < -swipeSpeed) {
                                triggerGesture(new GestureEvent(15, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                            }
                        }
                    } else if (absYDiff >= touchSlop) {
                        if (vY > swipeSpeed) {
                            triggerGesture(new GestureEvent(18, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        } else if (vY < -swipeSpeed) {
                            triggerGesture(new GestureEvent(16, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        }
                    }
                }
            } else if (absXDiff >= dragThreshold) {
                triggerGesture(new GestureEvent(5, startX, startY, 0, 0, 0, 0, startTime));
                triggerGesture(new GestureEvent(6, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                if (absYDiff > absXDiff) {
                    triggerGesture(new GestureEvent(12, startX, startY, 0, 0, 0, 0, startTime));
                    triggerGesture(new GestureEvent(13, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                } else {
                    triggerGesture(new GestureEvent(9, startX, startY, 0, 0, 0, 0, startTime));
                    triggerGesture(new GestureEvent(10, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                }
            } else if (absYDiff >= dragThreshold) {
                triggerGesture(new GestureEvent(5, startX, startY, 0, 0, 0, 0, startTime));
                triggerGesture(new GestureEvent(6, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
                triggerGesture(new GestureEvent(12, startX, startY, 0, 0, 0, 0, startTime));
                triggerGesture(new GestureEvent(13, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            }
        }
    }

    /**
     * Unlike triggerGesture, this lets handleEvent exceptions propagate, leaves currentEvent
     * unchanged and does not touch press timing.
     */
    private static void deliver(GestureEvent event, Vector listenerList) {
        // Used only for a second pointer routed to its own list. Like triggerGesture, only the
        // first listener whose state has the event's bit gets it.
        int mask = eventMask(event);
        if (mask == 0 || listenerList == null) {
            return;
        }
        for (int i = 0; i < listenerList.size(); i++) {
            BaseComponent listener = (BaseComponent)listenerList.elementAt(i);
            int listenerState = listener.getState();
            if ((listenerState & mask) != 0) {
                listener.handleEvent(event);
                break;
            }
        }
    }

    /**
     * A null list is ignored. fromStartGesture is false for the start that onPointerMove makes
     * when a move arrives with no pointer down; that start skips press counting, mask rebuilding
     * and waking the timer.
     */
    private synchronized void beginGesture(Vector newListeners, int x, int y, int pointerNum, boolean fromStartGesture) {
        if (newListeners == null) {
            return;
        }
        long now = System.currentTimeMillis();

        if (pointerNum == 0) {
            // Clearing exclusiveListeners lets type 1 events from this press reach every matching
            // listener until the release sets a new filter.
            listeners = newListeners;
            exclusiveListeners = null;
            startTime = now;
            currentX = reportedX = startX = x;
            currentY = reportedY = startY = y;
            currentEvent = null;
            currentListener = null;
            active = true;
            pointer1Down = true;
            if (fromStartGesture) {
                // Track up to three consecutive presses for multi-tap detection
                if (firstPressTime != -1 && secondPressTime == -1) {
                    // Slots fill in order: presses at 0, 200 and 350 ms take first, second and
                    // third. A press with all three filled starts a new sequence, and the timer's
                    // reset to -1 also makes the next press a first one.
                    secondPressTime = startTime;
                    secondReleaseTime = -1;
                } else if (firstPressTime != -1 && thirdPressTime == -1) {
                    thirdPressTime = startTime;
                    thirdReleaseTime = -1;
                } else {
                    firstPressTime = startTime;
                    firstReleaseTime = -1;
                    secondPressTime = -1;
                    secondReleaseTime = -1;
                    thirdPressTime = -1;
                    thirdReleaseTime = -1;
                }
                // Element 0 is left out of the mask; only listeners from index 1 onward
                // contribute.
                listenerMask = 0;
                for(int i=1;i<newListeners.size();i++) {
                    BaseComponent component = (BaseComponent)newListeners.elementAt(i);
                    listenerMask |= component.getState();
                }
                // Listeners with FLAG_BIT_15 shorten the wait for a release from 800 to 500 ms.
                if ((listenerMask & BaseComponent.FLAG_BIT_15) != 0) {
                    holdDelay = 500;
                } else {
                    holdDelay = 800;
                }
                // Wakes the timer thread to judge this press; only real presses wake it here.
                // notify needs the monitor, which this synchronized method holds.
                notify();
            }
            triggerGesture(new GestureEvent(19, startX, startY, 0, 0, 0, 0, startTime));
        } else if (pointerNum == 1) {
            // A routed second pointer gets type 19 and type 1 through deliver, which leaves
            // currentEvent and press times alone; pointer2Down stays false, so no multi-touch
            // starts.
            if ((listenerMask & BaseComponent.FLAG_BIT_16) != 0) {
                secondaryListeners = newListeners;
                deliver(new GestureEvent(19, x, y, 0, 0, 0, 0, now), secondaryListeners);
                deliver(new GestureEvent(1, x, y, 0, 0, 0, 0, now), secondaryListeners);
            } else {
                pointer2Down = true;
                secondX = x;
                secondY = y;
                secondaryListeners = null;
            }
        }
        // Type 22 carries the second pointer's offset from the first as its delta: first at
        // (100,200) and second at (160,260) give 60 and 60.
        if (pointer1Down && pointer2Down) {
            multiTouch = true;
            triggerGesture(new GestureEvent(22, currentX, currentY, secondX - currentX, secondY - currentY, 0, 0, currentTime));
        }
    }

    /**
     * Called from endGesture with the monitor held, after the release position and time are
     * stored.
     */
    private void finishGesture() {
        // A gesture in progress is closed with its end type, using the delta since the last move.
        if (currentEvent != null) {
            int xDiff = currentX - reportedX;
            int yDiff = currentY - reportedY;
            long timeDiff = currentTime - lastReportTime;
            float vX = (float)xDiff / timeDiff;
            float vY = (float)yDiff / timeDiff;
            if (currentEvent.isDragLeftRight()) {
                triggerGesture(new GestureEvent(11, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            } else if (currentEvent.isDragUpDown()) {
                triggerGesture(new GestureEvent(14, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            } else if (currentEvent.isDragAll()) {
                triggerGesture(new GestureEvent(7, currentX, currentY, xDiff, yDiff, vX, vY, currentTime));
            }
        } else if ((listenerMask & BaseComponent.FLAG_BIT_14) == 0) {
            int xDiff = currentX - startX;
            int yDiff = currentY - startY;
            long timeDiff = currentTime - startTime;
            float vX = (float)xDiff / timeDiff;
            float vY = (float)yDiff / timeDiff;

            if (timeDiff <= tapDelay) {
                int absXDiff = Math.abs(xDiff);
                int absYDiff = Math.abs(yDiff);
                if (absXDiff >= touchSlop) {
                    if (absYDiff > absXDiff) {
                        if (vY > swipeSpeed) {
                            triggerGesture(new GestureEvent(18, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        } else if (vY < -swipeSpeed) {
                            triggerGesture(new GestureEvent(16, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        }
                    } else {
                        if (vX > swipeSpeed) {
                            triggerGesture(new GestureEvent(17, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        } else if (vX < -swipeSpeed) {
                            triggerGesture(new GestureEvent(15, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        }
                    }
                } else if (absYDiff >= touchSlop){
                    if (vY > swipeSpeed) {
                        triggerGesture(new GestureEvent(18, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                    } else if (vY < -swipeSpeed) {
                        triggerGesture(new GestureEvent(16, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                    }
                }
            }
        }
        // With FLAG_BIT_14 set, the same check runs with multiTapDelay, and it runs even when a
        // drag end was sent above.
        if ((listenerMask & BaseComponent.FLAG_BIT_14) != 0) {
            int xDiff = currentX - startX;
            int yDiff = currentY - startY;
            long timeDiff = currentTime - startTime;
            float vX = (float)xDiff / timeDiff;
            float vY = (float)yDiff / timeDiff;

            if (timeDiff <= multiTapDelay) {
                int absXDiff = Math.abs(xDiff);
                int absYDiff = Math.abs(yDiff);
                if (absXDiff >= touchSlop) {
                    if (absYDiff > absXDiff) {
                        if (vY > swipeSpeed) {
                            triggerGesture(new GestureEvent(18, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        } else if (vY < -swipeSpeed) {
                            triggerGesture(new GestureEvent(16, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        }
                    } else {
                        if (vX > swipeSpeed) {
                            triggerGesture(new GestureEvent(17, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        } else if (vX < -swipeSpeed) {
                            triggerGesture(new GestureEvent(15, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                        }
                    }
                } else if (absYDiff >= touchSlop){
                    if (vY > swipeSpeed) {
                        triggerGesture(new GestureEvent(18, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                    } else if (vY < -swipeSpeed) {
                        triggerGesture(new GestureEvent(16, startX, startY, xDiff, yDiff, vX, vY, currentTime));
                    }
                }
            }
        }
        // Clearing the gesture and notifying lets a timer waiting on holdDelay or a multi-press
        // window read the new release time at once.
        currentEvent = null;
        currentListener = null;
        notify();
    }

    /**
     * Must be called with the monitor held, because it may call notify; every caller here is
     * synchronized or inside run's synchronized block.
     */
    private void triggerGesture(final GestureEvent event) {
        int mask = eventMask(event);
        if (mask != 0 && listeners != null) {
            // A flick during an all-direction drag first sends type 8 with the same data; that
            // nested call may itself change currentEvent.
            if (event.isFlick() && currentEvent != null && currentEvent.isDragAll()) {
                triggerGesture(new GestureEvent(8, event.startX, event.startY, event.endX, event.endY, event.velocityX, event.velocityY, event.timestamp));
            }
            // Only the first listener whose state has the event's bit handles it; the loop stops
            // after that listener even if it was filtered out or threw.
            for (int i = 0; i < listeners.size(); i++) {
                BaseComponent listener = (BaseComponent)listeners.elementAt(i);
                int listenerState = listener.getState();
                if ((listenerState & mask) != 0) {
                    try {
                        // The exclusive filter applies to type 1 only; all other types reach the
                        // matched listener unfiltered.
                        if (exclusiveListeners == null || event.type != 1) {
                            listener.handleEvent(event);
                        } else {
                            boolean found = false;
                            for (int j = 0; j < exclusiveListeners.size(); j++) {
                                if (exclusiveListeners.elementAt(j) == listener) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                listener.handleEvent(event);
                            }
                        }
                    } catch (Exception e) {
                        // A throwing listener is logged and skipped, so the currentEvent update
                        // and timing reset below still happen.
                        log.warn("triggerGesture("+event.describe()+"): while calling processGesture()", e);
                    }
                    // currentEvent changes only when a listener matched; an event nobody accepts
                    // leaves the ongoing gesture as it was.
                    if (event.isDrag() || event.isPinch()) {
                        currentEvent = event;
                        currentListener = listener;
                    } else {
                        currentEvent = null;
                        currentListener = null;
                    }
                    break;
                }
            }
        }
        // Clearing the press times cancels any pending timed event, because the timer re-checks
        // firstPressTime after each wait. With FLAG_BIT_17, an all-direction drag cancels only
        // once its start is dragThreshold from the press; other non-pointer events always cancel.
        if ((listenerMask & BaseComponent.FLAG_BIT_17) != 0 && event.isDragAll()){
            int xDiff = event.startX - startX;
            int yDiff = event.startY - startY;
            int absXDiff = Math.abs(xDiff);
            int absYDiff = Math.abs(yDiff);
            if (absXDiff >= dragThreshold || absYDiff >= dragThreshold) {
                firstPressTime = -1;
                firstReleaseTime = -1;
                secondPressTime = -1;
                secondReleaseTime = -1;
                thirdPressTime = -1;
                thirdReleaseTime = -1;
                notify();
            }
        } else if (!event.isPointer()) {
            firstPressTime = -1;
            firstReleaseTime = -1;
            secondPressTime = -1;
            secondReleaseTime = -1;
            thirdPressTime = -1;
            thirdReleaseTime = -1;
            notify();
        }
        // Any flick makes onPointerMove ignore input until the next pointer-0 begin.
        if (event.isFlick()) {
            active = false;
        }
    }

    /**
     * detectMovement must run before the baseline update below, since it reads the previous sample
     * from reportedX, reportedY and lastReportTime.
     */
    public final synchronized void onPointerMove(int x, int y, int pointerNum) {
        if (!active) {
            return;
        }
        if (pointerNum == 0) {
            if (!pointer1Down) {
                beginGesture(listeners, x, y, pointerNum, false);
            }
            currentTime = System.currentTimeMillis();
            currentX = x;
            currentY = y;
            if (!multiTouch) {
                detectMovement();
            }
            reportedX = currentX;
            reportedY = currentY;
            lastReportTime = currentTime;
        } else if (pointerNum == 1 && secondaryListeners == null) {
            if (!pointer2Down) {
                beginGesture(listeners, x, y, pointerNum, false);
            }
            if (!pointer1Down) {
                currentTime = System.currentTimeMillis();
                currentX = x;
                currentY = y;
                if (!multiTouch) {
                    detectMovement();
                }
                reportedX = currentX;
                reportedY = currentY;
                lastReportTime = currentTime;
            }
            secondX = x;
            secondY = y;
        }
        // While both pointers are down, each move sends type 23 with the current offset between
        // them.
        if (pointer1Down && pointer2Down) {
            triggerGesture(new GestureEvent(23, currentX, currentY,  secondX - currentX,  secondY - currentY, 0, 0, currentTime));
        }
    }

    /**
     * The real-press entry point: it enables press counting, mask rebuilding and the timer wake-up
     * in beginGesture.
     */
    public final synchronized void startGesture(Vector newListeners, int x, int y, int pointerNum) {
        beginGesture(newListeners, x, y, pointerNum, true);
    }

    public final synchronized void endGesture(Vector newListeners, int x, int y, int pointerNum) {
        if (newListeners == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (pointerNum == 0) {
            // The list given at release filters type 1 events, including those the timer fires
            // later, until the next press.
            exclusiveListeners = newListeners;
            currentTime = now;
            currentX = x;
            currentY = y;
            // The first release fills slot one and a later one fills slot two; a third release is
            // not stored.
            if (firstReleaseTime == -1) {
                firstReleaseTime = currentTime;
                secondReleaseTime = -1;
            } else if (secondReleaseTime == -1) {
                secondReleaseTime = currentTime;
            }
            // The release time is stored before finishGesture notifies, so the woken timer sees
            // it; type 21 follows after any drag end or direction event.
            finishGesture();
            triggerGesture(new GestureEvent(21, currentX, currentY, 0, 0, 0, 0, currentTime));
            pointer1Down = false;

            // If the second finger is still down, its position becomes the new press point and
            // baseline for its following moves.
            if (pointer2Down) {
                reportedX = startX = secondX;
                reportedY = startY = secondY;
            }
        } else if (pointerNum == 1) {
            // A routed second pointer only gets type 21 through deliver, and the routing ends.
            pointer2Down = false;
            if (secondaryListeners != null) {
                deliver(new GestureEvent(21, x, y, 0, 0, 0, 0, now), secondaryListeners);
                secondaryListeners = null;
            } else {
                // If pointer 0 is already up, this release finishes the gesture; otherwise pointer
                // 0's current position becomes the new press point.
                if (!pointer1Down) {
                    currentTime = System.currentTimeMillis();
                    currentX = x;
                    currentY = y;
                    finishGesture();
                } else {
                    reportedX = startX = currentX;
                    reportedY = startY = currentY;
                }
                secondX = x;
                secondY = y;
            }
        }
        // When either pointer lifts, multi-touch ends, and type 24 is sent once if it had been
        // active.
        if (!pointer1Down || !pointer2Down) {
            if (multiTouch) {
                triggerGesture(new GestureEvent(24, currentX, currentY,  secondX - currentX,  secondY - currentY, 0, 0, currentTime));
            }
            multiTouch = false;
        }
    }


    // Waits for press/release timings and fires tap, multi-tap and long-press gestures.
    @Override
    public void run() {
        // The whole loop holds the monitor, and each wait releases it so pointer callbacks can
        // change press and release times. Any exception ends the loop after logging, and no
        // further timed events fire.
        try {
            synchronized (this) {
                while(true) {
                try {
                    // Wakes on any notify; a wake with no first press recorded just loops back to
                    // waiting.
                    wait();
                } catch (InterruptedException e) {
                }
                if (firstPressTime > -1) {
                    // With FLAG_BIT_8 or FLAG_BIT_9 set, the loop pauses for tapDelay first, so a
                    // quick swipe can clear the press times through triggerGesture before a tap
                    // is fired. The check on the next line catches that.
                    if ((listenerMask & BaseComponent.FLAG_BIT_8) != 0 || (listenerMask & BaseComponent.FLAG_BIT_9) != 0) {
                        try {
                            wait(tapDelay);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (firstPressTime > -1) {
                        // Fires type 1 at once, if FLAG_BIT_2 is set, when no listener needs
                        // FLAG_BIT_3, 5 or 13 and every set bit among 2, 4, 6, 7 and 10 already
                        // has its release. Otherwise the timed path below decides.
                        if (((listenerMask & BaseComponent.FLAG_BIT_2) == 0 || firstReleaseTime != -1) && ((listenerMask & BaseComponent.FLAG_BIT_4) == 0 || firstReleaseTime != -1) && (listenerMask & BaseComponent.FLAG_BIT_3) == 0 && (listenerMask & BaseComponent.FLAG_BIT_5) == 0 && (listenerMask & BaseComponent.FLAG_BIT_13) == 0 && ((listenerMask & BaseComponent.FLAG_BIT_6) == 0 || firstReleaseTime != -1) && ((listenerMask & BaseComponent.FLAG_BIT_7) == 0 || firstReleaseTime != -1) && ((listenerMask & BaseComponent.FLAG_BIT_10) == 0 || firstReleaseTime != -1)) {
                            if ((listenerMask & BaseComponent.FLAG_BIT_2) != 0) {
                                triggerGesture(new GestureEvent(1, startX, startY, 0, 0, 0, 0, currentTime));
                            }
                        } else {
                            // Waits up to holdDelay for the first release; the notify in
                            // finishGesture cuts this short.
                            if (firstReleaseTime == -1) {
                                try {
                                    wait(holdDelay);
                                } catch (InterruptedException e) {
                                }
                            }
                            if (firstReleaseTime > -1) {
                                if ((listenerMask & BaseComponent.FLAG_BIT_3) != 0 || (listenerMask & BaseComponent.FLAG_BIT_5) != 0 || (listenerMask & BaseComponent.FLAG_BIT_13) != 0) {
                                    // Waits out the rest of a 400 ms window from the first press:
                                    // press at 1000 and release at 1120 wait 280 ms, while a 450
                                    // ms hold waits nothing.
                                    long timeDiff = 400L - (firstReleaseTime - firstPressTime);
                                    if (timeDiff > 0) {
                                        try {
                                            wait(timeDiff);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                    // A second press came within the window: wait up to 400 ms
                                    // more, then choose by how far the sequence got.
                                    if (secondPressTime > -1) {
                                        try {
                                            wait(400L);
                                        } catch (InterruptedException e) {
                                        }
                                        // After a second release, FLAG_BIT_13 waits out the rest
                                        // of 400 ms from the second press for a third press. A
                                        // third press yields 25 with FLAG_BIT_13 or 2 with
                                        // FLAG_BIT_3; no third press yields 2.
                                        if (secondReleaseTime > -1) {
                                            if ((listenerMask & BaseComponent.FLAG_BIT_13) != 0) {
                                                timeDiff = 400L - (secondReleaseTime - secondPressTime);
                                                if (timeDiff > 0) {
                                                    try {
                                                        wait(timeDiff);
                                                    } catch (InterruptedException e) {
                                                    }
                                                }
                                            }
                                            if (thirdPressTime > -1) {
                                                if ((listenerMask & BaseComponent.FLAG_BIT_13) != 0) {
                                                    triggerGesture(new GestureEvent(25, startX, startY, 0, 0, 0, 0, currentTime));
                                                } else if ((listenerMask & BaseComponent.FLAG_BIT_3) != 0) {
                                                    triggerGesture(new GestureEvent(2, startX, startY, 0, 0, 0, 0, currentTime));
                                                }
                                            } else if ((listenerMask & BaseComponent.FLAG_BIT_3) != 0) {
                                                triggerGesture(new GestureEvent(2, startX, startY, 0, 0, 0, 0, currentTime));
                                            }
                                        } else if (secondPressTime > -1) {
                                            if ((listenerMask & BaseComponent.FLAG_BIT_5) != 0) {
                                                triggerGesture(new GestureEvent(4, startX, startY, 0, 0, 0, 0, currentTime));
                                            } else if ((listenerMask & BaseComponent.FLAG_BIT_3) != 0) {
                                                triggerGesture(new GestureEvent(2, startX, startY, 0, 0, 0, 0, currentTime));
                                            }
                                        }
                                    } else {
                                        // No second press in the window falls back to type 1.
                                        if ((listenerMask & BaseComponent.FLAG_BIT_2) != 0) {
                                            triggerGesture(new GestureEvent(1, startX, startY, 0, 0, 0, 0, currentTime));
                                        }
                                    }
                                } else if ((listenerMask & BaseComponent.FLAG_BIT_2) != 0) {
                                    triggerGesture(new GestureEvent(1, startX, startY, 0, 0, 0, 0, currentTime));
                                }
                            } else {
                                // No release within holdDelay fires type 3. firstPressTime is
                                // checked again because a move during the wait may have cleared
                                // it.
                                if (firstPressTime > -1 && (listenerMask & BaseComponent.FLAG_BIT_4) != 0) {
                                    triggerGesture(new GestureEvent(3, startX, startY, 0, 0, 0, 0, currentTime));
                                }
                            }
                        }
                        // Resetting all slots after any outcome makes the next press start a new
                        // sequence.
                        firstPressTime = -1;
                        firstReleaseTime = -1;
                        secondPressTime = -1;
                        secondReleaseTime = -1;
                        thirdPressTime = -1;
                        thirdReleaseTime = -1;
                    }
                }
                }
            }
        } catch(Exception e) {
            log.error("run(): ", e);
        }
    }
}

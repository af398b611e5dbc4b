/*
 * Base class for per-program status objects. It holds a program code, display name, numeric value
 * and state, and turns state changes into messages on an optional tab. startProgram sends
 * "<code>.Start" through the client. Subclasses supply the level values and may override setTitle
 * and onConnectionChanged.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.BaseTab;
import de.a.a.screens.EventSink;
import de.talrolor.text.Localizer;

public abstract class StatusTask implements EventSink
{
    private static Logger log = LoggerFactory.getLogger(StatusTask.class);
    /**
     * -1 means there is no valid value; it is also the result when parsing fails.
     */
    protected int value = -1;
    protected int state = 0;
    protected RemoteMidlet client;
    protected String code;
    protected String displayName;
    protected BaseTab listener;

    protected StatusTask(RemoteMidlet client, String code, String displayName)
    {
        this(client, code, displayName, null);
    }

    protected StatusTask(RemoteMidlet client, String code, String displayName, BaseTab listener)
    {
        this.client = client;
        this.code = code;
        this.displayName = displayName;
        this.listener = listener;
    }

    private void refreshListener()
    {
        if (listener != null)
        {
            listener.requestRepaint();
        }
    }

    public final void startProgram()
    {
        setTitle(Localizer.translate("Starting " + displayName));
        client.handleAction(code + ".Start");
        refreshListener();
    }

    /**
     * State 2 shows starting, 6 waiting, 4 connecting and 0 not running; any other state clears
     * the message. Only states 1, 2, 4 and 6 count as active and trigger a repaint, so state 0
     * changes the message without repainting.
     */
    public final void setState(int state)
    {
        this.state = state;
        if (listener != null)
        {
            if (state == 0x02)
            {
                listener.setMessage("Starting " + displayName, true);
            }
            else if (state == 0x06)
            {
                listener.setMessage("Waiting for " + displayName, true);
            }
            else if (state == 0x04)
            {
                listener.setMessage("Connecting to " + displayName, true);
            }
            else if (state == 0x00)
            {
                listener.setMessage(displayName + " not running", false);
            }
            else
            {
                listener.setMessage((String) null, false);
            }
        }
        if (isActive())
        {
            refreshListener();
        }
    }

    /**
     * Empty in this class. startProgram calls it with the starting text so that subclasses can
     * display it.
     */
    public void setTitle(String title)
    {
    }

    public void onConnectionChanged(boolean connected)
    {
        if (listener != null)
        {
            if (!connected)
            {
                listener.setMessage("Not connected", false);
            }
            else
            {
                listener.setMessage((String) null, false);
            }
        }
    }

    public final int getValue()
    {
        return value;
    }

    /**
     * For example, "42" gives 42, while "", "abc" or null give -1.
     */
    public final void setValue(String value)
    {
        try
        {
            this.value = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            this.value = -1;
        }
    }

    public abstract int getLevel();

    public abstract int getMaxLevel();

    public boolean isActive()
    {
        return state == 2 || state == 6 || state == 4 || state == 1;
    }

    public final BaseTab getListener()
    {
        return listener;
    }
}

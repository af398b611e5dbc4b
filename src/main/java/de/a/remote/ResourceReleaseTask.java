/*
 * Timer task that disconnects the shared connection if one exists and logs the pause. Any
 * exception is printed and logged as fatal rather than being thrown into the timer thread.
 */
package de.a.remote;

import java.util.TimerTask;

final class ResourceReleaseTask
        extends TimerTask
{
    final RemoteMidlet client;

    ResourceReleaseTask(RemoteMidlet exampleMidlet)
    {
        super();

        client = exampleMidlet;
    }

    @Override
    public final void run()
    {
        try
        {
            if (RemoteMidlet.connection != null)
            {
                RemoteMidlet.connection.disconnect();
            }

            RemoteMidlet.log.info("releaseResources(): paused!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            RemoteMidlet.log.fatal("releaseResources(): exception: ", e);
        }
    }
}

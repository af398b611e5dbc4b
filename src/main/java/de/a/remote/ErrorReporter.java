/*
 * Replays a back-key press on the main screen when run, so other code can post that key event as a
 * task.
 */
package de.a.remote;

import de.bravemex.android.ContentView;

final class ErrorReporter
        implements Runnable
{
    final RemoteMidlet client;
    final int code;

    ErrorReporter(RemoteMidlet exampleMidlet)
    {
        super();

        client = exampleMidlet;
        code = ContentView.KEY_BACK;
    }

    @Override
    public final void run()
    {
        RemoteMidlet.mainScreen.handleKeyDown(code);
    }
}

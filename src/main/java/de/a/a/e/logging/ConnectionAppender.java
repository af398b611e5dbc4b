package de.a.a.e.logging;

import app.logging.AbstractAppender;
import app.logging.Level;

import de.valleria.ConnectionManager;
import de.talrolor.text.BoundedStringQueue;

/**
 * <code>Appender</code> zum Versenden von Log-Zeilen an den Server.
 * <p>
 * Das Ziel eines <code>ConnectionAppender</code> ist immer <i>offen</i>.
 * </p>
 * <p>
 * Dieser <code>Appender</code> filtert nicht. Es wird immer alles durchgelassen.
 * </p>
 * 
 */
public final class ConnectionAppender
	extends
	AbstractAppender
	implements
	Runnable
{
	/**
	 * Debugging ein/aus.
	 */
	protected static boolean debug = false;
	/**
	 * Dient als FIFO-Warteschlange für Log-Einträge, die noch nicht auf den Server geschrieben wurden.
	 */
	private final BoundedStringQueue queue;
	/**
	 * Die Verbindung, über die die Log-Einträge gesendet werden.
	 */
	private ConnectionManager connection;
	/**
	 * Gibt an, ob <code>queue</code> Elemente enthält.
	 */
	private boolean hasEntries;
	/**
	 * Gibt das aktuell in Arbeit befindliche Element von <code>queue</code> an.
	 */
	private String pendingEntry;

	{
		hasEntries = false;
		queue = new BoundedStringQueue();
	}

	/**
	 * Setzt eine neue Verbindung.
	 * 
	 * @param connection
	 *            Die zu verwendende <code>ConnectionManager</code>-Verbindung.
	 */
	public final void setConnection(ConnectionManager connection)
	{
		this.connection = connection;
	}

	/**
	 * Formatiert <code>message</code> und stellt sie zum Senden an den Server in die Warteschlange.
	 */
	@Override
	public final void log(String name, String encoding, long millis, Level level, Object message, Throwable t)
	{
		if (debug)
			System.out.println("ConnectionAppender.doLog(...)");
		if (formatter != null)
		{
			// Formatting runs on the caller's thread outside the lock; only append and notify hold
			// the queue monitor, which notify requires.
			String msg = formatter.format(name, encoding, millis, level, message, t);
			synchronized (queue)
			{
				queue.append(msg);
				queue.notify();
			}
		}
		else
			System.out.println("Could not log because formatter is null");
	}

	/**
	 * Das Ziel (<i>Log-Server</i>) ist immer offen.
	 * 
	 * @return Der Zielstatus. Es wird immer <code>true</code> gemeldet.
	 */
	@Override
	public final boolean isEnabled()
	{
		if (debug)
			System.out.println("ConnectionAppender.isLogOpen()");
		return true;
	}

	/**
	 * Hier ohne Funktion.
	 */
	@Override
	public final void start()
	{
	}

	/**
	 * Hier ohne Funktion.
	 */
	@Override
	public final void stop()
	{
	}

	/**
	 * Sendet die Einträge der Warteschlange, solange eine Verbindung besteht, und wartet danach auf neue Einträge.
	 */
	@Override
	public final void run()
	{
		if (debug)
			System.out.println("ConnectionAppender.run(): started thread");
		try
		{
			while (true)
			{
				// Queued entries are only sent while a connection is set and reported as
				// connected; otherwise the loop goes straight to waiting.
				if (connection != null && ConnectionManager.isConnected())
				{
					synchronized (queue)
					{
						hasEntries = !queue.isEmpty();
					}
					while (hasEntries)
					{
						synchronized (queue)
						{
							pendingEntry = queue.poll();
						}
						// A failed send puts the entry back at the head so the order is kept, then
						// stops draining until the next wake-up.
						if (!ConnectionManager.sendPlain("CL.LOG=" + pendingEntry))
						{
							// Eintrag für den nächsten Versuch zurücklegen
							synchronized (queue)
							{
								queue.prepend(pendingEntry);
							}
							break;
						}
						synchronized (queue)
						{
							hasEntries = !queue.isEmpty();
						}
					}
				}
				synchronized (queue)
				{
					try
					{
						// Sleeps until log() appends an entry and calls notify; draining resumes
						// only after the next log call.
						queue.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends the sender thread after it is printed.
			System.out.println("ConnectionAppender.run(): " + e.toString());
		}
	}
}

/*
 * Sleeps until each whole-minute boundary counted from the start time, then calls
 * ClockLabel.refreshAll; an exception is logged and the loop goes on.
 */
package de.a.a.screens;

final class ClockThread extends Thread
{
	final ClockLabel owner;

	private long startMillis;

	public ClockThread(ClockLabel owner, long startTime)
	{
		super();
		this.owner = owner;
		this.startMillis = startTime;
	}

	@Override
	public final void run()
	{
		while (true)
		{
			try
			{
				// Time left to the next boundary: 75000 ms after the start gives 60000 - 15000 =
				// 45000 ms of sleep.
				long sleepTime = 60000 - (System.currentTimeMillis() - this.startMillis) % 60000;
				this.sleep(sleepTime);
				ClockLabel.refreshAll();
			}
			catch (Exception ex)
			{
				ClockLabel.log.error("TimeThread.run(): " + ex.toString());
			}
		}
	}
}

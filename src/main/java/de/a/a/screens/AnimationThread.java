package de.a.a.screens;

/**
 * A single worker thread, started on construction, that delivers nextFrame to one label at a time.
 */
final class AnimationThread extends Thread
{
	MessageLabel target;

	boolean pending = false;

	long deadline = 0;

	long waitTime = 0;

	public AnimationThread()
	{
		this.start();
	}

	private long computeDelay()
	{
		long ret = 0;
		if (this.deadline > 0)
		{
			// A frame fires 2000 ms after the deadline; a deadline of 0 fires at once.
			ret = (this.deadline + 2000) - System.currentTimeMillis();
		}
		if (ret < 0)
		{
			ret = 0;
		}
		return ret;
	}

	public final synchronized void schedule(MessageLabel l, boolean useDeadline)
	{
		if ((this.target != null) && (l != this.target))
		{
			this.target.resetAnimation();
			this.target = null;
			this.pending = false;
		}
		// While a frame is pending, further requests from the same label are ignored.
		if (!this.pending)
		{
			if (useDeadline)
				this.deadline = System.currentTimeMillis();
			else
				this.deadline = 0;
			this.target = l;
			this.pending = true;
			this.notify();
		}
	}

	@Override
	public final void run()
	{
		synchronized (this)
		{
			while (true)
			{
				// wait for scheduling pending:
				while (!this.pending)
				{
					try
					{
						// schedule is synchronized and sets pending, so a request made before
						// this thread waits is still seen and no notify is missed.
						this.wait();
					}
					catch (Exception ex)
					{
					}
				}
				// wait for the deadline:
				this.waitTime = this.computeDelay();
				while (this.waitTime > 0)
				{
					try
					{
						this.wait(this.waitTime);
					}
					catch (Exception ex)
					{
					}
					this.waitTime = this.computeDelay();
				}
				// next frame:
				if (this.target != null)
				{
					this.target.nextFrame();
				}
				this.pending = false;
			}
		}
	}
}

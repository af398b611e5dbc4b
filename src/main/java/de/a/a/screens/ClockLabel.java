/*
 * Draws the current hour and minute, right-aligned at each label's right edge, for every
 * ClockLabel created. All instances share one static time string, Calendar and Date; the first
 * constructor builds them and starts a single ClockThread, and each later instance just joins the
 * shared list. refreshAll rebuilds the string from the system clock and asks every registered
 * label to repaint, so paint only reads the cached text.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.Colour;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ClockLabel extends BaseComponent
{

	static Logger log = LoggerFactory.getLogger(ClockLabel.class);

	private static Calendar calendar;

	private static Date now;

	private static ClockThread timer;

	private static Vector clocks;

	private static String timeText;

	private static Font clockFont = MainScreen.fontNormal;

	private Colour color = Theme.white;

	public ClockLabel(ContainerPanel container)
	{
		super(container);
		if (ClockLabel.clocks == null)
		{
			ClockLabel.clocks = new Vector();
			ClockLabel.now = new Date();
			ClockLabel.calendar = Calendar.getInstance();
			ClockLabel.calendar.setTime(ClockLabel.now);
			ClockLabel.calendar.set(Calendar.SECOND, 0);
			ClockLabel.calendar.set(Calendar.MILLISECOND, 0);
			// Seconds and milliseconds are zeroed so the thread's ticks fall on whole minutes; at
			// 10:15:42.300 syncTime becomes 10:15:00.000.
			long syncTime = ClockLabel.calendar.getTime().getTime();
			ClockLabel.timer = new ClockThread(this, syncTime);
			ClockLabel.timer.start();
		}
		ClockLabel.clocks.addElement(this);
		ClockLabel.refreshAll();
	}

	public static int getTimeWidth()
	{
		return ClockLabel.clockFont.stringWidth("23:59");
	}

	public static int getFontHeight()
	{
		return ClockLabel.clockFont.getHeight();
	}

	static void refreshAll()
	{
		ClockLabel.now.setTime(System.currentTimeMillis());
		ClockLabel.calendar.setTime(ClockLabel.now);
		// A format starting with "h" gives a 12-hour clock; Calendar.HOUR is 0 at noon and
		// midnight, shown as 12, so 00:05 reads "12:05".
		if (RemoteMidlet.timeFormat.startsWith("h"))
		{
			int hour = ClockLabel.calendar.get(Calendar.HOUR);
			ClockLabel.timeText = (hour == 0 ? 12 : hour) + ":";
		}
		else
		{
			ClockLabel.timeText = ClockLabel.calendar.get(Calendar.HOUR_OF_DAY) + ":";
		}
		int minute = ClockLabel.calendar.get(Calendar.MINUTE);
		if (minute < 10)
		{
			ClockLabel.timeText += "0" + minute;
		}
		else
		{
			ClockLabel.timeText += minute;
		}
		for (int i = 0; i < ClockLabel.clocks.size(); i++)
		{
			((ClockLabel) ClockLabel.clocks.elementAt(i)).requestRepaint();
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		if (this.isVisible())
		{
			g.setColor(this.color.getRgb());
			g.setFont(ClockLabel.clockFont);
			g.drawString(ClockLabel.timeText, this.posX + this.width, this.posY, 24);
		}
	}

	public final void setColor(Colour color)
	{
		this.color = color;
	}

}

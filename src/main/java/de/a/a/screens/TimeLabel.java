/*
 * Shows one or two durations in a MessageLabel created with a one-row limit. setTimes formats
 * seconds as h:mm:ss or m:ss, and refreshText puts them on one line as "title/subtitle" or on two
 * lines, whichever shape's width-to-height ratio is closer to the label's. setBounds sets the row
 * limit from the label's proportions and redraws.
 */
package de.a.a.screens;

public final class TimeLabel extends MessageLabel
{

	String title;

	String subtitle;

	public TimeLabel(ContainerPanel container)
	{
		super(container, 1);
	}

	private void refreshText()
	{
		if (this.title != null)
		{
			if (this.subtitle != null)
			{
				int checkHeight = MainScreen.fontMedium.getHeight();
				int checkWidth1 = MainScreen.fontMedium.stringWidth(this.title);
				int checkWidth2 = MainScreen.fontMedium.stringWidth(this.subtitle);
				float totalWidth = MainScreen.fontMedium.stringWidth("/") + checkWidth1 + checkWidth2;
				// ratio1 is the shape of the joined line and ratio2 that of the two lines stacked;
				// a 200 by 50 label (ratio 4) takes whichever is nearer 4.
				float ratio1 = totalWidth / (float) checkHeight;
				float ratio2 = Math.max(checkWidth1, checkWidth2) / (float) (2 * checkHeight);
				float desired = (float) this.width / (float) this.height;
				if (Math.abs(ratio1 - desired) < Math.abs(ratio2 - desired))
				{
					this.setTextLine(this.title + "/" + this.subtitle);
				}
				else
				{
					this.setTwoLines(this.title, this.subtitle);
				}
			}
			else
			{
				this.setTextLine(this.title);
			}
		}
		else if (this.subtitle != null)
		{
			this.setTextLine(this.subtitle);
		}
		else
		{
			this.setTextLine("");
		}
	}

	public final void setTimes(int titleSeconds, int subtitleSeconds)
	{
		if (titleSeconds >= 0)
		{
			this.title = formatTime(titleSeconds);
		}
		else
		{
			this.title = null;
		}
		// Zero is shown for the title but hides the subtitle.
		if (subtitleSeconds > 0)
		{
			this.subtitle = formatTime(subtitleSeconds);
		}
		else
		{
			this.subtitle = null;
		}
		this.refreshText();
	}

	private static String formatTime(int s)
	{
		String ret = "";
		// 3725 gives 1:02:05, 125 gives 2:05 and 0 gives 0:00; minutes are zero-padded only when
		// hours are shown.
		int hours = s / 3600;
		int minutes = (s % 3600) / 60;
		int seconds = (s % 3600) % 60;
		if (hours > 0)
		{
			ret = hours + ":";
		}
		// minutes:
		if (minutes > 9)
		{
			ret += minutes + ":";
		}
		else if (hours > 0)
		{
			ret += "0" + minutes + ":";
		}
		else
		{
			ret += minutes + ":";
		}
		// seconds:
		if (seconds > 9)
		{
			ret += seconds;
		}
		else if (seconds > 0)
		{
			ret += "0" + seconds;
		}
		else
		{
			ret += "00";
		}
		return ret;
	}

	@Override
	public final boolean setBounds(int x, int y, int w, int h)
	{
		boolean ret = super.setBounds(x, y, w, h);
		// A box more than 4.5 times wider than tall gets one row, as 200 by 40 (ratio 5) does;
		// otherwise two.
		if (((float) this.width / (float) this.height) > 4.5f)
		{
			this.maxLines = 1;
		}
		else
		{
			this.maxLines = 2;
		}
		this.refreshText();
		return ret;
	}

	public final void setTitle(String s)
	{
		this.title = s;
		this.subtitle = null;
		this.refreshText();
	}
}

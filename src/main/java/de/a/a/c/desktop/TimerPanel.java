/*
 * Lets the user set hours and minutes on a clock editor with four arrow buttons, then start or
 * stop a timer by sending plain text commands over the shared connection. Pressing Start only
 * sends the command. The panel switches to its running view when setTimerActive(true) arrives,
 * hiding the arrows and Start and showing Stop, and switches back on false. While the timer runs,
 * setTitle rewrites the shutdown label. layout stacks the clock row, the two labels and the
 * start/stop button, spreading leftover height into gaps.
 */
package de.a.a.c.desktop;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.ClockEditor;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.TextButton;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;

public class TimerPanel extends MenuPanel implements CommandReceiver
{
	private static Logger logger = LoggerFactory.getLogger(TimerPanel.class);
	
	RemoteMidlet app;
	SystemPanel systemPanel;
	ClockEditor clock;
	TextButton hoursUp, hoursDown, minutesUp, minutesDown;
	MessageLabel actionBox, shutdownBox;
	TextButton startButton, stopButton;

	/**
	 * Static, so every instance shares it and each construction overwrites it.
	 */
	static int buttonSize;
	boolean active3 = false;

	public TimerPanel(RemoteMidlet app, SystemPanel systemPanel)
	{
		super(systemPanel);
		this.app = app;
		this.systemPanel = systemPanel;

		setTitle("Timer");
		helpPage = "help_system_timer";

		// Example: if scale returns 180, buttonHeight is 81 and inset is round(12.15) = 12, shared
		// by the arrow buttons.
		buttonSize = MainScreen.scale(180);
		int buttonHeight = buttonSize * 45 / 100;
		int inset = MathUtils.round(buttonHeight * 0.15f);

		Font font = MainScreen.fontSubtitle;

		clock = new ClockEditor(this);
		clock.setVisible(true);
		addChild(clock);

		hoursUp = new TextButton("Hours.Up", null, "new/up", app, this, true);
		hoursDown = new TextButton("Hours.Down", null, "new/down", app, this, true);
		minutesUp = new TextButton("Minutes.Up", null, "new/up", app, this, true);
		minutesDown = new TextButton("Minutes.Down", null, "new/down", app, this, true);

		hoursUp.setInset(inset);
		hoursDown.setInset(inset);
		minutesUp.setInset(inset);
		minutesDown.setInset(inset);

		hoursUp.setIconScale(spacingRatio);
		hoursDown.setIconScale(spacingRatio);
		minutesUp.setIconScale(spacingRatio);
		minutesDown.setIconScale(spacingRatio);
		hoursUp.setClickListener((CommandReceiver) this);
		hoursDown.setClickListener((CommandReceiver) this);
		minutesUp.setClickListener((CommandReceiver) this);
		minutesDown.setClickListener((CommandReceiver) this);

		hoursUp.setVisible(true);
		hoursDown.setVisible(true);
		minutesUp.setVisible(true);
		minutesDown.setVisible(true);

		addChild(hoursUp);
		addChild(hoursDown);
		addChild(minutesUp);
		addChild(minutesDown);

		actionBox = new MessageLabel(new LocalizedText("Action"), this);
		actionBox.setFont(MainScreen.fontNormal);
		actionBox.setHorizontalAlign(1);
		actionBox.setVisible(true);
		addChild(actionBox);

		shutdownBox = new MessageLabel(new LocalizedText("Shutdown PC"), this);
		shutdownBox.setFont(MainScreen.fontMedium);
		shutdownBox.setHorizontalAlign(1);
		shutdownBox.setVisible(true);
		addChild(shutdownBox);

		startButton = new TextButton("Timer.Start", new LocalizedText("Start"), null, app, this);
		startButton.setInset(inset);
		startButton.setSize(buttonSize, buttonHeight);
		startButton.setFont(font);
		startButton.setClickListener((CommandReceiver) this);

		addChild(startButton);

		stopButton = new TextButton("Timer.Stop", new LocalizedText("Stop"), null, app, this);
		stopButton.setInset(inset);
		stopButton.setSize(buttonSize, buttonHeight);
		stopButton.setFont(font);
		stopButton.setClickListener((CommandReceiver) this);

		addChild(stopButton);
		// Only Start is made visible here; Stop is shown by setTimerActive(true).
		startButton.setVisible(true);
	}

	@Override
	public final void layout()
	{
		int h = stopButton.getHeight();
		int w2 = width - defaultHeight * 2;
		int clockHeight = Math.max(h * 2, ClockEditor.getLineHeight());
		int boxH = actionBox.getHeight(w2) + defaultHeight / 2 + shutdownBox.getHeight(w2);

		// Leftover height is split four ways; gaps go above the clock, below it and below the
		// labels, leaving the fourth under the button.
		int rest = (height - (boxH + clockHeight + h)) / 4;
		int y = posY + rest;

		int w = ClockEditor.getTimeWidth();
		// Example: width 480, h 80, clock width 200 give restX 30, so the hour arrows sit at posX
		// + 30 and the minute arrows at posX + 370.
		int restX = (width - (h * 2 + w)) / 4;
		int x = posX + restX;

		hoursUp.setBounds(x, y, h, h);
		hoursDown.setBounds(x, y + h, h, h);
		// The clock is centred on y + h, the seam between the up and down arrows.
		clock.setCentered(posX + width / 2, y + h, w, ClockEditor.getLineHeight());
		x = posX + width - restX - h;

		minutesUp.setBounds(x, y, h, h);
		minutesDown.setBounds(x, y + h, h, h);

		y += clockHeight;
		y += rest;
		// Both labels share a left edge that centres the wider text; w2 then returns to the full
		// width less two defaultHeight for the bounds.
		w2 = Math.max(actionBox.getContentWidth(), shutdownBox.getContentWidth());
		x = (width - w2) / 2 + posX;
		w2 = width - defaultHeight * 2;
		actionBox.setBounds(x, y, w2, actionBox.getHeight(w2));
		y += defaultHeight / 2 + actionBox.getHeight();
		shutdownBox.setBounds(x, y, w2, shutdownBox.getHeight(w2));
		y += shutdownBox.getHeight() + rest;
		// y becomes the button's vertical centre; Start and Stop share one spot and widen for
		// longer labels.
		y += h / 2;
		startButton.setCentered(posX + width / 2, y, Math.max(buttonSize, startButton.getPreferredWidth()), h);
		stopButton.setCentered(posX + width / 2, y, Math.max(buttonSize, stopButton.getPreferredWidth()), h);
	}

	/**
	 * Unlike the String setTitle used in the constructor, this one changes the shutdown label, not
	 * the panel title; it is ignored for null or while no timer runs.
	 */
	public final synchronized void setTitle(LocalizedText setTitle)
	{
		if (active3)
		{
			if (setTitle != null)
			{
				shutdownBox.setRichLine(setTitle);
				requestRepaint();
			}
		}
	}

	/**
	 * Visibility changes only on a change of state, so repeated active calls just refresh the
	 * clock; going inactive also restores the default shutdown text.
	 */
	public final synchronized void setTimerActive(boolean active, int hours, int minutes, int seconds)
	{
		if (active)
		{
			if (!active3)
			{
				active3 = active;
				MainScreen.titleBar.setTimerVisible(true);
				stopButton.setVisible(true);
				startButton.setVisible(false);
				hoursUp.setVisible(false);
				hoursDown.setVisible(false);
				minutesUp.setVisible(false);
				minutesDown.setVisible(false);
				requestRepaint();
			}
			clock.setTime(hours, minutes, seconds);
		}
		else
		{
			if (active3)
			{
				active3 = active;
				MainScreen.titleBar.setTimerVisible(false);
				startButton.setVisible(true);
				stopButton.setVisible(false);
				hoursUp.setVisible(true);
				hoursDown.setVisible(true);
				minutesUp.setVisible(true);
				minutesDown.setVisible(true);
				shutdownBox.setRichLine(new LocalizedText("Shutdown PC"));
				requestRepaint();
			}
		}
	}

	@Override
	public final boolean handleEvent(String id, Object args)
	{
		return true;
	}

	// returns true only for commands not handled by this panel
	@Override
	public final boolean onCommand(String command)
	{
		// Commands are matched against each button's name, so command must not be null. Start
		// sends the clock fields joined by colons; 1, 30 and 0 give TI.startTimer=1:30:0:shutdown.
		boolean res = false;
		if (command.equals(hoursUp.getName()))
		{
			clock.incrementHours();
		}
		else if (command.equals(hoursDown.getName()))
		{
			clock.decrementHours();
		}
		else
		{
			if (command.equals(minutesUp.getName()))
			{
				clock.incrementMinutes();
			}
			else if (command.equals(minutesDown.getName()))
			{
				clock.decrementMinutes();
			}
			else
			{
				if (command.equals(startButton.getName()))
				{
					RemoteMidlet.connection.sendPlain("TI.startTimer=" + clock.getHours() + ":" + clock.getMinutes() + ":" + clock.getSeconds() + ":shutdown");
				}
				else if (command.equals(stopButton.getName()))
				{
					RemoteMidlet.connection.sendPlain("TI.stopTimer");
				}
				else
				{
					res = true;
				}
			}
		}
		return res;
	}
}

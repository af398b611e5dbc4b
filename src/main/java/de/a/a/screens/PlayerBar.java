/*
 * Lays out a player control panel: a progress label, a time label, seven transport buttons, up to
 * two optional extra buttons and a bottom slider. The constructor creates and adds the fixed
 * children. layout() sizes and stacks them in rows whose heights depend on aspectRatio, and gives
 * any leftover height to the top rows. The add methods fill slots 7 and 8 and re-run layout so the
 * rows reflow around the new buttons.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

/**
 * Slots 0–6 hold the transport buttons. Slot 7 is filled by addFullscreenButton, and slot 8 by
 * either addRecordButton or addAspectRatioButton. Slots 7 and 8 stay null until then, and layout checks
 * for that.
 */
public class PlayerBar extends MenuPanel
{
	private static Logger log = LoggerFactory.getLogger(PlayerBar.class);

	RemoteMidlet app;
	TextButton[] buttons = new TextButton[9];
	TimeLabel volume;
	MessageLabel progressBar;
	VolumeSlider timeLabel;
	String prefix;
	/**
	 * Parallel to buttons: entry i is the height that layout() gives buttons[i] outside the
	 * tall-screen branch.
	 */
	int[] buttonRowHeights = new int[buttons.length];
	int rowHeight;

	BaseTab parentTab;

	public PlayerBar(RemoteMidlet app, String prefix, BaseTab owner)
	{
		super(owner);
		setTitle("Play");
		this.app = app;
		this.parentTab = owner;
		this.prefix = prefix;
		helpPage = "help_application_play";

		progressBar = new MessageLabel(this, 2);
		progressBar.animated = true;
		progressBar.setVisible(true);
		addChild(progressBar);

		volume = new TimeLabel(this);
		volume.setScale(0.85f);
		volume.setVisible(true);
		addChild(volume);

		buttons[0] = new TextButton(prefix + ".Play", null, "play", app, this, false);

		buttons[1] = new TextButton(prefix + ".Pause", null, "pause", app, this, false);

		buttons[2] = new TextButton(prefix + ".Next", null, "next", app, this, false);

		buttons[3] = new TextButton(prefix + ".Prev", null, "previous", app, this, false);

		buttons[4] = new TextButton(prefix + ".Rewind", null, "rewind", app, this, true);

		buttons[5] = new TextButton(prefix + ".Stop", null, "stop", app, this, false);

		buttons[6] = new TextButton(prefix + ".Forward", null, "forward", app, this, true);

		// the pause button stays hidden
		buttons[0].setVisible(true);
		buttons[2].setVisible(true);
		buttons[3].setVisible(true);
		buttons[4].setVisible(true);
		buttons[5].setVisible(true);
		buttons[6].setVisible(true);

		for (int i = 0; i < 7; i++)
		{
			// The loop sets a uniform icon scale first, so the reduced scales set just below for
			// stop and pause must come after it or they would be overwritten.
			buttons[i].setIconScale(spacingRatio);
			buttons[i].setIconAlignment(TextButton.ALIGN_CENTER,
					TextButton.VALIGN_CENTER);
			addChild(buttons[i]);
		}
		buttons[5].setIconScale(spacingRatio * 0.9f);
		buttons[1].setIconScale(spacingRatio * 0.9f);

		timeLabel = new VolumeSlider(this, owner, false);
		timeLabel.setVisible(true);
		addChild(timeLabel);
	}

	@Override
	public final void layout()
	{
		progressBar.setPadding(margin);
		volume.setPadding(margin);
		timeLabel.setPadding(margin);

		// Slots 7 and 8 may still be null here, so each slot is checked before use.
		for (int i = 0; i <= 8; i++)
			if (buttons[i] != null)
				buttons[i].setInset(margin);

		int transportHeight = 0;
		// Each aspect-ratio band picks a height for the two transport rows (transportHeight) and
		// for the bottom slider row (rowHeight). Only the tall branch computes its own sizes and
		// returns early.
		if (aspectRatio > 1.222f)
		{ // Wide screen

			transportHeight = itemWidth;
			rowHeight = thirdWidth;
		}
		else if (aspectRatio > 1.055f)
		{

			transportHeight = quarterWidth;
			rowHeight = thirdWidth;
		}
		else if (aspectRatio >= 1)
		{ // 4:3 screen

			transportHeight = thirdWidth;
			rowHeight = thirdWidth;
		}
		else if (aspectRatio > 0.944f)
		{ // 3:4 screen

			transportHeight = thirdWidth;
			rowHeight = halfItemWidth;
		}
		else
		{ // tall screen

			// The button size is bounded by a third of the height and a quarter of the width.
			// Buttons are widened to 4:3 only when four of them still fit. For example, width 400
			// and height 150 give buttonSize 50 and a 4:3 width of 66; since 264 < 400,
			// buttonWidth is 66.
			int buttonSize = Math.min(this.height / 3, width / 4);
			int buttonWidth;
			if (((buttonSize * 4) / 3) * 4 < width)
				buttonWidth = (buttonSize * 4) / 3;
			else
				buttonWidth = buttonSize;

			int y, x;

			progressBar.setSize(buttonWidth * 4, buttonSize / 2);
			volume.setVerticalAlign(0);
			volume.setSize(buttonWidth * 2, buttonSize / 2);
			for (int i = 0; i <= 6; i++)
				if (buttons[i] != null)
					buttons[i].setSize(buttonWidth, buttonSize);
			timeLabel.setSize(buttonWidth, buttonSize * 2);

			if (buttons[7] != null || buttons[8] != null)
			{
				// When an extra button exists, progressBar's own height is not subtracted, so
				// progressBar takes the whole remainder. For example, 400 - 40 - 80 - 80 gives a
				// progressBar 200 high. buttons[0] and buttons[5] stand for the two transport
				// rows.
				int extra = this.height - volume.height - buttons[0].height
						- buttons[5].height;
				if (extra > 0)
					progressBar.setSize(buttonWidth * 4, extra);
			}
			else
			{
				// Without extra buttons, the leftover height is split evenly between progressBar
				// and volume.
				int extra = this.height - progressBar.height - volume.height
						- buttons[0].height - buttons[5].height;
				if (extra > 0)
				{
					progressBar.setSize(buttonWidth * 4, progressBar.height
							+ extra / 2);
					volume.setSize(buttonWidth * 2, volume.height + extra / 2);
				}
			}

			// The block of four button widths is centred horizontally. The slider fills the first
			// column of both transport rows.
			x = posX + (width - buttonWidth * 4) / 2;
			y = posY;
			progressBar.setPosition(x, y);
			y += progressBar.height;

			if (buttons[7] != null)
			{ // fullscreen

				buttons[7].setTextScale(minScale);
				buttons[7].setSize(buttonWidth, buttonSize / 2);
				buttons[7].setPosition(x, y);
			}

			volume.setPosition(x + buttonWidth, y);

			if (buttons[8] != null)
			{ // Record

				buttons[8].setTextScale(minScale);
				buttons[8].setSize(buttonWidth, buttonSize / 2);
				buttons[8].setPosition(x + buttonWidth * 3, y);
			}

			y += volume.height;
			timeLabel.setPosition(x, y);
			buttons[3].setPosition(x + buttonWidth, y);
			buttons[0].setPosition(x + buttonWidth * 2, y);
			// Pause is placed in the same cell as play.
			buttons[1].setPosition(x + buttonWidth * 2, y);
			buttons[2].setPosition(x + buttonWidth * 3, y);

			y += buttons[0].height;
			buttons[4].setPosition(x + buttonWidth, y);
			buttons[5].setPosition(x + buttonWidth * 2, y);
			buttons[6].setPosition(x + buttonWidth * 3, y);
			return;
		}

		// Both top rows start at half an item high and span the full inner width, unless the extra
		// buttons share volume's row.
		progressBar.setSize(width - margin * 2, halfItemWidth);
		if (buttons[7] != null || buttons[8] != null)
		{
			// With an extra button present, volume shrinks to one item so it fits between slot 7
			// at x and slot 8 at x + 2 * itemWidth.
			volume.setSize(itemWidth, halfItemWidth);
			volume.setVerticalAlign(3);
		}
		else
		{
			volume.setSize(width - margin * 2, halfItemWidth);
			volume.setVerticalAlign(0);
		}

		for (int i = 0; i < 7; i++)
		{
			buttonRowHeights[i] = transportHeight;
		}
		buttonRowHeights[7] = halfItemWidth;
		buttonRowHeights[8] = halfItemWidth;

		if (buttons[7] != null)
			buttons[7].setTextScale(minScale);
		if (buttons[8] != null)
			buttons[8].setTextScale(minScale);
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i] != null)
				buttons[i].setSize(itemWidth, buttonRowHeights[i]);
		timeLabel.setSize(width - margin * 2, rowHeight);

		if (buttons[7] != null || buttons[8] != null)
		{
			// The same rule as in the tall branch applies, with margins subtracted top and bottom
			// and the slider row counted.
			int extra = this.height - margin * 2 - volume.height
					- buttons[0].height - buttons[5].height - timeLabel.height;
			if (extra > 0)
				progressBar.setSize(width - margin * 2, extra);
		}
		else
		{
			int extra = this.height - margin * 2 - progressBar.height
					- volume.height - buttons[0].height - buttons[5].height
					- timeLabel.height;
			if (extra > 0)
			{
				progressBar.setSize(width - margin * 2, progressBar.height
						+ extra / 2);
				volume.setSize(width - margin * 2, volume.height + extra / 2);
			}
		}

		// Rows stack from the top: progressBar, then the volume row with the optional buttons,
		// then prev/play/next, then rewind/stop/forward, then the slider. Each y step uses the
		// height set above, so sizes must be final before positioning.
		int x = posX + margin;
		int y = posY + margin;
		progressBar.setPosition(x, y);
		y += progressBar.height;

		if (buttons[7] == null && buttons[8] == null)
		{
			volume.setPosition(x, y);
		}
		else
		{
			volume.setPosition(x + itemWidth, y);
		}

		if (buttons[7] != null)
			buttons[7].setPosition(x, y);
		if (buttons[8] != null)
			buttons[8].setPosition(x + itemWidth * 2, y);

		y += volume.height;
		buttons[3].setPosition(x, y);
		buttons[0].setPosition(x + itemWidth, y);
		buttons[1].setPosition(x + itemWidth, y);
		buttons[2].setPosition(x + itemWidth * 2, y);

		y += buttons[3].height;
		buttons[4].setPosition(x, y);
		buttons[5].setPosition(x + itemWidth, y);
		buttons[6].setPosition(x + itemWidth * 2, y);

		y += buttons[4].height;
		timeLabel.setPosition(x, y);
	}

	public final void stopSeekButtons()
	{
		// Rewind and forward are the only buttons built with the final argument true.
		buttons[4].clearSelectable();
		buttons[6].clearSelectable();
	}

	public final void addRecordButton()
	{
		// This assigns slot 8 outright, as addAspectRatioButton does. layout() then runs at once
		// so the volume row narrows and the top rows give up height.
		buttons[8] = new TextButton(prefix + ".Record", null, "circle", app,
				this, false, Theme.red);
		buttons[8].setVisible(true);
		buttons[8].setIconScale(spacingRatio);
		buttons[8].setInset(margin);
		buttons[8].setIconAlignment(TextButton.ALIGN_CENTER,
				TextButton.VALIGN_CENTER);
		addChild(buttons[8]);

		layout();
	}

	public final VolumeSlider getTimeLabel()
	{
		return timeLabel;
	}

	public final void addAspectRatioButton()
	{
		buttons[8] = new TextButton(prefix + ".fwdAR", null, "ar", app, this,
				false);
		buttons[8].setVisible(true);
		buttons[8].setIconScale(spacingRatio * 0.9f);
		buttons[8].setInset(margin);
		buttons[8].setIconAlignment(TextButton.ALIGN_CENTER,
				TextButton.VALIGN_CENTER);
		addChild(buttons[8]);

		layout();
	}

	public final void addFullscreenButton()
	{
		// Slot 7 sits at the left of the volume row. Adding it switches layout() to the
		// narrowed-volume arrangement.
		buttons[7] = new TextButton(prefix + ".full", null, "fullscreen", app,
				this, false);
		buttons[7].setVisible(true);
		buttons[7].setIconScale(spacingRatio * 0.9f);
		buttons[7].setInset(margin);
		buttons[7].setIconAlignment(TextButton.ALIGN_CENTER,
				TextButton.VALIGN_CENTER);
		addChild(buttons[7]);

		layout();
	}

	public final MessageLabel getProgressBar()
	{
		return progressBar;
	}

	public final TimeLabel getVolumeBar()
	{
		return volume;
	}

}

package de.a.a.screens;

import app.dialog.Command;
import app.dialog.CommandListener;
import app.dialog.Displayable;
import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.talrolor.text.LocalizedText;

/**
 * Provides a simple text input with label and hint. Clicking it opens a text box for editing.
 */
public class TextInput extends BaseComponent implements CommandListener
{
	private static Logger log = LoggerFactory.getLogger(TextInput.class);
	private LocalizedText label;
	private LocalizedText hint;
	private String text;
	private int maxLength;
	private int inputMode;
	private boolean editable = true;
	private Font font = MainScreen.fontNormal;
	/**
	 * e.g. a short side of 450 gives 10.
	 */
	private int padding = MainScreen.shortSide / 45;

	/**
	 * @param label Label for the component
	 * @param maxLength Maximum string length
	 */
	public TextInput(LocalizedText label, int maxLength)
	{
		init(label, maxLength, 0);
	}

	/**
	 * @param label Label for the component
	 * @param mode Input mode; the maximum length is 64
	 * @param mask Unused
	 */
	public TextInput(LocalizedText label, int mode, byte mask)
	{
		init(label, 64, mode);
	}

	/**
	 * @param label Label for the component
	 * @param maxLength Maximum string length
	 * @param mode Constrained mode for input
	 */
	private void init(LocalizedText label, int maxLength, int mode)
	{
		state = FLAG_BIT_2;

		this.label = label;
		text = "";
		this.maxLength = maxLength;
		this.inputMode = mode;
	}

	/**
	 * Disable editing.
	 */
	public final void disable()
	{
		// No method sets editable back. Taps then stop opening the text box, and the field box is
		// no longer drawn.
		editable = false;
	}

	@Override
	public final void onCommand(Command cmd, Displayable scr)
	{
		// Only type 4 takes the edited value; any other command leaves text unchanged. Both return
		// to the previous canvas.
		if (cmd.getType() == 4)
		{
			text = RemoteMidlet.textBox.getText();
		}

		RemoteMidlet.switchCanvas("last");

		requestRepaint();
	}

	@Override
	public final void paint(Graphics g)
	{
		if (visible)
		{
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			// The clip narrows horizontally to the component and keeps the caller's vertical
			// range. It is restored at the end.
			g.setClip(posX, cy, width, ch);
			g.setFont(font);
			g.setColor(Theme.iconAccent.getRgb());
			g.drawString(label.toString(), posX, posY, 20);

			if (editable)
			{
				g.setColor(Theme.frameLight.getRgb());
				// The field box starts one padding below the label and is one line plus two
				// paddings tall.
				g.fillRect(posX, posY + font.getHeight() + padding, width,
						font.getHeight() + padding * 2);
				g.setColor(Theme.iconShade.getRgb());
			}
			else
				g.setColor(Theme.panelEdge.getRgb());

			if (text.length() == 0 && hint != null)
			{
				g.setColor(Theme.panelText.getRgb());
				g.drawString(hint.toString(), posX + padding, posY + font.getHeight() + padding * 2,
						20);
			}
			else
			{
				String t = text;
				// mask the text in password mode
				if (inputMode == 65536)
				{
					t = "";
					for (int i = 0; i < text.length(); i++)
						t += "*";
				}
				g.drawString(t, posX + padding, posY + font.getHeight() + padding * 2, 20);
			}
			g.setClip(cx, cy, cw, ch);
		}
	}

	public final void setLabel(LocalizedText label)
	{
		this.label = label;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	@Override
	public final void handleEvent(GestureEvent ev)
	{
		if (ev.type == 1 && editable)
		{
			RemoteMidlet.sleepFor(1);

			// Passes this as the listener, so the result comes back through onCommand.
			RemoteMidlet.showTextBox(label.toString(), text, inputMode, this);
		}
	}

	public final String getText()
	{
		return (text);
	}

	public final void setHint(LocalizedText text)
	{
		hint = text;
	}

	public final int getPreferredHeight()
	{
		// Label line plus field box: font height 20 and padding 10 give 20 + 10 + 40 = 70, the
		// box's bottom edge.
		return (font.getHeight() * 2 + padding * 3);
	}
}

/*
 * Renders text lines inside a rectangle, picking the largest font that fits and, when there are
 * more lines than maxLines, cycling through them as an animation. Content arrives either as ready
 * lines (setLines, setTwoLines, setRichLines and similar) or as one text that setText or
 * setRichText wraps at the current width; setBounds rewraps that text whenever the size changes.
 * Each content change refits activeFont through updateLayout or fitFont. For overflowing labels
 * paint advances scroll and fade state from elapsed time and hands pauses to the shared
 * AnimationThread, which calls nextFrame to move to the next mode.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.text.Localizer;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.Colour;
import de.bravemex.platform.TextRenderer;
import java.util.Vector;

public class MessageLabel extends BaseComponent
{

	private static Logger log = LoggerFactory.getLogger(MessageLabel.class);

	/**
	 * Initial alignment for new labels; the alignment is passed to TextRenderer.getFont whenever a
	 * font size is chosen.
	 */
	public static int DEFAULT_ALIGN = 0;

	/**
	 * Font-size floor for the shrinking loops in fitFont and updateLayout: once the size is no
	 * longer above it, the current font is accepted whether or not the text fits.
	 */
	public static int minSize = -1;

	/**
	 * Scroll distance per second used by paint; at 60 per second a 50 ms gap between frames moves
	 * the text 3 pixels.
	 */
	private static int scrollSpeed = MainScreen.scale(60);

	/**
	 * Alpha change per second while fading out: 4 takes full alpha to zero in 250 ms.
	 */
	private static float fadeOutSpeed = 4;

	/**
	 * Alpha change per second while fading in: 6 takes zero to full in about 167 ms.
	 */
	private static float fadeInSpeed = 6;

	/**
	 * Values of mode; nextFrame moves HOLD or SCROLL to SCROLL or FADE_OUT, FADE_OUT to FADE_IN
	 * and FADE_IN back to SCROLL.
	 */
	private static int MODE_HOLD = 0;

	private static int MODE_SCROLL = 1;

	private static int MODE_FADE_IN = 2;

	private static int MODE_FADE_OUT = 3;

	/**
	 * One thread for every label: scheduling a different label resets the animation of the one it
	 * was serving, so it waits on behalf of one label at a time.
	 */
	private static AnimationThread animator = new AnimationThread();

	/**
	 * Source text from setText; while set, setBounds rewraps it at each new width. The setters
	 * that take ready lines clear it.
	 */
	String textString;

	LocalizedText richText;

	/**
	 * Lines drawn by paint, plain or localized; the public setters clear one array when they fill
	 * the other.
	 */
	String[] lines;

	LocalizedText[] richLines;

	/**
	 * Time of the previous animated paint; 0 makes the next paint count no elapsed time, so the
	 * wait spent in AnimationThread does not make the text jump.
	 */
	long lastFrameTime;

	/**
	 * With maxLines above 0, true makes updateLayout keep the current font and setTextLine wrap
	 * its text through setText.
	 */
	boolean animated = false;

	/**
	 * True when there are more lines than maxLines; only then does paint animate.
	 */
	boolean overflowing = false;

	/**
	 * Text colour at fadeAlpha 0; endColor is the colour at fadeAlpha 1.
	 */
	Colour startColor = Theme.bevelDark;

	int mode = MODE_HOLD;

	/**
	 * Pages scrolled so far; the scroll target is cycleCount line heights up.
	 */
	int cycleCount = 0;

	/**
	 * Vertical shift in pixels added to every line, zero or negative while scrolling.
	 */
	float scrollOffset = 0;

	/**
	 * Blend factor from startColor at 0 to endColor at 1, applied to each line's colour.
	 */
	float fadeAlpha = 1.0f;

	Colour backgroundColor = null;

	Colour endColor = Theme.iconAccent;

	/**
	 * Inset on every side, used for the background fill, vertical placement and the width text may
	 * take.
	 */
	int padding = 0;

	/**
	 * Extra horizontal inset inside padding, used for left or right placement and the width text
	 * may take.
	 */
	int spacing = 0;

	/**
	 * Multiplier on the usable height and width when fonts are fitted.
	 */
	float scale = 1.0f;

	int offset = 0;

	int alignment = DEFAULT_ALIGN;

	/**
	 * Fixed font; when set, fitting uses it as activeFont instead of searching sizes.
	 */
	Font font;

	/**
	 * Starting size for updateLayout's search, and the row height computeHeight uses when no fixed
	 * font is set.
	 */
	Font defaultFont = MainScreen.fontMedium;

	Font activeFont = MainScreen.fontSmall;

	// 1: left, 2: right, otherwise centred
	int horizontalAlign = 0;

	// 3: top, 4: bottom, otherwise centred
	int verticalAlign = 0;

	/**
	 * Rows shown at once; 0 shows all lines, and more lines than a positive limit turn on the
	 * animation.
	 */
	int maxLines;

	/**
	 * Width for which cachedHeight was computed; -1 makes getHeight recompute.
	 */
	int cachedWidth = -1;

	int cachedHeight = 0;

	public MessageLabel(ContainerPanel container)
	{
		super(container);
		this.setContent((String[]) null, (LocalizedText[]) null);

	}

	public MessageLabel(ContainerPanel container, int maxLines)
	{
		super(container);
		this.setContent((String[]) null, (LocalizedText[]) null);
		this.maxLines = maxLines;
	}

	public MessageLabel(LocalizedText line, ContainerPanel container)
	{
		super(container);
		this.setContent((String[]) null, new LocalizedText[]
		{ line });
	}

	public MessageLabel(String text, ContainerPanel container)
	{
		super(container);
		this.setContent(new String[]
		{ text }, (LocalizedText[]) null);
	}

	public MessageLabel(LocalizedText[] lines, ContainerPanel container)
	{
		super(container);
		this.setContent((String[]) null, lines);
	}

	/**
	 * Breaks text into lines no wider than width minus padding and spacing on both sides and
	 * returns how many there are; outputTestLines, when given, receives the lines, and getHeight
	 * passes null just to count. Returns -1 when the text is null or empty, the font is null or
	 * the width is not positive.
	 */
	private int wrapText(String text, Font font, int width, Vector outputTestLines)
	{
		int markLine = -1;
		if ((text != null) && (text.length() > 0))
		{
			if ((font != null) && (width > 0))
			{
				// ypos holds the width used so far on the current line.
				int lineWidth = width - this.padding * 2 - this.spacing * 2;
				int i = 0;
				int sEnd = -1;
				int mark = 0;
				int ypos = 0;
				markLine = 0;
				for (; i < text.length(); i++)
				{
					char ch = text.charAt(i);
					// A newline always ends the line and forgets the remembered space.
					if (ch == '\n')
					{
						if (outputTestLines != null)
						{
							outputTestLines.addElement(text.substring(mark, i));
						}
						mark = i + 1;
						sEnd = -1;
						ypos = 0;
						markLine++;
					}
					else
					{
						if (ch == ' ')
						{
							// Remembers the last space so an overflowing line can break there; the
							// space's own width is counted next.
							sEnd = i;
						}
						int charWidth = font.charWidth(ch);
						ypos += charWidth;
						if (ypos > lineWidth)
						{
							// Breaks at the last space and restarts measuring just after it;
							// setting i to mark - 1 lets the loop's increment land on mark. With
							// 10-pixel characters and a 50-pixel line, "ab cd ef" overflows at the
							// second space (60), emits "ab cd" and goes on with "ef".
							if (sEnd >= 0)
							{
								if (outputTestLines != null)
								{
									outputTestLines.addElement(text.substring(mark, sEnd));
								}
								mark = ++sEnd;
								sEnd = -1;
								ypos = 0;
								markLine++;
								i = mark - 1;
							}
							// A line that is still empty keeps its first character, even one
							// wider than the line; breaking there would never advance.
							else if (i > mark)
							{
								if (outputTestLines != null)
								{
									outputTestLines.addElement(text.substring(mark, i));
								}
								sEnd = -1;
								markLine++;
								// Breaks just before the current character and steps i back so
								// that character is measured again as the first of the new line.
								mark = i;
								ypos = 0;
								--i;
							}
						}
					}
				}
				// Emits the remaining tail; i equals the text length here.
				if (mark < i)
				{
					if (outputTestLines != null)
					{
						outputTestLines.addElement(text.substring(mark, i));
					}
					markLine++;
				}
				if (outputTestLines != null)
				{
					// Each emitted line loses a leading "- " and a trailing " -"; the returned
					// count is unaffected.
					for (int i2 = 0; i2 < outputTestLines.size(); i2++)
					{
						String line = (String) outputTestLines.elementAt(i2);
						if (line.startsWith("- "))
						{
							line = line.substring(2);
						}
						if (line.endsWith(" -"))
						{
							line = line.substring(0, line.length() - 2);
						}
						outputTestLines.setElementAt(line, i2);
					}
				}
			}
		}
		return markLine;
	}

	/**
	 * Copies wrapped lines into richLines when the first element is a LocalizedText, otherwise
	 * into lines, then refits the font. Null or empty input leaves the current lines and overflow
	 * state untouched.
	 */
	private void setLinesFrom(Vector testLines)
	{
		if ((testLines != null) && (testLines.isEmpty() == false))
		{
			if (testLines.firstElement().getClass() == LocalizedText.class)
			{
				this.richLines = new LocalizedText[testLines.size()];
				for (int i = 0; i < this.richLines.length; i++)
				{
					this.richLines[i] = (LocalizedText) testLines.elementAt(i);
				}
				this.lines = null;
			}
			else
			{
				this.lines = new String[testLines.size()];
				for (int i = 0; i < this.lines.length; i++)
				{
					this.lines[i] = (String) testLines.elementAt(i);
				}
				this.richLines = null;
			}
			this.updateLayout();
			// Overflow is recomputed from the new line count; an overflowing label restarts from
			// HOLD at the top, which paint then hands to the animator.
			this.overflowing = false;
			if (this.lines != null)
			{
				if ((this.maxLines > 0) && (this.maxLines < this.lines.length))
				{
					this.overflowing = true;
				}
			}
			else if ((this.richLines != null) && (this.maxLines > 0) && (this.maxLines < this.richLines.length))
			{
				this.overflowing = true;
			}
			if (this.overflowing)
			{
				this.resetAnimation();
			}
		}
	}

	/**
	 * Used by the constructors: both arrays are stored as given and the font is fitted only when
	 * one of them is present.
	 */
	private void setContent(String[] lines, LocalizedText[] richLines)
	{
		this.lines = lines;
		this.richLines = richLines;
		if (richLines != null)
		{
			this.updateLayout();
		}
		else if (lines != null)
		{
			this.updateLayout();
		}
	}

	/**
	 * Chooses activeFont for one unwrapped text before it is wrapped. A fixed font is taken as is;
	 * otherwise, when maxLines and both dimensions are positive, it starts at the usable height
	 * divided by maxLines, capped at fontMedium's height, and shrinks one size at a time until
	 * maxLines rows fit the height and the whole text fits one row's width. Returns true when
	 * activeFont changed; with maxLines 0 nothing changes.
	 */
	private boolean fitFont(String text)
	{
		boolean updateNeeded = false;
		if (this.font != null)
		{
			this.activeFont = this.font;
		}
		else if ((this.maxLines > 0) && (this.height > 0) && (this.width > 0))
		{
			// Height 60, padding 5, scale 1 and maxLines 2 start at round(50 / 2) = 25.
			int fontSize = MathUtils.round(((this.height - this.padding * 2) * this.scale) / this.maxLines);
			if (fontSize > MainScreen.fontMedium.getHeight())
			{
				fontSize = MainScreen.fontMedium.getHeight();
			}
			boolean fits = false;
			while (!fits)
			{
				Font f = TextRenderer.getFont(fontSize, this.alignment);
				if (fontSize > MessageLabel.minSize)
				{
					int maxy = MathUtils.round((this.height - this.padding * 2) * this.scale);
					if ((f.getHeight() * this.maxLines) > maxy)
					{
						fits = false;
					}
					else
					{
						int w = MathUtils.round((this.width - (this.padding + this.spacing) * 2) * this.scale);
						// A null text only has to pass the height test.
						if ((text == null) || (f.stringWidth(text) <= w))
						{
							fits = true;
						}
						else
						{
							fits = false;
						}
					}
				}
				else
				{
					fits = true;
				}
				if (!fits)
				{
					fontSize--;
				}
				else if (f.equals(this.activeFont) == false)
				{
					this.activeFont = f;
					updateNeeded = true;
				}
			}
		}
		return updateNeeded;
	}

	/**
	 * Chooses activeFont for the current lines: starting from defaultFont's height it shrinks one
	 * size at a time until all lines stacked fit the scaled height and each line fits the scaled
	 * width inside padding and spacing, or the size reaches minSize. Returns true when activeFont
	 * changed; with no lines or no size yet it leaves the font alone.
	 */
	private boolean updateLayout()
	{
		boolean updateNeeded = false;
		if ((this.maxLines > 0) && this.animated)
		{
			// keep the current font
		}
		else if (this.font != null)
		{
			this.activeFont = this.font;
		}
		else
		{
			int textLines;
			if (this.lines != null)
			{
				textLines = this.lines.length;
			}
			else if (this.richLines != null)
			{
				textLines = this.richLines.length;
			}
			else
			{
				textLines = 0;
			}
			if ((textLines > 0) && (this.height > 0) && (this.width > 0))
			{
				int fontSize = this.defaultFont.getHeight();
				Font f = TextRenderer.getFont(fontSize, this.alignment);
				boolean fits = false;
				while (!fits)
				{
					if (fontSize > MessageLabel.minSize)
					{
						int maxy = MathUtils.round((this.height - this.padding * 2) * this.scale);
						int w = MathUtils.round((this.width - (this.padding + this.spacing) * 2) * this.scale);
						if (this.lines != null)
						{
							// Three lines in a 16-pixel font need 48 pixels; with maxy 40 the size
							// drops by one and is tested again.
							if ((f.getHeight() * this.lines.length) > maxy)
							{
								fits = false;
							}
							else
							{
								fits = true;
								for (int s = 0; s < this.lines.length; s++)
								{
									// Null lines are skipped when measuring.
									if ((this.lines[s] != null) && (f.stringWidth(this.lines[s]) > w))
									{
										fits = false;
										break;
									}
								}
							}
						}
						else if (this.richLines != null)
						{
							if ((f.getHeight() * this.richLines.length) > maxy)
							{
								fits = false;
							}
							else
							{
								fits = true;
								for (int s = 0; s < this.richLines.length; s++)
								{
									if ((this.richLines[s] != null) && (f.stringWidth(this.richLines[s].toString()) > w))
									{
										fits = false;
										break;
									}
								}
							}
						}
						else
						{
							fits = true;
						}
					}
					else
					{
						fits = true;
					}
					if (!fits)
					{
						fontSize--;
						f = TextRenderer.getFont(fontSize, this.alignment);
					}
				}
				if (f.equals(this.activeFont) == false)
				{
					this.activeFont = f;
					updateNeeded = true;
				}
			}
		}
		return updateNeeded;
	}

	/**
	 * Joins the lines with "\n", taking richLines first when both are set; returns "" with no
	 * content.
	 */
	public String getText()
	{
		String text;
		if (this.richLines != null)
		{
			text = "";
			for (int i = 0; i < this.richLines.length; i++)
			{
				text += this.richLines[i].toString();
				if (i < (this.richLines.length - 1))
				{
					text += "\n";
				}
			}
		}
		else if (this.lines != null)
		{
			text = "";
			for (int i = 0; i < this.lines.length; i++)
			{
				text += this.lines[i];
				if (i < (this.lines.length - 1))
				{
					text += "\n";
				}
			}
		}
		else
		{
			text = "";
		}
		return text;
	}

	/**
	 * Scale changes the room fonts are fitted into, so the font is refitted and cachedWidth reset
	 * to force a new height in getHeight.
	 */
	public final void setScale(float scale)
	{
		if (scale != this.scale)
		{
			this.scale = scale;
			this.updateLayout();
			this.cachedWidth = -1;
		}
	}

	public final void setHorizontalAlign(int align)
	{
		this.horizontalAlign = align;
	}

	public final void setFont(Font font)
	{
		this.font = font;
		this.updateLayout();
		this.cachedWidth = -1;
	}

	@Override
	public final void paint(Graphics g)
	{
		if (this.isVisible() && this.overlapsClip(g))
		{
			try
			{
				// Clips to the label; restoreClip in finally undoes it even after an exception.
				this.applyClip(g);
				if (this.backgroundColor != null)
				{
					Colour finalC = this.backgroundColor;
					MainScreen.fillRegion(g, finalC, this.posX + this.padding, this.posY + this.padding, this.width - this.padding * 2, this.height - this.padding * 2);
				}
				g.setFont(this.activeFont);
				int lineCount = 0;
				if (this.lines != null)
				{
					lineCount = this.lines.length;
				}
				else if (this.richLines != null)
				{
					lineCount = this.richLines.length;
				}
				if ((this.lines != null) || (this.richLines != null))
				{
					int lineHeight = this.activeFont.getHeight();
					int ypos;
					// An overflowing label lays out only maxLines rows and clips to that window,
					// so lines scrolled past it are hidden. Centred example: posY 0, height 100,
					// maxLines 2 and 20-pixel lines give ypos 30 and a 40-pixel clip starting at
					// 30.
					if ((this.maxLines > 0) && this.overflowing)
					{
						if (this.verticalAlign == 3)
						{
							ypos = this.posY + this.padding;
							g.setClip(this.posX, this.posY, this.width, this.maxLines * lineHeight);
						}
						else if (this.verticalAlign == 4)
						{
							ypos = (this.posY + this.height) - this.padding - (this.maxLines * lineHeight);
							if (this.maxLines > 0)
							{
								g.setClip(this.posX, (this.posY + this.height) - (this.maxLines * lineHeight), this.width, this.maxLines * lineHeight);
							}
						}
						else
						{
							ypos = (this.posY + (this.height / 2)) - ((this.maxLines * lineHeight) / 2);
							if (this.maxLines > 0)
							{
								g.setClip(this.posX, this.posY + ((this.height - (this.maxLines * lineHeight)) / 2), this.width, this.maxLines * lineHeight);
							}
						}
					}
					else if (this.verticalAlign == 3)
					{
						// Without overflow all lineCount rows are placed at top, bottom or centre
						// with no extra clip.
						ypos = this.posY + this.padding;
					}
					else if (this.verticalAlign == 4)
					{
						ypos = (this.posY + this.height) - this.padding - (lineCount * lineHeight);
					}
					else
					{
						ypos = (this.posY + (this.height / 2)) - ((lineCount * lineHeight) / 2);
					}
					int xpos, align;
					if (this.horizontalAlign == 1)
					{
						// Left and right text sits inside padding plus spacing; centred text is
						// anchored at the label's middle.
						xpos = this.posX + this.padding + this.spacing;
						align = 20;
					}
					else if (this.horizontalAlign == 2)
					{
						xpos = (this.posX + this.width) - this.padding - this.spacing;
						align = 24;
					}
					else
					{
						xpos = this.posX + (this.width / 2);
						align = 17;
					}
					if (this.overflowing)
					{
						// The motion follows elapsed time since the previous animated paint rather
						// than the number of paints.
						long toMilli = 0;
						if (this.lastFrameTime > 0)
						{
							toMilli = System.currentTimeMillis() - this.lastFrameTime;
						}
						this.lastFrameTime = System.currentTimeMillis();
						if (this.mode == MessageLabel.MODE_SCROLL)
						{
							// Moves up by elapsed time times scrollSpeed; on reaching cycleCount
							// line heights it stops there and asks the animator for a pause before
							// nextFrame, otherwise it asks for another paint. With cycleCount 2
							// and 20-pixel lines the text stops at -40.
							this.scrollOffset -= ((((float) toMilli) * (float) MessageLabel.scrollSpeed) / 1000.0f);
							if (this.scrollOffset <= (-this.cycleCount * lineHeight))
							{
								this.scrollOffset = -this.cycleCount * lineHeight;
								MessageLabel.animator.schedule(this, true);
							}
							else
							{
								this.requestRepaint();
							}
						}
						else if (this.mode == MessageLabel.MODE_FADE_IN)
						{
							// Fading in ends at full alpha and is followed by a pause before
							// scrolling resumes.
							this.fadeAlpha += (((float) toMilli) * MessageLabel.fadeInSpeed) / 1000.0f;
							if (this.fadeAlpha >= 1.0f)
							{
								this.fadeAlpha = 1.0f;
								MessageLabel.animator.schedule(this, true);
							}
							else
							{
								this.requestRepaint();
							}
						}
						else if (this.mode == MessageLabel.MODE_FADE_OUT)
						{
							// Fading out ends at zero and schedules without a deadline, so
							// nextFrame follows at once and the label returns to the top while
							// drawn in startColor.
							this.fadeAlpha -= (((float) toMilli) * MessageLabel.fadeOutSpeed) / 1000.0f;
							if (this.fadeAlpha <= 0.0f)
							{
								this.fadeAlpha = 0.0f;
								MessageLabel.animator.schedule(this, false);
							}
							else
							{
								this.requestRepaint();
							}
						}
						else if (this.mode == MessageLabel.MODE_HOLD)
						{
							// A held label only waits: AnimationThread pauses until 2000 ms after
							// the deadline, and nextFrame then starts the first scroll.
							MessageLabel.animator.schedule(this, true);
						}
					}
					else
					{
						// A label that fits is shown at rest and in full endColor.
						this.scrollOffset = 0;
						this.fadeAlpha = 1;
					}
					String text = null;
					for (int i = 0; i < lineCount; i++)
					{
						if (this.lines != null)
						{
							text = this.lines[i];
						}
						else if (this.richLines != null)
						{
							if (this.richLines[i] != null)
							{
								text = this.richLines[i].toString();
							}
						}
						if (text != null)
						{
							// Each channel is blended linearly; red from 0 to 200 at fadeAlpha 0.5
							// gives 100.
							g.setColor((int) (this.startColor.red + ((this.endColor.red - this.startColor.red) * this.fadeAlpha)), (int) (this.startColor.green + ((this.endColor.green - this.startColor.green) * this.fadeAlpha)), (int) (this.startColor.blue + ((this.endColor.blue - this.startColor.blue) * this.fadeAlpha)));
							g.drawString(text, xpos, (int) this.scrollOffset + ypos, align);
						}
						ypos += lineHeight;
					}
				}
			}
			catch (Exception e)
			{
				// A failed paint is logged and marked with a red ERROR string at the origin
				// instead of propagating.
				MessageLabel.log.error("paint(): exception: ", e);
				g.setColor(0xff0000);
				g.setFont(MainScreen.fontSmall);
				g.drawString("ERROR", 0, 0, 0);
			}
			finally
			{
				this.restoreClip(g);
			}
		}
	}

	public final void setRichLine(LocalizedText line)
	{
		// The previous rich lines are unregistered from Localizer unless the same line is passed
		// again.
		if ((this.richLines != null) && (line != this.richLines[0]))
		{
			Localizer.unregisterAll(this.richLines);
		}
		this.richLines = new LocalizedText[1];
		this.richLines[0] = line;
		this.lines = null;
		// Clearing the wrapping sources stops setBounds from rewrapping older text over this line.
		this.textString = null;
		this.richText = null;
		this.overflowing = false;
		this.cachedWidth = -1;
		this.updateLayout();
	}

	public final void setEndColor(Colour endColor)
	{
		this.endColor = endColor;
	}

	public void setTextLine(String line)
	{
		// With a row limit and animation on, the line goes through setText so it is wrapped and
		// can scroll.
		if ((this.maxLines > 0) && this.animated)
		{
			this.setText(line);
		}
		else
		{
			this.lines = new String[1];
			this.lines[0] = line;
			this.richLines = null;
			this.textString = null;
			this.richText = null;
			this.overflowing = false;
			this.cachedWidth = -1;
			this.updateLayout();
		}
	}

	public final void setTwoLines(String line1, String line2)
	{
		this.lines = new String[2];
		this.lines[0] = line1;
		this.lines[1] = line2;
		this.richLines = null;
		this.textString = null;
		this.richText = null;
		this.overflowing = false;
		this.cachedWidth = -1;
		this.updateLayout();
	}

	public final void setThreeLines(String line1, String line2, String line3)
	{
		this.lines = new String[3];
		this.lines[0] = line1;
		this.lines[1] = line2;
		this.lines[2] = line3;
		this.richLines = null;
		this.textString = null;
		this.richText = null;
		this.overflowing = false;
		this.cachedWidth = -1;
		this.updateLayout();
	}

	public final void setRichLines(LocalizedText[] lines)
	{
		// Previous rich lines are unregistered from Localizer before being replaced.
		if (lines != this.richLines)
		{
			Localizer.unregisterAll(this.richLines);
		}
		if (lines != null)
		{
			// A null or empty second line collapses the content to the first line, so fitting and
			// height count one row.
			if ((lines.length > 1) && ((lines[1] == null) || (lines[1].equalsExact("") == true)))
			{
				this.richLines = new LocalizedText[1];
				this.richLines[0] = lines[0];
			}
			else
			{
				this.richLines = lines;
			}
			this.updateLayout();
		}
		else
		{
			this.richLines = null;
		}
		this.lines = null;
		this.textString = null;
		this.richText = null;
		this.overflowing = false;
		this.cachedWidth = -1;
	}

	public final void setLines(String[] lines)
	{
		if (lines != null)
		{
			// As in setRichLines, a null or empty second line leaves only the first.
			if ((lines.length > 1) && ((lines[1] == null) || (lines[1].equals("") == true)))
			{
				this.lines = new String[1];
				this.lines[0] = lines[0];
			}
			else
			{
				this.lines = lines;
			}
			this.updateLayout();
		}
		else
		{
			this.lines = null;
		}
		this.richLines = null;
		this.textString = null;
		this.richText = null;
		this.overflowing = false;
		this.cachedWidth = -1;
	}

	/**
	 * Stores a new rectangle when it differs or MainScreen.repaintPending2 is set, and returns
	 * true only then. Text from setText or setRichText is refitted and rewrapped at the new width,
	 * with cachedWidth and cachedHeight updated so getHeight at this width reuses them; ready
	 * lines only have their font refitted.
	 */
	@Override
	public boolean setBounds(int x, int y, int w, int h)
	{
		boolean modified = false;
		if ((MainScreen.repaintPending2 || (x != this.posX) || (y != this.posY) || (w != this.width) || (h != this.height)))
		{
			this.posX = x;
			this.posY = y;
			this.width = w;
			this.height = h;
			if (this.richText != null)
			{
				String text = this.richText.toString();
				this.fitFont(text);
				Vector testLines = new Vector();
				cachedWidth = this.width;
				int headerSize = this.wrapText(text, this.activeFont, this.width, testLines);
				cachedHeight = computeHeight(headerSize);
				setLinesFrom(testLines);
			}
			else if (this.textString != null)
			{
				this.fitFont(this.textString);
				Vector testLines = new Vector();
				cachedWidth = this.width;
				int headerSize = this.wrapText(this.textString, this.activeFont, this.width, testLines);
				cachedHeight = computeHeight(headerSize);
				setLinesFrom(testLines);
			}
			else
			{
				this.updateLayout();
			}
			modified = true;
		}
		return modified;
	}

	public final void useSingleLine()
	{
		this.maxLines = 1;
	}

	/**
	 * With true the label shows as many lines as it has (maxLines 0); with false a single line.
	 */
	public final void setMultiLine(boolean multiLine)
	{
		if (multiLine)
			this.maxLines = 0;
		else
			useSingleLine();
	}

	public final void setVerticalAlign(int align)
	{
		this.verticalAlign = align;
	}

	public final void setStartColor(Colour startColor)
	{
		this.startColor = startColor;
	}

	/**
	 * Takes a new localized text, unregistering the previous one from Localizer, and wraps it at
	 * the current width; passing the same object again does nothing.
	 */
	public final void setRichText(LocalizedText text)
	{
		if (text != this.richText)
		{
			Localizer.unregister(this.richText);
			this.richText = text;
			String string = this.richText.toString();
			this.fitFont(string);
			Vector testLines = new Vector();
			cachedWidth = this.width;
			int headerSize = this.wrapText(string, this.activeFont, this.width, testLines);
			cachedHeight = computeHeight(headerSize);
			setLinesFrom(testLines);
		}
	}

	public final void setDefaultFont(Font font)
	{
		this.defaultFont = font;
	}

	/**
	 * Makes plain text the wrapping source, dropping and unregistering any rich text, then fits
	 * the font, wraps at the current width and stores the lines; setBounds repeats this when the
	 * size changes.
	 */
	public final void setText(String text)
	{
		this.textString = text;
		if (this.richText != null)
		{
			Localizer.unregister(this.richText);
			this.richText = null;
		}
		this.fitFont(text);
		Vector testLines = new Vector();
		this.cachedWidth = this.width;
		int headerSize = this.wrapText(text, this.activeFont, this.width, testLines);
		this.cachedHeight = this.computeHeight(headerSize);
		this.setLinesFrom(testLines);
	}

	/**
	 * Returns the widest line plus padding and spacing on both sides, or 0 with no content. Lines
	 * are measured with the fixed font or fontSmall, not activeFont.
	 */
	public final int getContentWidth()
	{
		int width = 0;
		if ((this.lines != null) || (this.richLines != null))
		{
			Font useFont = this.font;
			if (useFont == null)
			{
				useFont = MainScreen.fontSmall;
			}
			int maxW = 0;
			int w;
			if (this.richLines != null)
			{
				maxW = 0;
				for (int i = 0; i < this.richLines.length; i++)
				{
					w = useFont.stringWidth(this.richLines[i].toString());
					if (w > maxW)
						maxW = w;
				}
			}
			else if (this.lines != null)
			{
				for (int i = 0; i < this.lines.length; i++)
				{
					w = useFont.stringWidth(this.lines[i]);
					if (w > maxW)
						maxW = w;
				}
			}
			if (maxW > 0)
				width = maxW + ((this.padding + this.spacing) * 2);
		}
		return width;
	}

	/**
	 * Alignment is part of the TextRenderer.getFont lookup, so a change refits the font and resets
	 * cachedWidth.
	 */
	public final void setAlignment(int align)
	{
		this.offset = 0;
		if (align != this.alignment)
		{
			this.alignment = align;
			this.updateLayout();
			this.cachedWidth = -1;
		}
	}

	/**
	 * startColor follows the background, so at fadeAlpha 0 the text is drawn in the background
	 * colour.
	 */
	public final void setBackgroundColor(Colour color)
	{
		this.backgroundColor = color;
		this.startColor = color;
	}

	/**
	 * Called by AnimationThread after a pause, under this label's lock. From HOLD or SCROLL it
	 * counts one more page; pages is the line count minus maxLines, and past that it fades out.
	 * With 5 lines and maxLines 2 there are 3 pages, so cycleCount 1 to 3 scroll and 4 fades out.
	 * After the fade-out it resets to the top and fades in, then scrolls again from page 1.
	 * Clearing lastFrameTime makes the next paint start from zero elapsed time.
	 */
	public final synchronized void nextFrame()
	{
		if ((this.mode == MessageLabel.MODE_HOLD) || (this.mode == MessageLabel.MODE_SCROLL))
		{
			this.cycleCount++;
			int pages = 0;
			int c = this.cycleCount;
			if (this.lines != null)
			{
				pages = this.lines.length - this.maxLines;
			}
			else if (this.richLines != null)
			{
				pages = this.richLines.length - this.maxLines;
			}
			if (c > pages)
			{
				this.mode = MessageLabel.MODE_FADE_OUT;
			}
			else
			{
				this.mode = MessageLabel.MODE_SCROLL;
			}
		}
		else if (this.mode == MessageLabel.MODE_FADE_OUT)
		{
			this.mode = MessageLabel.MODE_FADE_IN;
			this.cycleCount = 0;
			this.scrollOffset = 0;
		}
		else if (this.mode == MessageLabel.MODE_FADE_IN)
		{
			this.mode = MessageLabel.MODE_SCROLL;
			this.cycleCount = 1;
		}
		this.lastFrameTime = 0;
		this.requestRepaint();
	}

	/**
	 * Returns to HOLD at the top with full alpha and asks for a repaint; AnimationThread also
	 * calls it on a label it stops serving.
	 */
	public final synchronized void resetAnimation()
	{
		this.cycleCount = 0;
		this.scrollOffset = 0;
		this.fadeAlpha = 1.0f;
		this.mode = MessageLabel.MODE_HOLD;
		this.lastFrameTime = 0;
		this.requestRepaint();
	}

	public final void setPadding(int padding)
	{
		if (this.padding != padding)
		{
			this.padding = padding;
			this.updateLayout();
			this.cachedWidth = -1;
		}
	}

	/**
	 * Height of headerSize rows plus padding above and below, using the fixed font, else
	 * defaultFont, else fontSmall, rather than activeFont. Three rows of a 16-pixel font with
	 * padding 4 give 56.
	 */
	public final int computeHeight(int headerSize)
	{
		int height = 0;
		if (this.font != null)
		{
			height = (this.font.getHeight() * headerSize) + (this.padding * 2);
		}
		else if (this.defaultFont != null)
		{
			height = (this.defaultFont.getHeight() * headerSize) + (this.padding * 2);
		}
		else
		{
			height = (MainScreen.fontSmall.getHeight() * headerSize) + (this.padding * 2);
		}
		return height;
	}

	/**
	 * Returns the height needed at width w, recomputed only when w differs from cachedWidth or
	 * MainScreen.repaintPending2 is set. With maxLines 0 it counts wrapped rows of the source text
	 * (wrapText with no output vector only counts) or the ready lines; with a limit it reserves
	 * exactly maxLines rows.
	 */
	public final int getHeight(int w)
	{
		if ((MainScreen.repaintPending2 || (this.cachedWidth != w)))
		{
			this.cachedWidth = w;
			if (this.maxLines == 0)
			{
				if (this.richText != null)
				{
					this.cachedHeight = this.computeHeight(this.wrapText(this.richText.toString(), this.activeFont, w, null));
				}
				else if (this.textString != null)
				{
					this.cachedHeight = this.computeHeight(this.wrapText(this.textString, this.activeFont, w, null));
				}
				else if (this.lines != null)
				{
					this.cachedHeight = this.computeHeight(this.lines.length);
				}
				else if (this.richLines != null)
				{
					this.cachedHeight = this.computeHeight(this.richLines.length);
				}
			}
			else
			{
				this.cachedHeight = this.computeHeight(this.maxLines);
			}
		}
		return this.cachedHeight;
	}
}

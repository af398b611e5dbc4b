/*
 * Text panel that shrinks its font until every line fits the panel width, then word-wraps the
 * lines and paints the wrapped rows top to bottom. load stores the lines and refits the font.
 * getOffset refits, rebuilds the wrapped rows and returns their total height. paint draws only
 * those rows, so text shows only after getOffset has run for the current lines.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.TextRenderer;
import java.util.Vector;

public class FittedTextPanel extends ContentPanel
{
	private static Logger log = LoggerFactory.getLogger(FittedTextPanel.class);
	String[] lines;
	Vector[] wrappedLines;
	private Font font = MainScreen.fontNormal;
	private Font headerFont = font;
	private Font maxFont = font;
	int alignment = 1;
	
	public FittedTextPanel(ContainerPanel owner7)
	{
		super(owner7);
	}
	
	/**
	 * Picks the largest font size whose text lines all fit into the given width.
	 */
	private void fitFont(int width)
	{
		if (lines != null)
		{
			int minHeight = headerFont.getHeight();
			int maxSize = maxFont.getHeight();
			
			// Candidate sizes run from maxFont's height down to headerFont's height, which starts
			// as fontNormal's, and the first size at which every non-null line fits wins. If none
			// fits, or maxFont is smaller than that minimum, font keeps its previous value. E.g.
			// limits 20 and 14 with a line that first fits at 17 select size 17.
			for (int size = maxSize; size >= minHeight; size--)
			{
				Font test = TextRenderer.getFont(size, font.getStyle2());
				int i = 0;
				for (; i < lines.length; i++)
					if (lines[i] != null)
						if (test.stringWidth(lines[i].toString()) > width)
							break;
				if (i == lines.length)
				{
					font = test;
					break;
				}
			}
		}
	}
	
	@Override
	public final int getOffset(int width, int itemWidth)
	{
		int height = 0;
		if (lines != null)
		{
			fitFont(width);
			// The array is rebuilt on each call, and null lines leave null slots that paint skips.
			// E.g. three lines wrapping to 1, 2 and 1 rows at font height 18 give 72.
			wrappedLines = new Vector[lines.length];
			for (int i = 0; i < lines.length; i++)
				if (lines[i] != null)
				{
					wrappedLines[i] = TextUtils.wrapText(lines[i].toString(), font, width);
					if (wrappedLines[i] != null)
						height += (wrappedLines[i].size() * font.getHeight());
				}
		}
		
		return height;
	}
	
	@Override
	public final void layout()
	{
		fitFont(width);
	}
	
	@Override
	public final void paint(Graphics canvas) 
	{
		if (isVisible())
		{
			try
			{
				int x = posX;
				int y = posY;
				int align = 20;
				// Alignment 0 centres each row on the panel's midpoint; any other value starts
				// rows at posX.
				if (alignment == 0)
				{
					x += (width / 2);
					align = 17;
				}
				canvas.setColor(Theme.iconAccent.getRgb());
				
				if (wrappedLines != null)
				{
					canvas.setFont(font);
					for (int i = 0; i < wrappedLines.length; i++)
					{
						if (wrappedLines[i] != null)
						{
							for (int j = 0; j <  wrappedLines[i].size(); j++)
							{
								canvas.drawString((String) wrappedLines[i].elementAt(j), x, y, align);
								y += font.getHeight();
							}
						}
					}
				}
			} catch (final Exception e)
			{
				e.printStackTrace();
				log.error("paint(): exception: ", e);
				canvas.setColor(0xff0000);
				canvas.setFont(MainScreen.fontSmall);
				canvas.drawString("ERROR", 0, 0, 0);
			}
		}
	}

	@Override
	public final void load(String[] rows) 
	{
		// The array is kept, not copied, and only the font is refitted here; wrapped rows wait for
		// getOffset.
		lines = rows;
		layout();
	}

	@Override
	public final void setMaxFont(Font font) 
	{
		maxFont = font; 
	}

	@Override
	public final void selectIndex(int index) 
	{
		alignment = index; 
	}
}

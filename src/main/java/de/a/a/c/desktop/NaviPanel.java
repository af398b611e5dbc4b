/*
 * Shows a navigation pad of twelve buttons. Each has a "SY.navi=" command and either a text label
 * (ESC, ENTER, ALT, PgUp, PgDn, WIN) or an icon. The constructor creates and scales the buttons
 * once. layout then places each one by its fixed array index. Narrow panels get a grid of four
 * columns and three rows of equal cells. Otherwise the grid has three columns and four rows, with
 * the first row half height and the row heights kept in sizes.
 */
package de.a.a.c.desktop;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.TextButton;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.TextRenderer;

public class NaviPanel extends MenuPanel
{
	private static Logger logger = LoggerFactory.getLogger(NaviPanel.class);
	
	/**
	 * Order matters: both layouts position buttons by these indices, so reordering the constructor
	 * moves keys on screen.
	 */
	TextButton[] buttons = new TextButton[12];
	/**
	 * Row height for each button, indexed like buttons; only the three-column layout fills and
	 * reads it.
	 */
	int[] sizes = new int[12];
	RemoteMidlet app;
	Desktop systemPanel;

	public NaviPanel(RemoteMidlet app, Desktop systemPanel)
	{
		super(systemPanel);
		setTitle("Navi");

		this.app = app;
		this.systemPanel = systemPanel;
		this.helpPage = "help_navi";
		buttons[0] = new TextButton("SY.navi=ESC", "ESC", null, app, this, false);
		buttons[1] = new TextButton("SY.navi=UP", null, "up", app, this, true);
		buttons[2] = new TextButton("SY.navi=<-", null, "back3", app, this, false);
		buttons[3] = new TextButton("SY.navi=LEFT", null, "left", app, this, true);
		buttons[4] = new TextButton("SY.navi=RET", "ENTER", null, app, this, false);
		buttons[5] = new TextButton("SY.navi=RIGHT", null, "play", app, this, true);
		buttons[6] = new TextButton("SY.navi=TAB", null, "tab", app, this, false);
		buttons[7] = new TextButton("SY.navi=DOWN", null, "down", app, this, true);
		buttons[8] = new TextButton("SY.navi=ALT", "ALT", null, app, this, false);
		buttons[9] = new TextButton("SY.navi=PG_UP", "PgUp", null, app, this, true);
		buttons[10] = new TextButton("SY.navi=PG_DOWN", "PgDn", null, app, this, true);
		buttons[11] = new TextButton("SY.navi=WIN", "WIN", null, app, this, false);

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			buttons[i].setVisible(true);
			addChild(buttons[i]);
		}
		// Icon scales are relative to spacingRatio: arrows 1.2, ALT 1.1, ENTER, PgUp and PgDn 1,
		// the rest 0.65.
		buttons[1].setIconScale(spacingRatio * 1.2f);
		buttons[3].setIconScale(spacingRatio * 1.2f);
		buttons[5].setIconScale(spacingRatio * 1.2f);
		buttons[7].setIconScale(spacingRatio * 1.2f);
		buttons[4].setIconScale(spacingRatio * 1f);
		buttons[0].setIconScale(spacingRatio * 0.65f);
		buttons[11].setIconScale(spacingRatio * 0.65f);
		buttons[2].setIconScale(spacingRatio * 0.65f);
		buttons[8].setIconScale(spacingRatio * 1.1f);
		buttons[6].setIconScale(spacingRatio * 0.65f);

		buttons[9].setIconScale(spacingRatio * 1f);
		buttons[10].setIconScale(spacingRatio * 1f);
	}

	@Override
	public final void layout()
	{
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setInset(margin);
		}

		int s;

		// Row height s falls from itemWidth to thirdWidth to quarterWidth as aspectRatio drops
		// past each threshold; at or below 0.833 the grid branch runs and returns early.
		if (aspectRatio > 1.166)
		{
			s = itemWidth;
		}
		else if (aspectRatio > 0.916)
		{
			s = thirdWidth;
		}
		else if (aspectRatio > 0.833)
		{
			s = quarterWidth;
		}
		else
		{
			// narrow screens: four columns in three rows (h = column width, w = row height)
			int w = height / 3;
			int h = width / 4;
			w = Math.min(w, h);
			h = w * 4 / 3;

			// Example: width 400, height 900 gives w = min(300, 100) = 100 and h = 133; 532 is not
			// below 400, so h becomes 100 and the cells are square.
			if (h * 4 < width)
			{
				h = w * 4 / 3;
			}
			else
			{
				h = w;
			}

			// Only the six text-labelled buttons get this font, sized at half of halfItemWidth,
			// rounded.
			Font f2 = TextRenderer.getFont(MathUtils.round(halfItemWidth * 0.5f), 1);
			buttons[0].setFont(f2);
			buttons[11].setFont(f2);
			buttons[8].setFont(f2);
			buttons[4].setFont(f2);
			buttons[9].setFont(f2);
			buttons[10].setFont(f2);

			for (int i = 0; i < buttons.length; i++)
			{
				buttons[i].setSize(h, w);
			}
			// The grid is centred both ways; each row steps down by a button's height, which is w.
			int ofsY = posY + ((height - 3 * w) / 2);
			int ofsX = posX + ((width - 4 * h) / 2);
			buttons[0].setPosition(ofsX, ofsY);
			buttons[6].setPosition(ofsX + h, ofsY);
			buttons[1].setPosition(ofsX + 2 * h, ofsY);
			buttons[9].setPosition(ofsX + 3 * h, ofsY);
			ofsY += buttons[0].getHeight();
			buttons[11].setPosition(ofsX, ofsY);
			buttons[3].setPosition(ofsX + h, ofsY);
			buttons[4].setPosition(ofsX + 2 * h, ofsY);
			buttons[5].setPosition(ofsX + 3 * h, ofsY);
			ofsY += buttons[11].getHeight();
			buttons[8].setPosition(ofsX, ofsY);
			buttons[2].setPosition(ofsX + h, ofsY);
			buttons[7].setPosition(ofsX + 2 * h, ofsY);
			buttons[10].setPosition(ofsX + 3 * h, ofsY);
			return;
		}

		// Three-column branch: the ESC, WIN, ALT row is halfItemWidth tall, every other row s; all
		// columns are itemWidth wide.
		Font f2 = TextRenderer.getFont(MathUtils.round(halfItemWidth * 0.5f), 1);
		sizes[0] = halfItemWidth;

		sizes[11] = halfItemWidth;
		sizes[8] = halfItemWidth;
		buttons[0].setFont(f2);
		buttons[11].setFont(f2);
		buttons[8].setFont(f2);

		sizes[1] = s;
		sizes[3] = s;
		sizes[4] = s;
		sizes[5] = s;
		sizes[7] = s;
		sizes[2] = s;
		sizes[6] = s;

		sizes[9] = s;
		sizes[10] = s;

		buttons[4].setFont(f2);
		buttons[9].setFont(f2);
		buttons[10].setFont(f2);

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setSize(itemWidth, sizes[i]);
		}

		// Summing one button per row gives the grid height. Example: halfItemWidth 60, s 120,
		// height 600 give totalHeight 420 and ofsY = posY + 300 - 210 - margin.
		int totalHeight = sizes[0] + sizes[1] + sizes[4] + sizes[7];
		int ofsY = posY + height / 2 - (totalHeight / 2) - margin;
		int ofsX = posX + margin;

		// Rows from the top: ESC/WIN/ALT, TAB/UP/PgUp, LEFT/ENTER/RIGHT, back/DOWN/PgDn; each row
		// restarts at posX + margin and moves down by the previous row's height from sizes.
		buttons[0].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[11].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[8].setPosition(ofsX, ofsY);

		ofsX = posX + margin;
		ofsY += sizes[0];
		buttons[6].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[1].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[9].setPosition(ofsX, ofsY);

		ofsX = posX + margin;
		ofsY += sizes[1];
		buttons[3].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[4].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[5].setPosition(ofsX, ofsY);

		ofsX = posX + margin;
		ofsY += sizes[4];
		buttons[2].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[7].setPosition(ofsX, ofsY);
		ofsX += itemWidth;
		buttons[10].setPosition(ofsX, ofsY);
	}
}

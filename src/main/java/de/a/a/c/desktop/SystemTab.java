/*
 * Lays out a basic control page: a screensaver button, a windows-key and a show-desktop button,
 * four media buttons and a volume slider. Each button is built with a command name such as
 * "SY.Play". layout picks one of four arrangements by aspectRatio. Above 0.888 the screensaver
 * row, two three-button rows and the slider are stacked vertically. Otherwise the slider stands as
 * a column to the left of a three-column grid. Sizes come from itemWidth, thirdWidth,
 * quarterWidth, margin and zoomLimit, read from the superclass.
 */
package de.a.a.c.desktop;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.TextRenderer;
import de.bravemex.color.MathUtils;
import de.a.remote.RemoteMidlet;
import de.a.a.screens.AutoFitTextButton;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.TextButton;
import de.a.a.screens.VolumeSlider;
import de.talrolor.text.LocalizedText;

public class SystemTab extends MenuPanel {

	private static Logger log = LoggerFactory.getLogger(SystemTab.class);

	RemoteMidlet app;

	SystemPanel panel;

	AutoFitTextButton screenSaverButton;

	TextButton windowsButton, desktopButton;

	/**
	 * Slots 0 to 2 form the first button row (previous, play, next); slot 3 (stop) sits between
	 * windows and desktop in the second row.
	 */
	TextButton mediaButtons[] = new TextButton[4];

	/**
	 * Per-button heights; each stacked arrangement gives all four the same value.
	 */
	int[] mediaButtonSizes = new int[mediaButtons.length];

	VolumeSlider toolBar;

	/**
	 * Heights of the stacked rows; requiredHeight adds the saver, both button rows and the slider.
	 */
	int saverHeight, windowsHeight, desktopHeight, toolBarHeight;

	public SystemTab(RemoteMidlet app, SystemPanel panel) {
		super(panel);
		setTitle("Basic");
		this.app = app;
		this.panel = panel;
		helpPage = "help_system_basic";

		screenSaverButton = new AutoFitTextButton("SY.ScreenSaver", new LocalizedText("Screensaver"), "screensaver", app, this, (byte) 0);
		screenSaverButton.setIconScale(0.4f);
		screenSaverButton.setVisible(true);
		addChild(screenSaverButton);

		windowsButton = new TextButton("SY.key=WIN", null, "windows", app, this, false);
		windowsButton.setIconScale(0.4f);
		windowsButton.setVisible(true);
		addChild(windowsButton);

		desktopButton = new TextButton("SY.showDesktop", null, "desktop", app, this, false);
		desktopButton.setIconScale(0.5f);
		desktopButton.setVisible(true);
		addChild(desktopButton);

		// Assigned out of index order. The loop below calls methods on every slot without a null
		// check, so all four must be filled first.
		mediaButtons[1] = new TextButton("SY.Play", null, "play", app, this, false);
		mediaButtons[3] = new TextButton("SY.Stop", null, "stop", app, this, false);
		mediaButtons[2] = new TextButton("SY.Next", null, "next", app, this, false);
		mediaButtons[0] = new TextButton("SY.Prev", null, "previous", app, this, false);

		for (int i = 0; i < mediaButtons.length; i++) {
			mediaButtons[i].setIconScale(spacingRatio);
			mediaButtons[i].setIconAlignment(TextButton.ALIGN_CENTER, TextButton.VALIGN_CENTER);
			mediaButtons[i].setVisible(true);
			addChild(mediaButtons[i]);
		}
		// Must follow the loop, which sets every icon to spacingRatio; stop ends at 90% of that.
		mediaButtons[3].setIconScale(spacingRatio * 0.9f);

		toolBar = new VolumeSlider(this, this.panel, false);
		toolBar.setVisible(true);
		addChild(toolBar);
	}

	@Override
	public final void layout() {
		// Insets and padding are reapplied on each layout, so a changed margin takes effect on the
		// next pass.
		screenSaverButton.setInset(margin);
		windowsButton.setInset(margin);
		desktopButton.setInset(margin);
		for (int i = 0; i < mediaButtons.length; i++) {
			mediaButtons[i].setInset(margin);
		}
		toolBar.setPadding(margin);

		// The three stacked branches differ only in the button-row height: itemWidth above 1.11,
		// quarterWidth above 0.944, thirdWidth above 0.888. Buttons are always itemWidth wide, and
		// the saver row and slider are thirdWidth high.
		if (aspectRatio > 1.11) {
			mediaButtonSizes[0] = mediaButtonSizes[1] = mediaButtonSizes[2] = mediaButtonSizes[3] = windowsHeight = desktopHeight = itemWidth;
			saverHeight = thirdWidth;
			toolBarHeight = thirdWidth;
			int requiredHeight = saverHeight + mediaButtonSizes[1] + mediaButtonSizes[3] + toolBarHeight;

			// Font height is a third of the saver row height times zoomLimit, rounded; e.g. saver
			// 120 and zoomLimit 1 give round(39.6) = 40.
			Font font = TextRenderer.getFont(MathUtils.round(saverHeight * zoomLimit * 0.33f), 0);
			screenSaverButton.setFontFit(font, true);
			screenSaverButton.setTextScale(zoomLimit);
			screenSaverButton.setSize(width - margin * 2, saverHeight);
			windowsButton.setSize(itemWidth, windowsHeight);
			desktopButton.setSize(itemWidth, desktopHeight);
			for (int i = 0; i < mediaButtons.length; i++) {
				if (mediaButtons[i] != null) {
					mediaButtons[i].setSize(itemWidth, mediaButtonSizes[i]);
				}
			}
			toolBar.setSize(width - margin * 2, toolBarHeight);
			// Leftover height is split into quarters. Gaps go above the saver, below it and above
			// the slider, and the two button rows touch. Example: height 600 and requiredHeight
			// 440 give 40 per gap, with 40 left below the slider.
			int rowSpacing = (height - requiredHeight) / 4;
			//position
			int y = posY + rowSpacing;
			int x = posX + margin;
			screenSaverButton.setPosition(x, y);
			y += screenSaverButton.getHeight() + rowSpacing;
			mediaButtons[0].setPosition(x, y);
			mediaButtons[1].setPosition(x + itemWidth, y);
			mediaButtons[2].setPosition(x + itemWidth * 2, y);

			y += mediaButtons[1].getHeight();
			windowsButton.setPosition(x, y);
			mediaButtons[3].setPosition(x + itemWidth, y);
			desktopButton.setPosition(x + itemWidth * 2, y);

			y += mediaButtons[3].getHeight() + rowSpacing;
			toolBar.setPosition(x, y);
		} else if (aspectRatio > 0.944) {
			mediaButtonSizes[0] = mediaButtonSizes[1] = mediaButtonSizes[2] = mediaButtonSizes[3] = windowsHeight = desktopHeight = quarterWidth;
			saverHeight = thirdWidth;
			toolBarHeight = thirdWidth;
			int requiredHeight = saverHeight + mediaButtonSizes[1] + mediaButtonSizes[3] + toolBarHeight;

			Font font = TextRenderer.getFont(MathUtils.round(saverHeight * zoomLimit * 0.33f), 0);
			screenSaverButton.setFontFit(font, true);
			screenSaverButton.setTextScale(zoomLimit);
			screenSaverButton.setSize(width - margin * 2, saverHeight);
			windowsButton.setSize(itemWidth, windowsHeight);
			desktopButton.setSize(itemWidth, desktopHeight);
			for (int i = 0; i < mediaButtons.length; i++) {
				if (mediaButtons[i] != null) {
					mediaButtons[i].setSize(itemWidth, mediaButtonSizes[i]);
				}
			}
			toolBar.setSize(width - margin * 2, toolBarHeight);
			int rowSpacing = (height - requiredHeight) / 4;
			//position
			int y = posY + rowSpacing;
			int x = posX + margin;
			screenSaverButton.setPosition(x, y);
			y += screenSaverButton.getHeight() + rowSpacing;
			mediaButtons[0].setPosition(x, y);
			mediaButtons[1].setPosition(x + itemWidth, y);
			mediaButtons[2].setPosition(x + itemWidth * 2, y);

			y += mediaButtons[1].getHeight();
			windowsButton.setPosition(x, y);
			mediaButtons[3].setPosition(x + itemWidth, y);
			desktopButton.setPosition(x + itemWidth * 2, y);

			y += mediaButtons[3].getHeight() + rowSpacing;
			toolBar.setPosition(x, y);
		} else if (aspectRatio > 0.888) {
			mediaButtonSizes[0] = mediaButtonSizes[1] = mediaButtonSizes[2] = mediaButtonSizes[3] = windowsHeight = desktopHeight = thirdWidth;
			saverHeight = thirdWidth;
			toolBarHeight = thirdWidth;
			int requiredHeight = saverHeight + mediaButtonSizes[1] + mediaButtonSizes[3] + toolBarHeight;

			Font font = TextRenderer.getFont(MathUtils.round(saverHeight * zoomLimit * 0.33f), 0);
			screenSaverButton.setFontFit(font, true);
			screenSaverButton.setTextScale(zoomLimit);
			screenSaverButton.setSize(width - margin * 2, saverHeight);
			windowsButton.setSize(itemWidth, windowsHeight);
			desktopButton.setSize(itemWidth, desktopHeight);
			for (int i = 0; i < mediaButtons.length; i++) {
				if (mediaButtons[i] != null) {
					mediaButtons[i].setSize(itemWidth, mediaButtonSizes[i]);
				}
			}
			toolBar.setSize(width - margin * 2, toolBarHeight);
			int rowSpacing = (height - requiredHeight) / 4;
			//position
			int y = posY + rowSpacing;
			int x = posX + margin;
			screenSaverButton.setPosition(x, y);
			y += screenSaverButton.getHeight() + rowSpacing;
			mediaButtons[0].setPosition(x, y);
			mediaButtons[1].setPosition(x + itemWidth, y);
			mediaButtons[2].setPosition(x + itemWidth * 2, y);

			y += mediaButtons[1].getHeight();
			windowsButton.setPosition(x, y);
			mediaButtons[3].setPosition(x + itemWidth, y);
			desktopButton.setPosition(x + itemWidth * 2, y);

			y += mediaButtons[3].getHeight() + rowSpacing;
			toolBar.setPosition(x, y);
		} else {// wide layout: tool bar left of a three-column button grid
			// Buttons start square at the smaller of a third of the height and a quarter of the
			// width. They widen to 4:3 when four such widths still fit. Example: height 300 and
			// width 1000 give 100, then 100*4/3 = 133, and 133*4 = 532 < 1000, so buttons are
			// 133x100.
			int buttonWidth = Math.min(height / 3, width / 4);
			int buttonHeight = buttonWidth;
			if (buttonHeight * 4 / 3 * 4 < width) {
				buttonWidth = buttonHeight * 4 / 3;
			}
			// Here the text scale is fixed at 1 and the font is a third of the button height,
			// without zoomLimit.
			Font font = TextRenderer.getFont(MathUtils.round(buttonHeight * 0.33f), 0);
			screenSaverButton.setFontFit(font, true);
			screenSaverButton.setTextScale(1);
			screenSaverButton.setSize(buttonWidth * 3, buttonHeight);
			for (int i = 0; i < mediaButtons.length; i++) {
				if (mediaButtons[i] != null) {
					mediaButtons[i].setSize(buttonWidth, buttonHeight);
				}
			}
			windowsButton.setSize(buttonWidth, buttonHeight);
			desktopButton.setSize(buttonWidth, buttonHeight);
			// The slider is one column wide and spans all three button rows.
			toolBar.setSize(buttonWidth, buttonHeight * 3);
			//position
			int y = posY + (height - buttonHeight * 3) / 2;
			int x = posX + (width - buttonWidth * 4) / 2;
			toolBar.setPosition(x, y);
			// The screensaver spans the three grid columns to the right of the slider in the top
			// row.
			screenSaverButton.setPosition(x + buttonWidth, y);
			y += screenSaverButton.getHeight();
			mediaButtons[0].setPosition(x + buttonWidth, y);
			mediaButtons[1].setPosition(x + buttonWidth * 2, y);
			mediaButtons[2].setPosition(x + buttonWidth * 3, y);
			y += mediaButtons[0].getHeight();
			windowsButton.setPosition(x + buttonWidth, y);
			mediaButtons[3].setPosition(x + buttonWidth * 2, y);
			desktopButton.setPosition(x + buttonWidth * 3, y);
		}
	}

	public final VolumeSlider getVolumeSlider() {
		return toolBar;
	}

}

/*
 * Drives the desktop view through a connected session. It opens the view from the main menu and
 * checks the image size and zoom asked of the PC. It waits for frames to keep coming, then zooms
 * in, changes quality, clicks through the scaled image and switches to full screen. After each
 * step it waits for the matching command at the server.
 */
package de.a.a.c.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;
import org.junit.Test;
import standin.Phone;

public class DesktopViewJobTest extends JobTest {

	@Test
	public void showsThePcDesktopAndSendsItsCommands() throws Exception {
		connect();
		step("key BACK"); // the first-run dialog over the settings
		step("key BACK"); // the settings, back to the main menu
		tap(RemoteMidlet.mainScreen.mainMenu.findButton("DTRunning"));
		Desktop desktop = MainScreen.touchPanel;
		await("the desktop screen", () -> RemoteMidlet.mainScreen.getCurrentScreen() == desktop && desktop.getTaskbar() != null, 5000);
		MouseTab mouse = desktop.getTaskbar();
		step("tap " + (mouse.getX() + mouse.getWidth() - 5) + " " + (mouse.getY() - 10)); // beside the page title: next page
		DesktopTab tab = desktop.getSidebar();
		// The expected command carries the image view's width and height and zoom 1.0.
		sent("SY.desktopimage=" + tab.imageView.getWidth() + "," + tab.imageView.getHeight() + ",1.0,");
		await("the PC's desktop shows", () -> shows(tab.imageView, 0x1E5AA0), 10000);
		int asked = count("SY.readyForImage");
		// The request count must grow by more than two, which shows that frames keep being asked
		// for after the first one.
		await("the next frames asked for", () -> count("SY.readyForImage") > asked + 2, 5000);

		tap(tab.toolBar.zoomIn);
		sent("SY.desktopimage=" + tab.imageView.getWidth() + "," + tab.imageView.getHeight() + ",1.5,");
		int askedAtZoom = count("SY.readyForImage"); // a frame on its way still carries zoom 1.0
		await("a frame at zoom 1.5", () -> count("SY.readyForImage") > askedAtZoom + 2, 5000);
		tap(tab.toolBar.quality);
		sent("SY.Quality");
		// One tap on the quality button must show Q3.
		assertEquals("Q3", tab.getQualityField().getText());
		step("tap " + (tab.imageView.getX() + 40) + " " + (tab.imageView.getY() + 200));
		assertEquals("SY.MouseClickLeft=80,198", sent("SY.MouseClickLeft=")); // 160 + (40 - 160) / 1.5
		tap(tab.toolBar.entireScreen);
		sent("SY.EntireScreen");
		// Full screen must ask for an image the size of the whole content view.
		sent("SY.desktopimage=" + activity.getContentView().getWidth() + "," + activity.getContentView().getHeight() + ",");
		for (int i = 0; i < 3; i++) { // a triple tap: full-screen
			step("tap " + (tab.imageView.getX() + 40) + " " + (tab.imageView.getY() + 200));
		}
		sent("SY.DesktopImage.Window=");
		assertFalse("the keyboard button over the full-screen image", tab.keyboardButton.isVisible());
	}

	/** true when the widget shows about this colour a quarter in from its left, half way down */
	private boolean shows(BaseComponent widget, int rgb) {
		int pixel = Phone.screen(activity).getPixel(widget.getX() + widget.getWidth() / 4, widget.getY() + widget.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8) {
			// Each of the three 8-bit channels may differ by at most 24, and the alpha byte is
			// never compared; for 0x1E5AA0, a blue of 150 passes and 130 fails.
			if (Math.abs((pixel >> shift & 255) - (rgb >> shift & 255)) > 24) {
				return false;
			}
		}
		return true;
	}

	private int count(String command) {
		// Only exact matches are counted, so a command with anything after the name is left out.
		return (int) server.received().stream().filter(command::equals).count();
	}
}

/*
 * Walks the info screen's three pages, taps each link and checks the URL of the view intent it
 * starts. It then opens Help from the menu and checks that the help content is at least four lines
 * high.
 */
package de.talrolor.remote.screens.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.HelpPage;
import de.a.a.screens.MainScreen;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

/** jsettings: the info pages, their links to the store, help and web site, and Help on a screen. */
public class InfoJobTest extends JobTest {

	@Test
	public void infoPagesAndLinks() throws Exception {
		start();
		step("key BACK"); // the Welcome dialog
		step("key BACK"); // the first-run settings
		menu("Info");
		InfoScreen info = RemoteMidlet.mainScreen.infoScreen;
		assertTrue("info shown", RemoteMidlet.mainScreen.getCurrentScreen() == info);
		AboutPage about = (AboutPage) info.currentPage();
		assertTrue(about.titleBlock.getText(), about.titleBlock.getText().contains("Version 1.7.12"));
		tap(about.websiteButton);
		assertEquals("http://developer.example", viewed());

		FeedbackPanel feedback = ((FeedbackPage) nextPage(info)).feedbackPanel;
		tap(feedback.rateButton);
		assertEquals("market://details?id=com.example.remoteclient", viewed());
		tap(feedback.helpButton);
		assertEquals("http://remote-help.example/help", viewed());

		CreditsPage credits = (CreditsPage) nextPage(info);
		assertEquals("Translators", credits.creditsList.translatorsHeader.getText());

		step("key BACK");
		menu("Help");
		// The help page is found by hit-testing the dialog layer at the centre of the content
		// view.
		BaseComponent help = MainScreen.dialogs.findChildAt(activity.getContentView().getWidth() / 2, activity.getContentView().getHeight() / 2);
		assertTrue("help shown", help instanceof HelpPage);
		// contentView is private in DialogPanel, so it is read through reflection; its
		// getOffset(0, 0) is taken as the height the help text fills.
		java.lang.reflect.Field content = de.a.a.screens.DialogPanel.class.getDeclaredField("contentView");
		content.setAccessible(true);
		int height = ((de.a.a.screens.ContentPanel) content.get(help)).getOffset(0, 0);
		assertTrue("the four lines of help_menu_android.html", height >= 4 * MainScreen.fontSmall.getHeight());
	}

	/** the URL of the view intent the program started last */
	static String viewed() throws Exception {
		// Waits so the tap's intent is recorded; getNextStartedActivity then hands back the next
		// recorded intent.
		Phone.idle(300);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** taps beside the current title of the info tabs; returns the page then shown */
	BaseComponent nextPage(InfoScreen info) throws Exception {
		// The tap lands 30 pixels from the right edge, halfway between the screen's top and its
		// page's top. With getY() at 0 and the page at 80, that is y 40; the division binds before
		// the string concatenation, so the half is an integer.
		step("tap " + (info.getWidth() - 30) + " " + (info.getY() + info.currentPage().getY()) / 2);
		Phone.idle(300);
		return info.currentPage();
	}

	/** opens the menu from the title bar and taps its entry */
	void menu(String entry) throws Exception {
		tap(MainScreen.titleBar.findButton("Menu"));
		// softKeys is a private static field, so get(null) reads it without an instance.
		java.lang.reflect.Field softKeys = MainScreen.class.getDeclaredField("softKeys");
		softKeys.setAccessible(true);
		tap(((de.a.a.screens.ContainerPanel) softKeys.get(null)).findButton(entry));
	}
}

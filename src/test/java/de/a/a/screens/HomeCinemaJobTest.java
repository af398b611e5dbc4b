/*
 * Opens the player with code HC and, page by page, taps a button and waits for its command.
 * Between presses it broadcasts values from the server and waits for the pages to show them.
 */
package de.a.a.screens;

import org.junit.Test;

public class HomeCinemaJobTest extends PlayerJobBase {

	@Test
	public void eachPageSendsItsCommandsAndTheProgrammeShows() throws Exception {
		HomeCinemaPage hc = open("HC", HomeCinemaPage.class);
		tap(hc.getPad().getMessageLabel());
		sent("HC.Epg");
		press(hc, hc.getChannelPage(), "HC.ProgUp");
		server.broadcast("HC.CH=BBC One");
		server.broadcast("HC.PR=Evening News");
		server.broadcast("HC.TM=20:00");
		// The three broadcast values must show on the channel page one per line, in the order they
		// were sent.
		await("channel, programme and time", () -> "BBC One\nEvening News\n20:00".equals(hc.getChannelPage().getDisplay().getText()), 5000);
		press(hc, hc.getNumberPage(), "HC.Record");
		server.broadcast("HC.PO=Recording");
		await("the status", () -> hc.getNumberPage().getVolumeBar().getText().contains("Recording"), 5000);
		// Pages 3 and 4 are reached by their index in the tab list.
		press(hc, (MenuPanel) hc.content.tabs.elementAt(3), "HC.Back");
		press(hc, (MenuPanel) hc.content.tabs.elementAt(4), "HC.Num=5");
	}

	/** turns to the page, taps its button and waits for the command at the PC */
	void press(HomeCinemaPage hc, MenuPanel page, String command) throws Exception {
		// page returns only once the page is visible and settled, so the button can be found and
		// tapped.
		page(hc, page);
		tap(page.findButton(command));
		sent(command);
	}
}

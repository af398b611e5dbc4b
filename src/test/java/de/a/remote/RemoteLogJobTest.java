/*
 * Connects, then counts the server's CL.LOG lines that hold a key's log text. It steers
 * MainScreen's logger through CL.LG broadcasts: at its starting level the key press is sent, at
 * WARN it is not, and at DEBUG it is sent again.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;

import app.logging.Level;
import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.MainScreen;

import org.junit.Test;

/**
 * The program's log lines reach the PC as CL.LOG=...; CL.LG=logger=LEVEL from the PC sets
 * that logger's level, and so what of it is sent.
 */
public class RemoteLogJobTest extends JobTest {

	@Test
	public void logLinesReachThePcAtTheLevelsItSets() throws Exception {
		connect();
		step("key MENU"); // MainScreen logs the key at INFO
		await("keyDown(-102) at the PC", () -> count("keyDown(-102)") == 1, 10000);

		Logger screen = LoggerFactory.getLogger(MainScreen.class);
		server.broadcast("CL.LG=" + screen.getName() + "=WARN");
		await("level WARN", () -> screen.getLevel() == Level.WARN, 5000);
		// No wait follows; the absence of this press's line is only checked at the end, after a
		// later line has arrived.
		step("key BACK"); // not sent at WARN

		server.broadcast("CL.LG=" + screen.getName() + "=DEBUG");
		await("level DEBUG", () -> screen.getLevel() == Level.DEBUG, 5000);
		step("key MENU"); // sent again
		await("keyDown(-102) again", () -> count("keyDown(-102)") == 2, 10000);
		assertEquals("no line of the key pressed at WARN", 0, count("keyDown(-101)"));
	}

	/**
	 * Counts only lines starting with CL.LOG=, so other traffic holding the same text is ignored;
	 * received() is scanned anew on each call, as the await lambdas need.
	 */
	private long count(String text) {
		return server.received().stream().filter(line -> line.startsWith("CL.LOG=") && line.contains(text)).count();
	}
}

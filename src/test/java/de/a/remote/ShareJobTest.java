/*
 * Shares a text by starting the program with an ACTION_SEND intent and adds the PC after start-up.
 * It then hands a 70000-byte file to the running activity as a second ACTION_SEND. ids() picks the
 * transfer-id lines from the server's log, and their count marks progress: 2 once the text is
 * done, 5 once the stream is too.
 */
package de.a.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import de.bravemex.android.MIDletManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.Phone;

/**
 * A text and a stream shared from another Android app reach the PC, each under its own
 * Intent-... id with its data in chunks, then the id once more without data as the end. The text's share starts
 * the program, which offers itself as a share target; the stream comes to the running program.
 */
public class ShareJobTest extends JobTest {

	@Test
	public void sharedTextAndStreamReachThePc() throws Exception {
		Intent words = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
		// The first activity resolving the text share must be MIDletManager.
		assertEquals("offered as a share target", MIDletManager.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().queryIntentActivities(words, 0).get(0).activityInfo.name);
		activity = Phone.start(words); // the share starts the program
		assertTrue("start-up did not finish", Phone.awaitStartup(60000));
		Phone.addPc("TESTPC", server.connectionAddress(), PASSWORD);
		// Two id lines are expected: the text's data under its id, then the same id without data
		// as the end.
		await("the text sent once connected", () -> ids().size() == 2, 20000);
		// 0xC000 is 49152 bytes, so 70000 bytes go as 49152 and 20848; the two chunk lines plus
		// the end give the stream's three ids. The fixed seed makes the bytes the same on every
		// run.
		byte[] photo = new byte[70000]; // more than one chunk of 0xC000
		new Random(7).nextBytes(photo);
		File file = new File(folder, "photo.jpg");
		Files.write(file.toPath(), photo);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// callActivityOnNewIntent delivers the share to the activity already running instead of
		// starting it anew.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, share);

		await("both transfers ended", () -> ids().size() == 5, 20000);
		List<String> ids = ids();
		// Index 0 is the text's id and index 2 the first of the stream's; the whole list is then
		// compared with the expected order.
		String text = ids.get(0), stream = ids.get(2);
		assertEquals("the text and its end, then the stream in two chunks and its end",
				Arrays.asList(text, text, stream, stream, stream), ids);
		assertArrayEquals(photo, server.receivedData(stream));
		// The text arrives as the EXTRA_TEXT key, '=' and the shared words, decoded as UTF-8.
		assertEquals(Intent.EXTRA_TEXT + "=shared words", new String(server.receivedData(text), StandardCharsets.UTF_8));
	}

	private List<String> ids() {
		// A matching line is 'Intent-', lowercase hex digits, '/' and the ACTION_SEND action
		// string.
		return server.received().stream().filter(line -> line.matches("Intent-[0-9a-f]+/" + Intent.ACTION_SEND))
				.collect(Collectors.toList());
	}
}

package de.a.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Job 28 (issue 14, item 6): a text and a stream shared from another Android app reach the PC, each under its own
 * Intent-... id with its data in chunks, then the id once more without data as the end.
 */
public class ShareJobTest extends JobTest {

	@Test
	public void sharedTextAndStreamReachThePc() throws Exception {
		connect();
		byte[] photo = new byte[70000]; // more than one chunk of 0xC000
		new Random(7).nextBytes(photo);
		File file = new File(folder, "photo.jpg");
		Files.write(file.toPath(), photo);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.putExtra(Intent.EXTRA_TEXT, "shared words");
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, share);

		await("both transfers ended", () -> ids().size() == 5, 20000);
		List<String> ids = ids();
		String stream = ids.get(0), text = ids.get(4);
		assertEquals("the stream in two chunks and its end, then the text and its end",
				Arrays.asList(stream, stream, stream, text, text), ids);
		assertArrayEquals(photo, server.receivedData(stream));
		assertEquals(Intent.EXTRA_TEXT + "=shared words", new String(server.receivedData(text), StandardCharsets.UTF_8));
	}

	private List<String> ids() {
		return server.received().stream().filter(line -> line.matches("Intent-[0-9a-f]+/" + Intent.ACTION_SEND))
				.collect(Collectors.toList());
	}
}

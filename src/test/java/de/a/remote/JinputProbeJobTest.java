package de.a.remote;

import de.a.a.screens.TextButton;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import standin.Phone;

public class JinputProbeJobTest extends JobTest {

	void shot(String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File("/tmp/jinput-shots/" + name + ".png"));
		Phone.screen(activity).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void probe() throws Exception {
		new File("/tmp/jinput-shots").mkdirs();
		connect();
		step("key BACK");
		step("key BACK");
		step("wait 500");
		shot("menu");
		TextButton tile = RemoteMidlet.mainScreen.mainMenu.findButton("DTRunning");
		System.out.println("PROBE tile " + tile + " vis " + (tile == null ? "" : tile.isVisible2() + " " + tile.getX() + "," + tile.getY() + " " + tile.getWidth()));
		TextButton tile2 = RemoteMidlet.mainScreen.mainMenu.findButton("DTClosed");
		System.out.println("PROBE tile2 " + tile2 + " vis " + (tile2 == null ? "" : tile2.isVisible2() + " " + tile2.getX() + "," + tile2.getY() + " " + tile2.getWidth()));
		tap(tile.isVisible2() ? tile : tile2);
		step("wait 1500");
		shot("desktop");
		System.out.println("PROBE screen " + RemoteMidlet.mainScreen.getCurrentScreen());
		System.out.println("PROBE received " + server.received());
	}
}

package de.a.remote;

import org.junit.Test;

public class ConnectJobTest extends JobTest {

	@Test
	public void connectsWithThePassword() throws Exception {
		connect();
		sent("SV.CO=");
		sent("SY.IconHeight=");
	}
}

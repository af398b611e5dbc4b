/*
 * Checks host validation and port parsing. A host needs four dotted decimal octets of at most 255
 * and at most one port. The port is the number after the last colon, or -1 when there is none.
 */
package de.valleria;

import static org.junit.Assert.*;

import org.junit.Test;

public class ServerAddressTest {

	@Test
	public void hostNeedsFourOctetsInRange() {
		assertTrue(ServerAddress.isValidHost("192.168.0.10:8888"));
		assertTrue(new ServerAddress("127.0.0.1:8888").isValid());
		assertFalse(ServerAddress.isValidHost("192.168.0:8888"));
		assertFalse(ServerAddress.isValidHost("192.168.0.256"));
		assertFalse(ServerAddress.isValidHost("a.b.c.d"));
		assertFalse(ServerAddress.isValidHost("1.2.3.4:5:6"));
	}

	@Test
	public void portFollowsTheLastColon() {
		ServerAddress address = new ServerAddress("10.0.0.1:8888");
		assertEquals(8888, address.getPort());
		assertEquals("10.0.0.1:8888", address.toString());
		assertEquals(-1, new ServerAddress("10.0.0.1").getPort());
		// A port that is not a number leaves the address without a host.
		assertFalse(new ServerAddress("10.0.0.1:x").hasHost());
	}
}

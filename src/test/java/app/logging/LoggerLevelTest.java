/*
 * Checks that a level set on a dotted prefix becomes the effective level of a deeper logger, both
 * when the child logger exists before the level is set and when it is created after.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A level set on a logger reaches the loggers below it in the dotted name, whichever of them was
 * asked for first.
 */
public class LoggerLevelTest {

	@Test
	public void levelOfParentReachesChildAskedForFirst() {
		// Each test uses its own prefix, so a level set in one test never sits above the other
		// test's loggers.
		Logger child = LoggerFactory.getLogger("test.first.Child");
		LoggerFactory.getLogger("test.first").setLevel(Level.WARN);
		assertEquals(Level.WARN, child.getEffectiveLevel());
		assertFalse(child.isDebugEnabled());
	}

	@Test
	public void levelOfParentReachesChildAskedForLater() {
		LoggerFactory.getLogger("test.later").setLevel(Level.ERROR);
		Logger child = LoggerFactory.getLogger("test.later.a.Child");
		assertEquals(Level.ERROR, child.getEffectiveLevel());
		// Raising the child's own level to TRACE must leave the parent's effective level
		// unchanged.
		child.setLevel(Level.TRACE);
		assertTrue(child.isEnabled());
		assertEquals(Level.ERROR, LoggerFactory.getLogger("test.later").getEffectiveLevel());
	}
}

/*
 * Stores a version as if from an earlier run, starts, and waits for the update request naming that
 * build. After a second it requires that no dialog on top has a title starting with INSTALL.
 */
package de.a.remote;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

/** jsettings: the update check at start offers nothing when the server names the running version. */
public class UpdateCurrentJobTest extends JobTest {

	@Test
	public void noOfferForTheCurrentVersion() throws Exception {
		// the program ran this version before: it checks for updates at start
		RuntimeEnvironment.getApplication().getSharedPreferences("de.bravemex.android.MIDletManager", 0).edit()
				.putString("version", "1.7.12").commit();
		start();
		// The request's build parameter must be the stored version.
		sent("HTTP /update.php?app=client&build=1.7.12");
		Phone.idle(1000);
		assertFalse("an update offered", UpdateJobTest.topDialog() != null
				&& UpdateJobTest.topDialog().getTitle().startsWith("INSTALL"));
	}
}

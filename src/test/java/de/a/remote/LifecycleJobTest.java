/*
 * Runs one connected session through its whole life. Back closes the Welcome dialog onto the
 * settings and then reaches the main menu; Back from there sends the program to the background,
 * and resuming the activity brings it back. Settings are written straight to Preferences between
 * these steps. The session ends through the soft keys' close entry, and the NoExit runner keeps
 * the JVM running past the program's exit.
 */
package de.a.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.settings.SettingsScreen;
import de.bravemex.platform.Preferences;
import de.valleria.ConnectionManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.Phone;

/**
 * Back walks from a dialog over a screen to the main menu, and from there to the
 * background, which releases the connection after 500 ms unless "stay connected" is set; the
 * foreground connects again; Exit asks, then ends the program cleanly. The program's last step,
 * System.exit(0), would end this JVM: the runner has Robolectric instrument RemoteMidlet with that
 * call intercepted (an intercepted call without an interceptor does nothing), so the test checks
 * everything the exit path does before it.
 */
@RunWith(LifecycleJobTest.NoExit.class)
public class LifecycleJobTest extends PcJobBase {

	@Test
	public void backBackgroundAndExit() throws Exception {
		connect(); // the first start left the welcome page over the settings
		MainScreen screen = RemoteMidlet.mainScreen;
		awaitDialog("Welcome");
		step("key BACK");
		assertNull(dialog("Welcome"));
		// This settings screen class is the one from de.a.a.c.settings, not the imported
		// SettingsScreen that holds the shutdown flag.
		assertSame(screen.findScreen(de.a.a.c.settings.SettingsScreen.class), screen.getCurrentScreen());
		step("key BACK");
		await("main menu", () -> screen.getCurrentScreen() == screen.mainMenu, 5000);

		store("stayConnected", "true");
		step("key BACK"); // to the background
		// 1500 ms is three times the release delay, so a release would have happened by now.
		Phone.idle(1500);
		assertTrue("stays connected", ConnectionManager.isConnected());
		toForeground();
		store("stayConnected", "false");
		store("enableExit", "true"); // the settings' exit entry, shown from the next foreground on
		long back = System.currentTimeMillis();
		step("key BACK");
		await("released", () -> !ConnectionManager.isConnected(), 5000);
		// The real time elapsed around the await must cover the 500 ms delay.
		assertTrue("released after 500 ms", System.currentTimeMillis() - back >= 500);
		toForeground();
		await("connected again", () -> ConnectionManager.isConnected(), 20000);

		step("key MENU");
		press((ContainerPanel) softKeys(), "SY.ThisClose");
		press(awaitDialog("SY.ThisClose"), "SY.ThisClose.Dialog.Ok");
		// A clean end closes the server connection and stores the healthful flag.
		await("ended cleanly", () -> !server.isClientConnected() && SettingsScreen.isLastShutdownHealthful(), 5000);
		assertTrue(RemoteMidlet.instance.destroying);
		// past System.exit(0): the worker that ran the exit path waits for the next action
		await("exit path done", () -> RemoteMidlet.instance.platformBridge.getState() == Thread.State.WAITING, 5000);
	}

	/** a setting as the settings screen stores it */
	static void store(String key, String value) {
		// Put followed by commit, the same pair of calls the settings screen makes.
		Preferences.putString(key, value);
		Preferences.commit();
	}

	void toForeground() throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		// resourcesReleased turning false shows that the resume has been handled.
		await("in the foreground", () -> !RemoteMidlet.resourcesReleased, 5000);
	}

	/**
	 * softKeys is a static field of MainScreen, read here with a null owner; field needs an owner
	 * instance to walk its class.
	 */
	static Object softKeys() throws Exception {
		Field field = MainScreen.class.getDeclaredField("softKeys");
		field.setAccessible(true);
		return field.get(null);
	}

	/** Robolectric with RemoteMidlet's System.exit intercepted */
	public static class NoExit extends RobolectricTestRunner {
		public NoExit(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Starts from the default configuration so the usual instrumentation stays, then adds
			// RemoteMidlet and the interception of System.exit.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedClass(RemoteMidlet.class.getName())
					.addInterceptedMethod(new MethodRef(System.class, "exit")).build();
		}
	}
}

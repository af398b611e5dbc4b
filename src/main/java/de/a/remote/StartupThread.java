/*
 * Runs the one-time startup sequence on its own thread. It logs device properties and records the
 * shutdown and start-time markers in preferences. If the screen is at least 240 pixels on both
 * sides, it then builds fonts, the text box, the render and task threads, the screens, the message
 * router and the connection, in that order, before hiding the loading screen. Afterwards it shows
 * dialogs chosen from the last shutdown flag, the stored version and whether any connection
 * address is known. A screen that is too small, or any exception, shows an alert, waits out its
 * timeout and quits.
 */
package de.a.remote;

import app.logging.Level;
import app.logging.Logger;
import app.logging.LoggerFactory;

import de.valleria.ConnectionManager;
import de.valleria.ScanManager;
import de.a.a.screens.MainScreen;
import de.talrolor.text.Localizer;
import de.talrolor.text.PerfTimer;
import de.bravemex.platform.ImageCache;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.TextRenderer;

import app.dialog.Alert;
import app.dialog.Command;
import app.dialog.Mode;
import app.dialog.TextBox;

import java.util.Calendar;

class StartupThread extends Thread
{
    private static Logger log = LoggerFactory.getLogger(StartupThread.class);
    private RemoteMidlet client;

    public StartupThread(RemoteMidlet client)
    {
        super();
        this.client = client;
    }

    @Override
    public void run()
    {
        try
        {
            Calendar now = Calendar.getInstance();
            PerfTimer.start();
            log.info("run(): client started at " + now.getTime().toString());
            log.info("run(): Thread: "
                    + " minPriority=" + Thread.MIN_PRIORITY + ", "
                    + "maxPriority = " + Thread.MAX_PRIORITY);

            Thread currentThread = Thread.currentThread();
            log.info("run(): thread priority = " + currentThread.getPriority());

            String platform = System.getProperty("microedition.platform");
            log.info("platform: " + platform);

            log.info("log level = " + log.getLevel());
            log.info("effective log level = " + log.getEffectiveLevel());

            log.info("run(): number of colours: " + MainScreen.colorDepth);

            log.info("Font.SIZE_SMALL .height = " + MainScreen.fontSmall.getHeight());
            log.info("Font.SIZE_MEDIUM.height = " + MainScreen.fontNormal.getHeight());
            log.info("Font.SIZE_LARGE .height = " + MainScreen.fontMedium.getHeight());

            String configuration = System.getProperty("microedition.configuration");
            log.info("configuration: " + configuration);

            String profile = System.getProperty("microedition.profiles");
            log.info("profiles: " + profile);

            String locale = System.getProperty("microedition.locale");
            log.info("locale: " + locale);


            // When this device-specific time-format property is present, it overrides the default
            // time format.
            if (System.getProperty("com.nokia.mid.timeformat") != null)
            {
                RemoteMidlet.timeFormat = System.getProperty("com.nokia.mid.timeformat");
            }

            log.info("timeformat: " + RemoteMidlet.timeFormat);

            String hostname = System.getProperty("microedition.hostname");
            log.info("hostname: " + hostname);

            PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): checked system properties");

            // Reads the stored healthy-shutdown flag, then stores false for this session, so a
            // later start reads false unless something sets it true again.
            RemoteMidlet.unexpectedShutdown = RemoteMidlet.preferences.isLastShutdownHealthful();
            RemoteMidlet.preferences.setLastShutdownHealthful(false);

            // If the stored start time and the current clock offset differ by more than one
            // second, the app starts paused. The current offset is then stored for the next
            // comparison.
            if (Math.abs(RemoteMidlet.preferences.getSystemStartTime()
                    - PlatformFacade.getClockOffset()) > 1000L)
            {
                RemoteMidlet.paused = true;
            }
            else
            {
                RemoteMidlet.paused = false;
            }

            RemoteMidlet.preferences.setSystemStartTime(PlatformFacade.getClockOffset());

            if (RemoteMidlet.initialized)
            {
                RemoteMidlet.preferences.enableBetaNotifications();
            }

            Localizer.setLanguage(RemoteMidlet.preferences.getLanguage());

            client.applySettings();

            String framesPerSecond = System.getProperty("com.nokia.mid.ui.frameanimator.fps");
            log.info("s40_fps: " + framesPerSecond);

            MainScreen.detectShortSide();
            MainScreen.detectLongSide();
            if (MainScreen.shortSide >= 240 && MainScreen.longSide >= 240) //reject screen resolutions < 240x240
            {
                PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): checked screen size");

                // Passes true unless custom text sizes are in use.
                TextRenderer.init(TextRenderer.isCustomSizes() ? false : true);

                TextRenderer.setMemoryTracker(client);
                ImageCache.setMemoryListener(client);


                MainScreen.loadFonts();



                log.info("fontS.height = " + MainScreen.fontSmall.getHeight());
                log.info("fontM.height = " + MainScreen.fontNormal.getHeight());
                log.info("fontL.height = " + MainScreen.fontMedium.getHeight());


                RemoteMidlet.textBox = new TextBox("<TextBox>", "");
                Command cmdOk = new Command("Ok", Command.OK, 1);
                Command cmdCancel = new Command("Cancel", Command.CANCEL, 1);
                RemoteMidlet.textBox.addCommand(cmdOk);
                RemoteMidlet.textBox.addCommand(cmdCancel);


                // Scales by the square of the short side relative to 360. A short side of 240
                // gives (240/360)^2 ≈ 0.444 times idleTimeoutMillis; a short side of 360 gives
                // exactly idleTimeoutMillis.
                RemoteMidlet.progressTotal = (int) (MainScreen.shortSide / 360.0f * (MainScreen.shortSide / 360.0f) * RemoteMidlet.idleTimeoutMillis);

                client.loadingIndicator = new RenderThread(client, RemoteMidlet.display);
                client.loadingIndicator.start();
                PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): created and started " + RenderThread.class.getName());

                // The TaskQueueThread constructor starts its own thread, so no start call is
                // needed here.
                client.platformBridge = new TaskQueueThread(client);
                PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): created " + TaskQueueThread.class.getName());

                RemoteMidlet.mainScreen.initScreens();
                PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): executed mainGui.init()");



                client.session = new MessageRouter(client);
                PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): created " + MessageRouter.class.getName());


                log.info("run(): size of all images in RAM: " + (ImageCache.cacheBytes + TextRenderer.imageBytes));

                // The connection is created before the log forwarder and the session listener are
                // given it; both lines below depend on it existing.
                RemoteMidlet.connection = new ConnectionManager(client);

                client.logForwarder.setConnection(RemoteMidlet.connection);
                new Thread(client.logForwarder).start();

                PerfTimer.logElapsed(RemoteMidlet.class, Level.INFO, "run(): created " + ConnectionManager.class.getName());

                client.session.setListener(RemoteMidlet.connection);

                //mark final success
                client.destroying = false;

                RemoteMidlet.hideLoading();

                if (!PlatformFacade.isPlatformTwo())
                {
                    MainScreen.syncScreen.requestRepaint();
                    MainScreen.touchPanel.refreshPanels();
                }

                // Shown when the flag read at startup was false.
                if (!RemoteMidlet.unexpectedShutdown)
                {
                    String[] message = new String[3];
                    message[0] = "Apparently TouchRemote closed unexpectedly last time.";
                    message[1] = "If this happens repeatedly, please help improving TouchRemote and contact me at support@app-help.example.";
                    message[2] = "Thanks!";
                    RemoteMidlet.mainScreen.showDialogList("UnexpectedShutdown", message);
                }

                // When the stored version differs from the running one, the beta notice is shown
                // for beta builds and the new version is stored. This happens once per version
                // change.
                String prevVersion = RemoteMidlet.preferences.getVersion();
                Version version = new Version(prevVersion);
                if (!version.isSameAs(RemoteMidlet.appVersion))
                {
                    if (RemoteMidlet.appVersion.isBeta())
                    {
                        String file = "resource://lang/" + RemoteMidlet.preferences.getLanguage() + "/beta.html";
                        RemoteMidlet.mainScreen.showDialogText("BetaTestVersion", file);
                    }

                    RemoteMidlet.preferences.setVersion(RemoteMidlet.appVersion.toString());
                }

                // Skipped when no earlier version is stored. A minor or patch increase shows
                // release notes, a major change shows nothing, and an unchanged version creates an
                // UpdateChecker instead.
                if (!version.isZero())
                {
                    if (!version.isSameAs(RemoteMidlet.appVersion))
                    {
                        if (version.major != RemoteMidlet.appVersion.major)
                        {
                            //no news for major version
                            if (version.major < RemoteMidlet.appVersion.major)
                            {
                            }
                        }
                        else
                        {
                            // For example, a stored 2.3.x with 2.4.0 running shows the minor
                            // notes, while 2.4.1 to 2.4.2 shows the patch notes.
                            if (version.minor != RemoteMidlet.appVersion.minor)
                            {
                                if (version.minor < RemoteMidlet.appVersion.minor)
                                {
                                    String shortName = RemoteMidlet.appVersion.getMajorMinor();
                                    String file = "new_" + shortName + "_" + RemoteMidlet.preferences.getLanguage() + ".html";

                                    // Falls back to the English notes when no file for the current
                                    // language is bundled.
                                    if (RemoteMidlet.class.getResourceAsStream("/" + file) == null)
                                    {
                                        file = "new_" + RemoteMidlet.appVersion.getMajorMinor() + "_en.html";
                                    }

                                    RemoteMidlet.mainScreen.showDialogText("NewVersion", "resource://" + file);
                                }
                            }
                            else if (version.patch != RemoteMidlet.appVersion.patch)
                            {
                                if (version.patch < RemoteMidlet.appVersion.patch)
                                {
                                    String longName = RemoteMidlet.appVersion.getFullVersion();
                                    String file = "new_" + longName + "_" + RemoteMidlet.preferences.getLanguage() + ".html";

                                    if (RemoteMidlet.class.getResourceAsStream("/" + file) == null)
                                    {
                                        file = "new_" + RemoteMidlet.appVersion.getFullVersion() + "_en.html";
                                    }

                                    RemoteMidlet.mainScreen.showDialogText("NewVersion", "resource://" + file);
                                }
                            }
                        }
                    }
                    else
                    {
                        new UpdateChecker(client, 3);
                    }
                }

                //if midlet appRunning the very first time => no address known yet:
                if ((ConnectionManager.getConnectionAddress() == null
                        || ConnectionManager.getConnectionAddress().equals(""))
                        && (ConnectionManager.getBluetoothAddress() == null
                        || ConnectionManager.getBluetoothAddress().equals("")))
                {
                    // Null and empty addresses both count as unknown. When both addresses are
                    // unknown the welcome page is shown; otherwise any running scan is cancelled.
                    String file = "resource://lang/" + RemoteMidlet.preferences.getLanguage() + "/welcome.html";
                    RemoteMidlet.mainScreen.showDialogText("Welcome", file);
                }
                else
                {
                    ScanManager.cancelScan();
                }
            }
            else
            {
                Alert alert = new Alert("Sorry, TouchRemote needs a minimum screen resolution of 240x240!",
                        Mode.MODE_2);
                // The alert timeout and the sleep both last five seconds, so the alert stays
                // visible until quit.
                alert.setTimeout(5000);
                RemoteMidlet.display.setCurrent(alert);

                try
                {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e)
                {
                    log.warn("startApp(): ", e);
                }

                client.quit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal("run(): exception: ", e);

            // The 20-second alert timeout is matched by the 20-second sleep before quitting.
            Alert alert = new Alert("Error 1: " + e.toString() + ", " + e.getMessage(),
                    Mode.MODE_3);
            alert.setTimeout(20000);
            RemoteMidlet.display.setCurrent(alert);

            try
            {
                Thread.sleep(20000);
            }
            catch (InterruptedException e1)
            {
            }

            client.quit();
        }

        // Reached after either branch, including the error path.
        client.startupRunning = false;
    }
}

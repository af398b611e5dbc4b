package de.a.remote;

import app.logging.e;

import de.valleria.ConnectionManager;
import de.valleria.ScanManager;
import de.a.a.screens.MainScreen;
import de.talrolor.text.Localizer;
import de.talrolor.text.PerfTimer;
import de.bravemex.platform.ImageCache;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.TextRenderer;

import java.util.Calendar;

/**
 * Runs startup on its own thread. It logs device properties, restores preferences, builds the
 * screens and workers, then shows first-run or version dialogs. It quits on screens smaller than
 * 240x240 or on any exception.
 */
class StartupThread extends Thread
{
    private static e log = d.a.a.a.f.a(StartupThread.class);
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
            log.a("run(): client started at " + now.getTime().toString());
            log.a("run(): Thread: "
                    + " minPriority=" + Thread.MIN_PRIORITY + ", "
                    + "maxPriority = " + Thread.MAX_PRIORITY);

            Thread currentThread = Thread.currentThread();
            log.a("run(): thread priority = " + currentThread.getPriority());

            String platform = System.getProperty("microedition.platform");
            log.a("platform: " + platform);

            log.a("log level = " + log.a());
            log.a("effective log level = " + log.b());

            log.a("run(): number of colours: " + MainScreen.colorDepth);

            log.a("Font.SIZE_SMALL .height = " + MainScreen.fontSmall.c());
            log.a("Font.SIZE_MEDIUM.height = " + MainScreen.fontNormal.c());
            log.a("Font.SIZE_LARGE .height = " + MainScreen.fontMedium.c());

            String configuration = System.getProperty("microedition.configuration");
            log.a("configuration: " + configuration);

            String profile = System.getProperty("microedition.profiles");
            log.a("profiles: " + profile);

            String locale = System.getProperty("microedition.locale");
            log.a("locale: " + locale);


            // The default timeFormat is kept unless the device provides this property.
            if (System.getProperty("com.nokia.mid.timeformat") != null)
            {
                RemoteMidlet.timeFormat = System.getProperty("com.nokia.mid.timeformat");
            }

            log.a("timeformat: " + RemoteMidlet.timeFormat);

            String hostname = System.getProperty("microedition.hostname");
            log.a("hostname: " + hostname);

            PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): checked system properties");

            // The stored flag is read before it is overwritten with false. It stays false until
            // something else writes it again.
            RemoteMidlet.unexpectedShutdown = RemoteMidlet.preferences.isLastShutdownHealthful();
            RemoteMidlet.preferences.setLastShutdownHealthful(false);

            // A difference of more than 1000 between the stored start time and the current clock
            // offset sets paused. The current offset is then saved for the next start.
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

            Localizer.setLanguage2(RemoteMidlet.preferences.getLanguage());

            client.applySettings();

            String framesPerSecond = System.getProperty("com.nokia.mid.ui.frameanimator.fps");
            log.a("s40_fps: " + framesPerSecond);

            MainScreen.detectShortSide();
            MainScreen.detectLongSide();
            if (MainScreen.shortSide >= 240 && MainScreen.longSide >= 240) //reject screen resolutions < 240x240
            {
                PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): checked screen size");

                // Passes true only when custom text sizes are not set.
                TextRenderer.init2(TextRenderer.isCustomSizes() ? false : true);

                TextRenderer.setMemoryTracker(client);
                ImageCache.setMemoryListener(client);


                MainScreen.loadFonts();



                log.a("fontS.height = " + MainScreen.fontSmall.c());
                log.a("fontM.height = " + MainScreen.fontNormal.c());
                log.a("fontL.height = " + MainScreen.fontMedium.c());


                RemoteMidlet.textBox = new c.b.b.r("<TextBox>", "");
                c.b.b.g cmdOk = new c.b.b.g("Ok", 4, 1);
                c.b.b.g cmdCancel = new c.b.b.g("Cancel", 3, 1);
                RemoteMidlet.textBox.a(cmdOk);
                RemoteMidlet.textBox.a(cmdCancel);


                // Scales idleTimeoutMillis by the square of shortSide/360. Example: a short side
                // of 240 gives (240/360)² ≈ 0.44 of it, and 360 gives the full value.
                RemoteMidlet.progressTotal = (int) (MainScreen.shortSide / 360.0f * (MainScreen.shortSide / 360.0f) * RemoteMidlet.idleTimeoutMillis);

                // The render thread and task queue exist before initScreens runs. The message
                // router is created before the connection, and is linked to it only after the
                // connection exists.
                client.loadingIndicator = new RenderThread(client, RemoteMidlet.display);
                client.loadingIndicator.start();
                PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): created and started " + RenderThread.class.getName());

                client.platformBridge = new TaskQueueThread(client);
                PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): created " + TaskQueueThread.class.getName());

                RemoteMidlet.mainScreen.initScreens();
                PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): executed mainGui.init()");



                client.session = new MessageRouter(client);
                PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): created " + MessageRouter.class.getName());


                log.a("run(): size of all images in RAM: " + (ImageCache.cacheBytes + TextRenderer.imageBytes));

                RemoteMidlet.connection = new ConnectionManager(client);

                // The forwarder gets the connection before its thread starts.
                client.logForwarder.setConnection(RemoteMidlet.connection);
                new Thread(client.logForwarder).start();

                PerfTimer.logElapsed(RemoteMidlet.class, d.a.a.a.d_2.d, "run(): created " + ConnectionManager.class.getName());

                client.session.setListener(RemoteMidlet.connection);

                //mark final success
                client.destroying = false;

                RemoteMidlet.hideLoading();

                if (!PlatformFacade.isPlatformTwo())
                {
                    MainScreen.syncScreen.refresh();
                    MainScreen.touchPanel.refresh();
                }

                // The dialog shows when isLastShutdownHealthful returned false.
                if (!RemoteMidlet.unexpectedShutdown)
                {
                    String[] message = new String[3];
                    message[0] = "Apparently TouchRemote closed unexpectedly last time.";
                    message[1] = "If this happens repeatedly, please help improving TouchRemote and contact me at support@app-help.example.";
                    message[2] = "Thanks!";
                    RemoteMidlet.mainScreen.showDialogList("UnexpectedShutdown", message);
                }

                String prevVersion = RemoteMidlet.preferences.getVersion();
                Version version = new Version(prevVersion);
                // The stored version is overwritten once the release differs, so the beta notice
                // shows once per release. The checks below still use the previously stored string.
                if (!version.isSameRelease(RemoteMidlet.appVersion))
                {
                    if (RemoteMidlet.appVersion.isBeta())
                    {
                        String file = "resource://lang/" + RemoteMidlet.preferences.getLanguage() + "/beta.html";
                        RemoteMidlet.mainScreen.showDialogText("BetaTestVersion", file);
                    }

                    RemoteMidlet.preferences.setVersion(RemoteMidlet.appVersion.toString());
                }

                if (!version.isValid())
                {
                    if (!version.isSameRelease(RemoteMidlet.appVersion))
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
                            if (version.minor != RemoteMidlet.appVersion.minor)
                            {
                                if (version.minor < RemoteMidlet.appVersion.minor)
                                {
                                    String shortName = RemoteMidlet.appVersion.getShortName();
                                    String file = "new_" + shortName + "_" + RemoteMidlet.preferences.getLanguage() + ".html";

                                    // Falls back to the English notes when no file exists for the
                                    // current language. A minor bump uses the short name and a
                                    // patch bump the long name.
                                    if (RemoteMidlet.class.getResourceAsStream("/" + file) == null)
                                    {
                                        file = "new_" + RemoteMidlet.appVersion.getShortName() + "_en.html";
                                    }

                                    RemoteMidlet.mainScreen.showDialogText("NewVersion", "resource://" + file);
                                }
                            }
                            else if (version.patch != RemoteMidlet.appVersion.patch)
                            {
                                if (version.patch < RemoteMidlet.appVersion.patch)
                                {
                                    String longName = RemoteMidlet.appVersion.getLongName();
                                    String file = "new_" + longName + "_" + RemoteMidlet.preferences.getLanguage() + ".html";

                                    if (RemoteMidlet.class.getResourceAsStream("/" + file) == null)
                                    {
                                        file = "new_" + RemoteMidlet.appVersion.getLongName() + "_en.html";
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
                    String file = "resource://lang/" + RemoteMidlet.preferences.getLanguage() + "/welcome.html";
                    RemoteMidlet.mainScreen.showDialogText("Welcome", file);
                }
                else
                {
                    // An address is already known, so no welcome dialog is shown.
                    ScanManager.cancelScan();
                }
            }
            else
            {
                c.b.b.a_2 alert = new c.b.b.a_2("Sorry, TouchRemote needs a minimum screen resolution of 240x240!",
                        c.b.b.e.b);
                // The 5000 ms display time matches the sleep below, so the message stays up until
                // quit.
                alert.a(5000);
                RemoteMidlet.display.a(alert);

                try
                {
                    Thread.sleep(5000);
                }
                catch (InterruptedException e)
                {
                    log.b("startApp(): ", e);
                }

                client.quit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.d("run(): exception: ", e);

            // Same pattern as the small-screen case, with 20 seconds before quitting.
            c.b.b.a_2 alert = new c.b.b.a_2("Error 1: " + e.toString() + ", " + e.getMessage(),
                    c.b.b.e.c);
            alert.a(20000);
            RemoteMidlet.display.a(alert);

            try
            {
                Thread.sleep(20000);
            }
            catch (InterruptedException e1)
            {
            }

            client.quit();
        }

        // Reached after success, after a quit, and after an error alike.
        client.startupComplete = false;
    }
}

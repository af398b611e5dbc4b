/*
 * Runs the remote-control client's life cycle and holds the static helpers its screens call. On
 * the first startApp it shows a splash screen, sets up logging with a shared LogFormatter and a
 * ConnectionAppender, works out appVersion, builds the SettingsScreen and MainScreen, and starts a
 * StartupThread; later calls to startApp resume through setToForeground. pauseApp and
 * setToBackground record wasConnected and call releaseResources, which arms a 500 ms timer;
 * setToForeground cancels that timer and starts a reconnect if a connection was lost meanwhile.
 * handleAction turns command strings from the UI into confirmation dialogs, screen changes or
 * encrypted sends. Most state is static (display, mainScreen, preferences, connection,
 * loadingIndicator) and is read by every helper, so the helpers depend on startApp having filled
 * it in.
 */
package de.a.remote;

import app.dialog.Alert;
import app.dialog.Command;
import app.dialog.CommandListener;
import app.dialog.Display;
import app.dialog.Displayable;
import app.dialog.Mode;
import app.dialog.Overlay;
import app.dialog.TextBox;
import connection.transport.ConnectionException;

import de.valleria.ConnectionManager;
import de.valleria.ScanManager;
import de.valleria.WakeOnLan;

import de.a.a.settings.SettingsScreen;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.ConnectingScreen;
import de.a.a.screens.MainScreen;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.MenuBar;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.SplashPainter;
import de.a.a.screens.Theme;
import de.talrolor.remote.screens.info.InfoScreen;

import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;
import de.talrolor.text.ReconnectThread;
import de.a.a.e.logging.ConnectionAppender;
import de.a.a.e.logging.LogFormatter;

import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.MemoryTracker;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.PlatformMidlet;

import app.logging.Logger;
import app.logging.LoggerConfig;
import app.logging.LoggerFactory;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

/**
 * As CommandListener it receives TextBox and dialog commands in onCommand. As MemoryTracker it
 * gets byte counts in addBytes, which drive the splash progress bar.
 */
public class RemoteMidlet extends PlatformMidlet implements CommandListener, MemoryTracker {
    public static final Version MIN_SERVER_VERSION = new Version("1.7.11");
    /**
     * Used as appVersion when PlatformFacade.isAndroid() is true, instead of reading the
     * MIDlet-Version property.
     */
    public static final Version VERSION_1_7_12 = new Version("1.7.12");

    /**
     * Set once, in the first startApp. openUrlWithFallback and openHelpFeedback call
     * platformRequest through it, so they need startApp to have run first.
     */
    public static RemoteMidlet instance; 

    /**
     * Set from SettingsScreen.isVibration() in applySettings. When false, sleepFor neither
     * vibrates nor sleeps.
     */
    public static boolean animationsEnabled;

    /**
     * Multiplier for sleepFor's vibration lengths, taken from
     * SettingsScreen.getVibrationIntensity() in applySettings.
     */
    private static int delayScale = 1;
    
    public static String timeFormat = "HH:mm";
    
    public static long  idleTimeoutMillis = 401000L;
    
    /**
     * Tells the first startApp apart from a resume. It becomes true only after logging is set up,
     * so an exception before that point leaves it false.
     */
    private boolean appInitialised = false;
    /**
     * Set just before the StartupThread starts. The string handleIntent waits on it, and a
     * resuming startApp checks it.
     */
    public boolean startupRunning = false;
    /**
     * Set as the first step of destroyMe.
     */
    public boolean destroying;

    /**
     * A value of -1 switches off progress tracking in addBytes. Otherwise it is the total that
     * progressDone is divided by.
     */
    public static long progressTotal = -1;
    /**
     * Running byte count that addBytes adds to. It only grows while progressTotal is not -1 and
     * the splash exists.
     */
    public static long progressDone = 0;

    /**
     * Copied from SettingsScreen.isStayConnected() in applySettings.
     */
    public static boolean keepAwake = false;

    public static boolean platformShuttingDown = false;

    public static boolean initialized = false;

    public static final boolean DEFAULT_VALUE_BETANOTIFICATION = false;

    public static int defaultIndex = -1;

    /**
     * Set by releaseResources and cleared by setToForeground, so each background period releases
     * resources once. pauseApp and setToBackground sample wasConnected only while it is false, so
     * a second pause cannot overwrite the state recorded before the first.
     */
    public static boolean resourcesReleased = false;
    /**
     * Whether a connection existed when the app went to the background. setToForeground clears it
     * when it starts a reconnect, so that reconnect happens only once.
     */
    public static boolean wasConnected = false; 
    /**
     * Set when the user confirms the UnexpectedShutdown dialog in handleAction.
     */
    public static boolean unexpectedShutdown = false;
    /**
     * Set at start when the stored system start time differs from the current clock offset.
     */
    public static boolean paused = false;
    
    /**
     * One shared TextBox. showTextBox overwrites its title, text, constraints and listener each
     * time it is used.
     */
    public static TextBox textBox;
    public static Display display;
    
    static Logger log = LoggerFactory.getLogger(RemoteMidlet.class);
    
    /**
     * Reset in pauseApp and destroyMe. handleAction passes app-state strings ending in Running,
     * Closed, OpenLeft or OpenRight to handleAppState.
     */
    public MessageRouter session;
    public TaskQueueThread platformBridge;
    
    public static Version appVersion;

    /**
     * Extra log appender, added after the formatter has been attached to the existing appenders.
     */
    ConnectionAppender logForwarder;

    public static ConnectionManager connection;
    /**
     * Non-null only after startApp finds full feature support. Several methods check it before
     * touching stored settings.
     */
    public static SettingsScreen preferences;
    public static MainScreen mainScreen;
    
    /**
     * Maps duration codes 0, 1 and 2 to 5, 15 and 25 ms times delayScale; any other code is
     * treated like 1. It vibrates and then blocks the calling thread for that time plus 5 ms. For
     * example, delayScale 2 and code 2 give a 50 ms vibration and a 55 ms sleep. An interrupted
     * sleep is ignored.
     */
    public static void sleepFor(int duration) {
        if (animationsEnabled) {
            int amount = 0;
            switch (duration) {
                case 0:
                    amount = 5 * delayScale;
                    break;
                case 1:
                    amount = 15 * delayScale;
                    break;
                case 2:
                    amount = 25 * delayScale;
                    break;
                default:
                    amount = 15 * delayScale;
            }
            Display.vibrate(amount);
            // wait a little longer than the vibration itself
            amount += 5;
            
            try { Thread.sleep(amount); } catch (InterruptedException ie) { }
        }
    }

    /**
     * Paused by repaintRegion and refreshDisplay while they paint, and resumed afterwards.
     * requestRedraw, setBusy and repaintRegion use it without a null check, so it must already be
     * set.
     */
    static RenderThread loadingIndicator;

    public static void requestRedraw(int x, int y, int width, int height) {
        // Passes the rectangle straight to the loading indicator thread.
        loadingIndicator.requestRedraw(x, y, width, height);
    }

    /**
     * Only the title goes through Localizer; the text is shown as given. The listener passed in
     * will receive the box's commands after the switch.
     */
    public static void showTextBox(String title, String text, int constraints,
            CommandListener cl) {
        textBox.setTitle(Localizer.translate(title));
        textBox.setText(text);

        textBox.setConstraint(constraints);
        textBox.setCommandListener(cl);
        
        // switchCanvas resets the current main screen page before the text box is shown.
        switchCanvas("textbox");
    }

    /**
     * The flag is inverted: busy=true resumes the indicator and busy=false suspends it.
     */
    public static void setBusy(boolean busy) {
        loadingIndicator.setSuspended(!busy);
    }
    
    /**
     * Needs at least one component, because components[0] is read on the bounding-box path.
     */
    public static void repaintComponents(BaseComponent[] components) {
        if (PlatformFacade.getPlatformType() != 3) {
            // The components count as overlays only while the synchronous refreshDisplay runs,
            // then they are cleared again.
            mainScreen.overlays = components;
            refreshDisplay();
            mainScreen.overlays = null;
        } else {
            // repaint only the bounding box of all components
            int x1 = components[0].getX();
            int x2 = components[0].getX() + components[0].getWidth();
            int y1 = components[0].getY();
            int y2 = components[0].getY() + components[0].getHeight(); 
            
            for (int i = 1; i < components.length; i++) {
                x1 = Math.min(x1, components[i].getX());
                x2 = Math.max(x2, components[i].getX() + components[i].getWidth());
                y1 = Math.min(y1, components[i].getY());
                y2 = Math.max(y2, components[i].getY() + components[i].getHeight());
            }
            repaintRegion(x1, y1, x2 - x1, y2 - y1);
        }
    }
    
    /**
     * The indicator is suspended so it does not draw during the region repaint. It is resumed even
     * if the repaint throws, because the exception is caught and only logged.
     */
    public static void repaintRegion(int x, int y, int width, int height) {
        loadingIndicator.setSuspended(true);
        try {
            Display.getCurrent();
            Overlay.repaintRegion(x, y, width, height);
            Display.getCurrent();
            Overlay.serviceRepaints2();
        } catch (Exception e) {
            log.warn(e.toString());
        }
        loadingIndicator.setSuspended(false);
    }
    
    /**
     * Any value other than "textbox", compared without regard to case, shows mainScreen; onCommand
     * uses "last" this way.
     */
    public static void switchCanvas(String what) {
        log.info("setCanvas('" + what + "')");
        
        // The page that was visible gets a reset before the displayed canvas changes, whichever
        // target is chosen.
        mainScreen.getCurrentScreen().propagateReset();
        
        if (what.equalsIgnoreCase("textbox")) {
            display.setCurrent(textBox);
        } else {
            display.setCurrent(mainScreen);
        }
    }
    
    /**
     * Tries url first and, on any exception, tries fallbackUrl. It returns false only when both
     * requests throw, and logs only the second failure.
     */
    private static boolean openUrlWithFallback(String url, String fallbackUrl) {
        boolean success = true;
        
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
            try {
                instance.platformRequest(fallbackUrl);
            } catch (Exception ee) {
                log.error("performPlatformRequest(" + url + ", " + fallbackUrl + "): " + ee.toString());
                
                success = false;
            }
        }
        
        return success;
    }

    /**
     * Picks a pair of store URLs by platform type and vendor code. Combinations that match neither
     * branch open nothing.
     */
    public static void openAppStore() {
        if (PlatformFacade.getPlatformType() == 3) {
            if (PlatformFacade.getVendorCode() == 3) {
                openUrlWithFallback("http://appworld.blackberry.com/webstore/content/BLACKBERRY_APP_ID/",
                        "market://details?id=com.example.remoteclient");
            } else {
                openUrlWithFallback("market://details?id=com.example.remoteclient",
                        "http://play.google.com/store/apps/details?id=com.example.remoteclient");
            }
        } else if (PlatformFacade.getVendorCode() == 1 && !PlatformFacade.mustCloseOnBackground()) {
            openUrlWithFallback("http://store.ovi.mobi/content/NOKIA_APP_ID", "http://store.nokia.com/content/NOKIA_APP_ID");
        }
    }
    
    /**
     * Only ConnectionException is caught and logged; other exceptions from platformRequest reach
     * the caller.
     */
    public static void openHelpFeedback() {
        try {
            instance.platformRequest("http://remote-help.example/help");
        } catch (ConnectionException ce) {
            log.error("openHelpFeedback(): " + ce.toString());
        }
    }
    
    /**
     * Checks for null, so it can be called before the indicator exists; it asks for a full redraw.
     */
    public static void hideLoading() {
        if (loadingIndicator != null)
            loadingIndicator.requestFullRedraw();        
    }

    /**
     * Repaints the whole current display and services pending repaints at once. Like repaintRegion
     * it suspends the indicator meanwhile, but it checks for null, so it also works when no
     * indicator is set.
     */
    public static void refreshDisplay() {
        if (loadingIndicator != null) loadingIndicator.setSuspended(true); 
        try {
            Display.getCurrent();
            Overlay.repaint2();
            Display.getCurrent();
            Overlay.serviceRepaints2();
        } catch (Exception e) {
            log.warn(e.toString());
        }
        if (loadingIndicator != null) loadingIndicator.setSuspended(false);
    }
    
    /**
     * Does nothing while the connecting screen, the settings page or the info screen is shown;
     * from any other page it goes back to ConnectingScreen.
     */
    public static void returnToMainScreen() {
        HelpSettingsPage current = mainScreen.getCurrentScreen();
        // This settings class is the fully qualified page class, not the imported SettingsScreen
        // that holds the stored preferences.
        if (current != mainScreen.findScreen(ConnectingScreen.class)
                && current  != mainScreen.findScreen(de.a.a.c.settings.SettingsScreen.class)
                && current  != mainScreen.findScreen(InfoScreen.class)) {

            // return to main screen
            mainScreen.showScreen(0, ConnectingScreen.class, false);
            // hide the dialog if it is visible
            mainScreen.setPopup((MenuPanel) null);
        }
    }
    
    /**
     * Pushes every stored setting into the display, the theme, orientation, menus and language.
     * Without preferences it only refreshes the display. Any exception skips the remaining steps,
     * is printed and logged, and is not rethrown.
     */
    public static void applySettings() {
        try {
            if (preferences != null) {
                mainScreen.setMaximised(!SettingsScreen.isShowStatusBar());
                animationsEnabled = SettingsScreen.isVibration();
                delayScale = SettingsScreen.getVibrationIntensity();
                
                Theme.applyTheme(SettingsScreen.getColourIntensity(), SettingsScreen.getTheme());

                // Keep-awake and brightness are set after init, as the comment below requires.
                DisplayFacade.init();
                boolean keepScreenOn = SettingsScreen.isKeepScreenOn();
                DisplayFacade.setKeepAwake(keepScreenOn);
                // The backlight level applies only when keep-screen-on is enabled, after
                // DisplayFacade.init() has run.
                if (keepScreenOn) {
                    DisplayFacade.setBrightness(SettingsScreen.getBrightnessScreen());
                }
                                
                boolean ls = SettingsScreen.isEnableLandscape();
                // Tablet mode follows the sensor. Non-square screens follow the user's landscape
                // setting. Square screens are always set with landscape false.
                if (MainScreen.tabletMode)
                    DisplayFacade.setSensorOrientation();
                else if (MainScreen.notSquare)
                    DisplayFacade.setLandscape(ls);
                else
                    DisplayFacade.setLandscape(false);

                mainScreen.requestRepaint();
                // the exit entry of the main menu follows the setting
                mainScreen.updateMenu();
                
                // The touch panel may not exist, so its panels are refreshed only when it does.
                if (MainScreen.touchPanel != null) {
                    MainScreen.touchPanel.refreshPanels();
                }
                // Texts are rebuilt and the loading indicator hidden only when setLanguage
                // returns true.
                if (Localizer.setLanguage(SettingsScreen.getLanguage())) {
                    mainScreen.updateTexts();
                    hideLoading();
                }                

                MainScreen.setHeaderVisible(SettingsScreen.isDisableSwipe());

                // keepAwake is updated last, after the other settings have been applied.
                keepAwake = SettingsScreen.isStayConnected();
            }

            refreshDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            log.error("notifySettingsChanged()", e);
        }
    }

    /**
     * Never returns, because System.exit(0) runs after both the normal path and the error path.
     * Cleanup order: the connection is shut down, the session is marked started and reset, screens
     * are refreshed, a healthful shutdown is recorded and keep-awake is dropped.
     */
    private void destroyMe() {
        try {
            destroying = true;

            if (connection != null) {
                connection.shutdown();
            }
            if (session != null) {
                session.started = true;
            
                session.reset();
            }

            if (mainScreen != null)
                mainScreen.refreshScreens();
            
            if (preferences != null)
                SettingsScreen.setLastShutdownHealthful(true);

            // Keep-awake is dropped whether or not preferences exist.
            DisplayFacade.setKeepAwake(false);
            // Pauses 200 ms before exiting; an exception from the sleep is only logged.
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                log.warn("sleep(200): ", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal("destroyMe(): ", e);
            
            // On a cleanup failure, an alert with the exception is shown for 20 s. The thread then
            // blocks for those 20 s so the alert is visible before exit.
            Alert alert = new Alert("Error 5: " + e.toString() + ", " + e.getMessage(), Mode.MODE_3);
            alert.setTimeout(20000);
            display.setCurrent(alert);

            try {
                Thread.sleep(20000);
            } catch (InterruptedException ie) {
            }
        }
        
        System.exit(0);
    }

    /**
     * A new timer is created for each release and cancelled by setToForeground when the app
     * returns in time.
     */
    private static Timer releaseTimer;

    /**
     * Acts only when resourcesReleased is set, so a foreground call without a previous release
     * does nothing. It is synchronized on this instance, like releaseResources and startApp.
     */
    private synchronized void setToForeground() {
        log.info("setToForeground()");

        try {
            if (resourcesReleased) {
                resourcesReleased = false;
                
                if (!SettingsScreen.isStayConnected()) {
                    try {
                        // Cancelling stops the pending ResourceReleaseTask if the app returns
                        // within the 500 ms window; a failure to cancel is only logged.
                        if (releaseTimer != null)
                            releaseTimer.cancel();
                    } catch (Exception e) {
                        log.warn("setToForeground(): " + e.toString());
                    }
                    // A reconnect starts only if the app was connected before leaving, is not
                    // connected now, and a connection manager exists.
                    if (!ConnectionManager.isConnected() && wasConnected && connection != null) {
                        wasConnected = false;
                        
                        // The ReconnectThread is set up and started before reconnect() is called,
                        // so it is in place when the reconnect attempt begins.
                        connection.castedSession = new ReconnectThread(this);
                        connection.castedSession.setLostMessage(Localizer.translate("Reconnecting..."));
                        connection.castedSession.resetRetryDelay();
                        connection.castedSession.start();
                        
                        connection.reconnect();
                    }
                }

                // Restores what releaseResources turned off: keep-awake, plus the stored
                // brightness when keep-screen-on is enabled.
                boolean keepScreenOn = SettingsScreen.isKeepScreenOn();
                DisplayFacade.setKeepAwake(keepScreenOn);
                if (keepScreenOn)
                    DisplayFacade.setBrightness(SettingsScreen.getBrightnessScreen());
                
                // always repaint submenu
                mainScreen.updateMenu();
            }
        } catch (Exception e) {
            log.error("setToForeground()", e);
        }
    }

    /**
     * Runs at most once per background period, because resourcesReleased is set here and cleared
     * in setToForeground. Screen-on is dropped at once. The ResourceReleaseTask fires 500 ms
     * later unless running in the background is allowed, and a return to the foreground within
     * that window cancels it.
     */
    private synchronized void releaseResources() {
        try {            
            if (!resourcesReleased) {
                resourcesReleased = true;
                DisplayFacade.setKeepAwake(false);

                // release by timer after 500 ms unless running in the background is allowed
                if (preferences == null || !SettingsScreen.isStayConnected()) {
                    ResourceReleaseTask callback = new ResourceReleaseTask(this);
                    releaseTimer = new Timer();
                    releaseTimer.schedule(callback, 500);
                }
            }
        } catch (Exception e) {
            log.warn("releaseResources() ", e);
        }
    }
    
    @Override
    public final synchronized void startApp() {
        log.info("startApp()");
        
        long t = System.currentTimeMillis();
        
        try {
            // display and instance are assigned only once, on the first call.
            if (display == null) {
                display = Display.getInstance(this);
                instance = this;
            }

            // Platform and display facades are initialised on every call, including resumes.
            PlatformFacade.initialize();
            DisplayFacade.init();
            
            if (!appInitialised) {
                resourcesReleased = false;
                display.setCurrent(new SplashPainter());
                
                // The start time is taken again so the logged duration covers only logging setup,
                // not the splash.
                t = System.currentTimeMillis();
                
                LoggerConfig.configure();
                LoggerFactory.init();
                
                LogFormatter formatter = new LogFormatter();
                // The shared formatter is attached to each appender that exists at this point. The
                // ConnectionAppender is added after the loop, so it gets the formatter explicitly.
                for (int i = 0; i < Logger.getAppenderCount(); i++) {
                    Logger.getAppender(i).append(formatter);
                }
                logForwarder = new ConnectionAppender();
                logForwarder.append(formatter);
                Logger.addAppender(logForwarder);
                
                log.info("initialised logging in " + (System.currentTimeMillis() - t) + "ms");
                appInitialised = true;
                
                if (PlatformFacade.isAndroid()) {
                    RemoteMidlet.appVersion = VERSION_1_7_12;
                } else {
                    // A missing MIDlet-Version falls back to "0.0.1". A BETA-Version is appended
                    // unless it is null, empty or "0"; for example "1.8.0" with "3" gives "1.8.0
                    // BETA 3".
                    String output = getAppProperty("MIDlet-Version");
                    if (output == null) {
                        output = "0.0.1";
                    }
                    String beta = getAppProperty("BETA-Version");
                    if (beta != null && beta.length() > 0 && !beta.equals("0")) {
                        output += " BETA " + beta;
                    }
                    
                    appVersion = new Version(output);
                }

                PlatformFacade.setup();

                // Without full feature support, a 5-second alert is shown, the thread blocks for
                // those 5 seconds and the app exits.
                if (PlatformFacade.supportsFullFeatures()) {
                    log.info("Scalable 2D Vector Graphics supported");
                    preferences = new SettingsScreen(this);
                    mainScreen = new MainScreen(this, appVersion.toString());
                    display.setCurrent(mainScreen);

                    // startupRunning is set before the StartupThread starts. A resume once it is
                    // false again cancels the device scan.
                    startupRunning = true;
                    new StartupThread(this).start();
                } else {
                    Alert alert = new Alert("Sorry, TouchRemote only runs on devices that support scalable graphics!", Mode.MODE_2);
                    alert.setTimeout(5000);
                    display.setCurrent(alert);
                    try {
                        Thread.sleep(5000);  
                    } catch (InterruptedException ie) {
                    }
                    destroyMe();
                }
            } else {
                log.info("resumeApp(): resume from pause");
                // On platform type 3 with preferences, a resume marks the last shutdown as not
                // healthful. The flag stays false until pauseApp or destroyMe sets it true again.
                if (PlatformFacade.getPlatformType() == 3 && preferences != null)
                    SettingsScreen.setLastShutdownHealthful(false);

                // Runs setToForeground before the scan check, so a reconnect can start before any
                // scan is cancelled.
                setToForeground();
                if (!startupRunning)
                    ScanManager.cancelScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal("startApp(): exception: ", e);
        
            Alert alert = new Alert("Error 0-0: " + e.toString() + ", " + e.getMessage(), Mode.MODE_3);
            alert.setTimeout(20000);
            display.setCurrent(alert);

            try {
                Thread.sleep(20000);
            } catch (InterruptedException ie) {
            }
            destroyMe();
        }                
    }

    @Override
    public final void addBytes(long bytes) {
        if (progressTotal != -1) {
            if (mainScreen != null && mainScreen.splash != null) {
                progressDone += bytes;
                float proz = (float) progressDone / (float) progressTotal;

                if (mainScreen.splash.progressBar != null) {
                    mainScreen.splash.progressBar.setFraction(proz);
                    mainScreen.splash.progressBar.requestRepaint();
                }
            }
        }
    }

    @Override
    public final void onCommand(Command c, Displayable disp) {
        // user pressed CONFIRM in a dialog
        if (c.getLabel().equals("OK")) {
            if (disp.getTitle().equalsIgnoreCase("sleep")) {
                ConnectionManager.sendEncrypted("SY.sleep");
            } else if (disp.getTitle().equalsIgnoreCase("lock")) {
                ConnectionManager.sendEncrypted("SY.lock");
            } else if (disp.getTitle().equalsIgnoreCase("hibernate")) {
                ConnectionManager.sendEncrypted("SY.hibernate");
            } else if (disp.getTitle().equalsIgnoreCase("shut down")) {
                ConnectionManager.sendEncrypted("SY.shutdown");
            } else if (disp.getTitle().equalsIgnoreCase("Close Program")) {
                ConnectionManager.sendEncrypted("SY.close");
            } else if (disp.getTitle().equalsIgnoreCase("Close WinAmp")) {
                ConnectionManager.sendEncrypted("WP.close");
            } else if (disp.getTitle().equalsIgnoreCase("Close ZoomPlayer")) {
                ConnectionManager.sendEncrypted("ZP.close");
            } else if (disp.getTitle().equalsIgnoreCase("Close")) {
                // destroyMe exits the process, so the switch below is not reached for "Close".
                destroyMe();
            }
        }
        
        // Every other command, including non-OK ones, ends by showing mainScreen again.
        switchCanvas("last");
    }

    /**
     * The if/else chain order matters. Exact matches such as "info.close" or "SY.close" come
     * before the generic ".close" suffix test, and the ".Dialog." catch-all comes near the end.
     * Text matching nothing is sent to the connection as an encrypted command. Null or empty text
     * is ignored.
     */
    public final void handleAction(String text) {
        if (text == null || text.length() <= 0) {
            ; // do nothing
        } else if (text.equalsIgnoreCase("SY.sleep")) {
            // The confirmation returns later as "SY.sleep.Dialog.Ok", which the next branch
            // handles.
            mainScreen.showList("SY.sleep", new String[] {
                    Localizer.translate("Set PC to sleep?"),
                    "(S3, suspend-to-RAM)" });
        } else if (text.equalsIgnoreCase("SY.sleep.Dialog.Ok")) {
            // user decided to sleep the PC
            ConnectionManager.sendEncrypted("SY.sleep");
            MainScreen.dismissDialog("SY.sleep");
        } else if (text.equalsIgnoreCase("SY.lock")) {
            mainScreen.showMessage(1,
                    "SY.lock", new LocalizedText("Lock PC?").toString());
        } else if (text.equalsIgnoreCase("SY.lock.Dialog.Ok")) {
            ConnectionManager.sendEncrypted("SY.lock");
            MainScreen.dismissDialog("SY.lock");
        } else if (text.equalsIgnoreCase("SY.hibernate")) {
            mainScreen.showList("SY.hibernate", new String[] {
                    Localizer.translate("Set PC to hibernation?"),
                    "(S4, suspend-to-disk)" });
        } else if (text.equalsIgnoreCase("SY.hibernate.Dialog.Ok")) {
            ConnectionManager.sendEncrypted("SY.hibernate");
            MainScreen.dismissDialog("SY.hibernate");
        } else if (text.equalsIgnoreCase("SY.shutdown")) {
            mainScreen.showMessage(1, "SY.shutdown",
                    Localizer.translate("Shut down PC?"));
        } else if (text.equalsIgnoreCase("SY.shutdown.Dialog.Ok")) {
            ConnectionManager.sendEncrypted("SY.shutdown");
            MainScreen.dismissDialog("SY.shutdown");
        } else if (text.equalsIgnoreCase("SY.fullshutdown")) {
            mainScreen.showMessage(1, "SY.fullshutdown",
                    Localizer.translate("Shut down PC?"));
        } else if (text.equalsIgnoreCase("SY.fullshutdown.Dialog.Ok")) {
            ConnectionManager.sendEncrypted("SY.fullshutdown");
            MainScreen.dismissDialog("SY.fullshutdown");
        } else if (text.equalsIgnoreCase("SY.restart")) {
            mainScreen.showMessage(1, "SY.restart",
                    Localizer.translate("Restart PC?"));
        } else if (text.equalsIgnoreCase("SY.restart.Dialog.Ok")) {
            ConnectionManager.sendEncrypted("SY.restart");
            MainScreen.dismissDialog("SY.restart");
        } else if (text.equalsIgnoreCase("SY.close")) {
            mainScreen.showMessage(1, "SY.close",
                    Localizer.translate("Close current Program?"));
        } else if (text.equalsIgnoreCase("SY.close.Dialog.Ok")) {
            ConnectionManager.sendEncrypted("SY.close");
            MainScreen.dismissDialog("SY.close");
        } else if (text.equalsIgnoreCase("SY.ThisClose")) {
            mainScreen.showMessage(1, "SY.ThisClose",
                    Localizer.translate("Close TouchRemote?"));
        } else if (text.equalsIgnoreCase("SY.ThisCloseInstantly")) {
            destroyMe();
        } else if (text.equalsIgnoreCase("SY.ThisClose.Dialog.Ok")) {
            destroyMe();
        } else if (text.equalsIgnoreCase("RestartVLC.Dialog.OK")) {
            ConnectionManager.sendEncrypted("VP.close");
            MainScreen.dismissDialog("RestartVLC");
        } else if (text.equalsIgnoreCase("info.close")) {
            mainScreen.closeScreen();
        } else if (text.endsWith(".close")) {
            // The generic close takes the first two characters as the program prefix. For example,
            // "WP.close" gives "WP", and the dialog asks to close the name MessageRouter returns
            // for "WP".
            String prefix = text.substring(0, 2);
            mainScreen.showMessage(1, prefix + ".close",
                    Localizer.translate("Close " + MessageRouter.getAppName(prefix) + "?"));
        } else if (text.endsWith(".close.Dialog.Ok")) {
            // "WP.close.Dialog.Ok" does not end with ".close", so it passes the branch above and
            // lands here. It sends "WP.close" and dismisses the "WP.close" dialog.
            String prefix = text.substring(0, 2);
            ConnectionManager.sendEncrypted(prefix + ".close");
            MainScreen.dismissDialog(prefix + ".close");
        } else if (text.startsWith("INSTALL") && text.indexOf("Dialog.Install") >= 0) {
            // The URL is the text between the first '=' and the ".Dialog.Install" that follows it.
            // For example, "INSTALL=u.Dialog.Install" opens "u" and dismisses the dialog
            // "INSTALL=u". Without '=', in stays -1 and no dialog is dismissed.
            int ix = text.indexOf("="), in = -1;
            if (ix >= 0) {
                in = text.indexOf(".Dialog.Install", ix);
                
                String url = text.substring(ix + 1, in);

                try {
                    platformRequest(url);
                } catch (Exception e) {
                    log.error("notify('" + text + "'): " + e.toString());
                }
            }

            if (in >= 0) {
                MainScreen.dismissDialog(text.substring(0, in));
            }                            
        } else if (text.equalsIgnoreCase("ConnectionLost.Dialog.Ok")) {
            returnToMainScreen();

            MainScreen.dismissDialog("ConnectionLost");
        } else if (text.equalsIgnoreCase("UnexpectedShutdown.Dialog.Ok")) {
            unexpectedShutdown = true;

            MainScreen.dismissDialog("UnexpectedShutdown");
        } else if (text.equalsIgnoreCase("Connecting.Stop")) {
            // These connection branches use connection without a null check, so they expect the
            // connection manager to exist.
            connection.disconnect();
        } else if (text.equalsIgnoreCase("Connecting.Resume")) {
            connection.reconnect();
        } else if (text.equalsIgnoreCase("runtime.Dialog.Ok")) {
            MainScreen.dismissDialog("runtime");
        } else if (text.equalsIgnoreCase("Settings")) {
            mainScreen.showScreen(0, de.a.a.c.settings.SettingsScreen.class, true);    
        } else if (text.equalsIgnoreCase("Wake")) {
            WakeOnLan.wakeAllPcs();
        } else if (text.endsWith("Running") || text.endsWith("Closed") ||
                text.endsWith("OpenLeft") || text.endsWith("OpenRight")) {
            session.handleAppState(text);
        } else if (text.equalsIgnoreCase("SY.fullscreen") ||
                text.equalsIgnoreCase("SY.fullscreenBack") ||
                text.equalsIgnoreCase("SY.zoomin") || text.equalsIgnoreCase("SY.zoomout")) {
            // nothing to do for these commands
        } else if (text.equalsIgnoreCase("SY.ThisMaximise")) {
            // The event dispatcher is paused while the layout changes size and resumed afterwards.
            mainScreen.eventDispatcher.setPaused(true);
            mainScreen.setMaximised(true);
            mainScreen.eventDispatcher.setPaused(false);
        } else if (text.equalsIgnoreCase("SY.ThisRestore")) {
            mainScreen.eventDispatcher.setPaused(true);
            mainScreen.setMaximised(false);
            mainScreen.eventDispatcher.setPaused(false);
        } else if (text.equalsIgnoreCase("ConnectTimeout.Dialog.Retry")) {
            connection.reconnect();            
            MainScreen.dismissDialog("ConnectTimeout");
        }
             
        // back button pressed
        else if (text.equalsIgnoreCase("Menu.Back")) {
            // Back on the main menu hides the navigation panel and sends the app to the
            // background; on any other page it returns to ConnectingScreen.
            if (mainScreen.getCurrentScreen() == mainScreen.mainMenu) {
                MenuBar navigationPanel = MainScreen.navigationPanel;
                if (navigationPanel != null) {
                    navigationPanel.setVisible(false);
                }
                
                setToBackground();
            } else {
                mainScreen.showScreen(0, ConnectingScreen.class, true);
            }
        }
        else if (text.equalsIgnoreCase("Settings.Back")) {
            mainScreen.goToLastScreen();
        }
        else if (text.equalsIgnoreCase("ToggleView")) {
            mainScreen.goToLastMainScreen();
        }
        else if (text.equalsIgnoreCase("Welcome.Dialog.Ok")) {
            mainScreen.showSessionScreen();
            MainScreen.dismissDialog("Welcome");
        } else if (text.equalsIgnoreCase("applykeepscreenon.Dialog.Ok")) {
            // Clears the keep-screen-on setting and then exits the app.
            SettingsScreen.clearKeepScreenOn();
            destroyMe();
        } else if (text.equals("ONCA_WEB")) {
            openUrlWithFallback("http://developer.example", null);
        } else if (text.indexOf(".Dialog.") >= 0) {
            // one of the standard dismissal commands given to a dialog
            MainScreen.dismissDialog(text.substring(0, text.indexOf(".Dialog.")));
        } else {
            // Unmatched text is forwarded only when a connection manager exists; otherwise it is
            // dropped.
            if (connection != null) {
                ConnectionManager.sendEncrypted(text);
            }
        }        
    }
    
    @Override
    public final void handleIntent(String intentName, InputStream value) {
        log.info("handleIntent(" + intentName + ", ..)");
        
        // wait up to 10 seconds for a connection
        for (int i = 0; !ConnectionManager.isConnected() && i < 100; i++) {
            try {
                Thread.sleep(100); 
            }
            catch(Exception e) {}
        }
        
        String id = "Intent-" + Integer.toHexString(new Random().nextInt()) + "/" + intentName;
        
        // One buffer is reused for every read; len tells send how many of its bytes are valid.
        byte[] buffer = new byte[0xC000];
        
        try {
            int len;
            while ((len = value.read(buffer)) >= 0) {
                ConnectionManager.send(id, buffer, len);
            }
            ConnectionManager.send(id, null, 0);
            log.info("handleIntent(..): Intent sent !!!");
        } catch (Exception e) {
            log.error("Could not send intent", e);
        }        
    }

    /**
     * Same protocol as the stream variant, with the UTF-8 bytes of value sent as one chunk. It
     * first waits in 50 ms steps, up to 5000 ms in total, while startupRunning is true.
     * "notificationId=0" and "alarmId=0" are dropped before the connection wait.
     */
    @Override
    public final void handleIntent(String intentName, String value) {
        log.info("handleIntent(" + intentName + ", " + value + ")");
        
        long waited = 0;
        while (startupRunning && waited < 5000) {
            try { Thread.sleep(50); } catch (Exception e) { }
            waited += 50;
        }

        if (value.equals("notificationId=0") || value.equals("alarmId=0")) {
            // nothing to send for these
            return;
        }
            
        for (int i = 0; !ConnectionManager.isConnected() && i < 100; i++) {
            try { Thread.sleep(100);  }
            catch(Exception e) {}
        }
        
        // The id is built the same way as in the stream variant, so the receiver handles both
        // variants alike.
        String id = "Intent-" + Integer.toHexString(new Random().nextInt()) + "/" + intentName;
        
        try {
            // The whole value goes out as one UTF-8 chunk, then the same null, 0 end marker.
            byte[] buffer = value.getBytes("UTF-8");
            ConnectionManager.send(id, buffer, buffer.length);
            ConnectionManager.send(id, null, 0);
            log.info("handleIntent(..): Intent sent !!!");           
        } catch (Exception e) {
            log.error("Could not send intent", e);
        }        
    }
    
    @Override
    public final void pauseApp() {
        log.info("pauseApp()");
        try {
            // remember whether we were connected (will later attempt to reconnect)
            if (!resourcesReleased)
                wasConnected = ConnectionManager.isConnected();
            
            PlatformFacade.onPause();

            // do a clean-up of certain things
            if (session != null)
                session.reset();
            mainScreen.refreshScreens();
            releaseResources(); // start (deferred) thread for resource release 

            // Mirrors the resume path in startApp: platform type 3 records a healthful shutdown on
            // every pause.
            if (PlatformFacade.getPlatformType() == 3 && preferences != null)
                SettingsScreen.setLastShutdownHealthful(true);
        } catch (Exception e) {
           log.warn("pauseApp()", e);
        }
    }
    
    @Override
    public final void destroyApp() {
        log.info("destroyApp(true)");
        destroyMe();
    }
    
    public final void quit() {
        destroyMe();
    }

    /**
     * Starts a new connection attempt unless connected, once the connection manager exists.
     */
    public final void startConnectionIfNeeded() {
        if (connection != null && !ConnectionManager.isConnected()) {
            connection.reconnect();
        }
    }

    /**
     * Platforms that must close in the background show the close-confirmation dialog instead.
     * Otherwise it does the same connection bookkeeping as pauseApp, without resetting the
     * session, then notifies the platform and clears the displayed screen.
     */
    public final void setToBackground() {
        log.info("setToBackground()");
        if (PlatformFacade.mustCloseOnBackground()) {
            handleAction("SY.ThisClose");
        } else {
            if (!resourcesReleased)
                wasConnected = ConnectionManager.isConnected();
            releaseResources();
            notifyPaused();
            if (display != null) {
                display.setCurrent((Displayable) null);
            }
        }
    }

    /**
     * Starts an ErrorReporter thread and returns true, unless the shared text box is on screen, in
     * which case it returns false and starts nothing.
     */
    public final boolean offerErrorReport() {
        boolean result;
        if (Display.getCurrent() != textBox) {
            new Thread(new ErrorReporter(this)).start();
            result = true;
        } else {
            result = false;
        }
        
        return result;
    }
}

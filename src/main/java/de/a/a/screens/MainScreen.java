/*
 * Runs the remote control's single full-screen canvas. It measures the display, builds every
 * screen, dialog and bar once in initScreens, lays them out in relayout, and paints and hit-tests
 * them in a fixed priority order. Screens live in the screens vector and are switched through
 * showScreen, showScreenByCode and switchScreen. On phones these keep one current screen plus a
 * two-deep back history; on tablets they keep left, centre and right panes plus a full-width
 * overlay. Layout work is handed to a RefreshThread through requestRepaint and sizeChanged,
 * pointer input is queued to a PointerEventThread, and keys not used locally are sent to the PC as
 * SY.key messages. Much state is static and shared (fonts, density, bars, dialogs, shadow caches),
 * so the constructor has to run before initScreens, and initScreens before the methods that use
 * dialogs, softKeys or titleBar.
 */
package de.a.a.screens;

import de.bravemex.android.ContentView;
import app.dialog.Command;
import app.dialog.Display;
import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.dialog.Overlay;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.android.MIDletManager;
import de.bravemex.platform.Colour;
import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.TextRenderer;
import de.bravemex.color.MathUtils;
import de.a.remote.Message;
import de.a.remote.RemoteMidlet;
import de.a.a.settings.ConnectionEntry;
import de.talrolor.ui.events.GestureDispatcher;
import de.talrolor.ui.events.PointerEvent;
import de.talrolor.ui.events.PointerEventThread;
import de.valleria.ConnectionManager;
import de.valleria.WakeOnLan;
import de.a.a.c.desktop.Desktop;
import de.a.a.c.desktop.SystemPanel;
import de.talrolor.remote.screens.info.InfoScreen;
import de.a.a.c.settings.SettingsScreen;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;
import java.util.Vector;

/**
 * <p>
 * Class which provides the main screen for the remote control application.
 * </p>
 */
public class MainScreen extends Overlay implements CommandReceiver
{
    /**
     * The logger.
     */
    private static Logger log = LoggerFactory.getLogger(MainScreen.class);
    /** the desktop screen. */
    public static Desktop touchPanel = null;
    /** The app title. */
    public static String appTitle;
    /** number of rows of the shadow gradients. */
    public static int gradientSteps;
    /**
     * Cached top shadow, rebuilt only when a wider width or a new dark bevel colour is asked for.
     * It holds gradientSteps entries per pixel column, so a cache built for a wider width is
     * handed out unchanged to narrower callers.
     */
    private static int[] shadowPixels;
    /**
     * Element-reversed copy of the top shadow, so its alpha runs the other way.
     */
    private static int[] shadowPixelsFlipped;
    /**
     * Despite its name, filled by getBottomShadow, column by column: gradientSteps consecutive
     * values per x.
     */
    private static int[] topShadowPixels;
    /**
     * Filled by getSideShadow with the light bevel colour, in the same column-major layout as the
     * bottom shadow.
     */
    private static int[] sideShadowPixels;
    /**
     * Element-reversed copy of the side shadow.
     */
    private static int[] sideShadowPixelsFlipped;
    /**
     * the color the cached shadow was built with.
     */
    private static int shadowColorKey;
    /**
     * Colour each of the other caches was last built from; a mismatch with the current theme
     * colour forces that cache to be rebuilt.
     */
    private static int shadowColorKeyFlipped;
    private static int topShadowColorKey;
    private static int sideShadowColorKey;
    private static int sideShadowColorKeyFlipped;
    /**
     * the color depth.
     */
    public static int colorDepth;
    /**
     * the original physical short screen side.
     */
    public static int shortSide = -1;
    /**
     * the original physical long screen side.
     */
    public static int longSide = -1;
    /**
     * the original physical aspect ratio.
     */
    public static float aspectRatio = -1.0f;
    /** the display scale. */
    public static float density = -1.0f;
    /**
     * the font scale factor.
     */
    public static float sizeFactor = -1.0f;
    /**
     * <tt>true</tt> if the screen is not square.
     */
    public static boolean notSquare = true;
    /** set while a relayout is pending. */
    public static boolean repaintPending2 = false;
    /**
     * if we detect a tablet we switch the layout.
     */
    public static boolean tabletMode = false;
    /**
     * Every font field gets a value in the static block when the class loads; loadFonts later
     * replaces them with sizes scaled by sizeFactor.
     */
    public static Font fontSmall;
    public static Font fontNormal;
    public static Font fontNormalBold;
    public static Font fontMedium;
    public static Font fontMediumBold;
    public static Font fontTiny;
    public static Font fontLarge;
    public static Font fontTitle;
    public static Font fontLargeBold;
    /** the font of subtitles and dialog buttons. */
    public static Font fontSubtitle;
    /** the font of headings over controls. */
    public static Font fontHeading;
    /**
     * the main menu screen.
     */
    public ConnectingScreen mainMenu;
    /**
     * Laid out full width and, in tablet mode, shown as the full-width overlay; showSessionScreen
     * and isSessionScreenShown use it.
     */
    public SettingsScreen sessionScreen;
    /**
     * Started in initScreens. Pointer callbacks queue events only once it exists, so touches
     * before initScreens are dropped.
     */
    public PointerEventThread eventDispatcher;
    public GestureDispatcher inputHandler;
    /**
     * for keeping every screen.
     */
    Vector screens;
    /**
     * the info screen.
     */
    public InfoScreen infoScreen;
    /**
     * the current screen being shown.
     */
    private HelpSettingsPage currentScreen = null;
    /**
     * the left pane in tablet mode.
     */
    private HelpSettingsPage leftScreen = null;
    /**
     * the right pane in tablet mode.
     */
    private HelpSettingsPage rightScreen = null;
    /**
     * a full-width screen shown over the panes in tablet mode.
     */
    private HelpSettingsPage overlayScreen = null;
    /**
     * the last screen being left.
     */
    private HelpSettingsPage lastScreen = null;
    /**
     * Phone-mode back history: the last tab screen that was left, and the entry before it.
     * goToLastMainScreen falls back from the first to the second.
     */
    private BaseTab backScreen = null;
    private BaseTab previousBackScreen = null;
    /**
     * overlays, painted instead of the regular screens.
     */
    public BaseComponent[] overlays = null;
    boolean busy = false;
    boolean shown = false;
    /**
     * keeps a pop-up menu around.
     */
    MenuPanel popup = null;
    /**
     * shows a "switching..." screen instead of the regular content.
     */
    boolean switchingScreen = false;
    /**
     * the Nokia keyboard type, read once.
     */
    private String keyboardType = null;
    /**
     * the text label to be shown during screen switches.
     */
    private LocalizedText switchingLabel = null;
    /** current screen dimension. */
    int screenWidth = -1;
    /** current screen dimension. */
    int screenHeight = -1;
    /** the last key pressed. */
    private int lastKeyCode = 0;
    /**
     * the application.
     */
    public RemoteMidlet application;
    /**
     * thread that is signalled to redo the layout.
     */
    private RefreshThread repaintThread;
    /**
     * Added to the canvas in the constructor; the CommandHandler installed right after receives
     * its events.
     */
    Command backCommand;
    /** basic splash screen shown during startup. */
    public AboutPanel splash;
    /**
     * modal dialogs.
     */
    public static DialogHost dialogs;
    /**
     * dialog for waking up the PC.
     */
    public static CancelDialog wakeDialog;
    /**
     * Dialog for picking another configured connection; openSwitchDialog fills it and onCommand
     * closes it on SwitchConnection.Cancel.
     */
    public static CancelDialog switchDialog;
    /**
     * the system panel.
     */
    public static SystemPanel syncScreen;
    /**
     * Built in initScreens and positioned by relayout; paint and the phone branch of switchScreen
     * use it directly.
     */
    public static ToolBar titleBar;
    /**
     * Created only on platforms where PlatformFacade.needsMenuKey() is false; every use checks it
     * for null.
     */
    public static MenuBar navigationPanel;
    /**
     * Soft-key menu panel shared by all screens. Its items are replaced on each phone screen
     * switch, and the menu and back commands show and hide it.
     */
    private static PlaylistPanel softKeys;

    /**
     * The medium faces also serve as large and title until loadFonts runs, and tiny is the same
     * object as small.
     */
    static
    {
        System.currentTimeMillis();
        fontSmall = Font.getFont(64, 0, 8);
        fontNormal = Font.getFont(64, 0, 0);
        fontNormalBold = Font.getFont(64, 1, 0);
        fontMedium = Font.getFont(64, 0, 16);
        fontMediumBold = Font.getFont(64, 1, 16);
        fontTiny = fontSmall;
        fontTitle = fontLarge = fontMedium;
        fontLargeBold = fontMediumBold;
        fontSubtitle = fontMediumBold;
        fontHeading = fontLargeBold;
    }

    /**
     * Returns a row-major gradient of gradientSteps rows in the dark bevel colour, fading from
     * nearly opaque at the top to nearly clear at the bottom. With 13 steps the step is 255 / 14 =
     * 18, so row 0 has alpha 237 and row 12 has alpha 21. The array may be wider than requested
     * when an earlier call asked for a larger width.
     */
    public static int[] getTopShadow(int width)
    {
        int color = Theme.bevelDark.getRgb();
        // Rebuilds when nothing is cached, when the cache is narrower than width, or when the
        // theme colour changed. A wider cache is reused, so its rows are length / gradientSteps
        // entries wide rather than width.
        if (shadowPixels == null || shadowPixels.length / gradientSteps < width || color != shadowColorKey)
        {
            shadowColorKey = color;
            shadowPixels = new int[gradientSteps * width];
            for (int y = 0; y < gradientSteps; y++)
            {
                int alpha = 255 - (255 / (gradientSteps + 1)) * (y + 1);
                // The alpha goes into the top byte and the RGB value from Theme fills the low
                // bits.
                int shadow = (alpha << 24) + color;
                for (int x = 0; x < width; x++)
                    shadowPixels[y * width + x] = shadow;
            }
        }
        return shadowPixels;
    }

    /**
     * Reverses the top shadow element by element. For a row-major array this reverses the row
     * order, so alpha grows towards the bottom: with 13 steps it runs from 21 at the top to 237 at
     * the bottom.
     */
    public static int[] getTopShadowFlipped(int width)
    {
        int color = Theme.bevelDark.getRgb();
        if (shadowPixelsFlipped == null || shadowPixelsFlipped.length / gradientSteps < width || color != shadowColorKeyFlipped)
        {
            shadowColorKeyFlipped = color;
            // Goes through getTopShadow, which also refreshes that cache if needed; the flipped
            // copy takes its length, so it can be wider than width too.
            int[] oneWay = getTopShadow(width);
            shadowPixelsFlipped = new int[oneWay.length];
            for (int i = 0; i < shadowPixelsFlipped.length; i++)
                shadowPixelsFlipped[i] = oneWay[oneWay.length - 1 - i];
        }
        return shadowPixelsFlipped;
    }

    /**
     * Builds a gradient of rising alpha in the dark bevel colour (18, 36, up to 234 with 13
     * steps). It is stored column by column: entry gradientSteps * x + y belongs to column x, step
     * y.
     */
    public static int[] getBottomShadow(int width)
    {
        int color = Theme.bevelDark.getRgb();
        if (topShadowPixels == null || topShadowPixels.length / gradientSteps < width || color != topShadowColorKey)
        {
            topShadowColorKey = color;
            topShadowPixels = new int[gradientSteps * width];
            for (int y = 0; y < gradientSteps; y++)
            {
                int alpha = (255 / (gradientSteps + 1)) * (y + 1);
                int shadow = (alpha << 24) + color;
                for (int x = 0; x < width; x++)
                    topShadowPixels[gradientSteps * x + y] = shadow;
            }
        }
        return topShadowPixels;
    }

    /**
     * Same column-major layout and rising alpha as getBottomShadow, but in the light bevel colour,
     * with its own cache and colour key.
     */
    public static int[] getSideShadow(int width)
    {
        int color = Theme.bevelLight.getRgb();
        if (sideShadowPixels == null || sideShadowPixels.length / gradientSteps < width || color != sideShadowColorKey)
        {
            sideShadowColorKey = color;
            sideShadowPixels = new int[gradientSteps * width];
            for (int y = 0; y < gradientSteps; y++)
            {
                int alpha = (255 / (gradientSteps + 1)) * (y + 1);
                int shadow = (alpha << 24) + color;
                for (int x = 0; x < width; x++)
                    sideShadowPixels[gradientSteps * x + y] = shadow;
            }
        }
        return sideShadowPixels;
    }

    /**
     * Element-reversed side shadow: the columns come out from last to first, and each column's
     * steps run in falling alpha order.
     */
    public static int[] getSideShadowFlipped(int width)
    {
        int color = Theme.bevelLight.getRgb();
        if (sideShadowPixelsFlipped == null || sideShadowPixelsFlipped.length / gradientSteps < width
                || color != sideShadowColorKeyFlipped)
        {
            sideShadowColorKeyFlipped = color;
            int[] oneWay = getSideShadow(width);
            sideShadowPixelsFlipped = new int[oneWay.length];
            for (int i = 0; i < sideShadowPixelsFlipped.length; i++)
                sideShadowPixelsFlipped[i] = oneWay[oneWay.length - 1 - i];
        }
        return sideShadowPixelsFlipped;
    }

    /**
     * ctor.
     *
     * @param baseApp
     *            the application.
     * @param appName
     *            the application title.
     */
    public MainScreen(RemoteMidlet baseApp, String appName)
    {
        System.currentTimeMillis();
        this.application = baseApp;
        appTitle = appName;
        // the thread used for redoing the layout.
        repaintThread = new RefreshThread(this);
        // The refresh thread runs from construction on; sizeChanged and requestRepaint signal it
        // later.
        repaintThread.start();
        // get the current screen dimension and use it.
        try
        {
            // Full-screen mode is switched on before getWidth and getHeight are read, so the
            // measured size is the whole canvas.
            setFullScreenMode(true);
            screenWidth = getWidth();
            screenHeight = getHeight();
            notSquare = screenWidth != screenHeight;
            log.info("<init>(): Screen resolution: " + screenWidth + "*" + screenHeight);
            // Sorts the two sides so shortSide and longSide do not depend on orientation: 480*800
            // and 800*480 both give 480 and 800.
            if (screenWidth < screenHeight)
            {
                shortSide = screenWidth;
                longSide = screenHeight;
            }
            else
            {
                shortSide = screenHeight;
                longSide = screenWidth;
            }
            // One gradient step per 36 pixels of the measured short side, rounded by
            // MathUtils.round before DisplayFacade replaces the sides. A 480 short side gives
            // round(13.33), that is 13 steps.
            gradientSteps = MathUtils.round(shortSide / 36.0f);
            // The sides returned by updateDisplaySize replace the measured ones for every later
            // use of shortSide, longSide and aspectRatio.
            int[] rawPixels = DisplayFacade.updateDisplaySize(shortSide, longSide);
            shortSide = rawPixels[0];
            longSide = rawPixels[1];
            density = DisplayFacade.getScale();
            sizeFactor = DisplayFacade.getFontScale();
            // Long side over short side, e.g. 800 / 480 = 1.67; unlike relayout's local ratio it
            // does not depend on orientation.
            aspectRatio = (float)longSide / shortSide;
            // Tablet mode is chosen by the display area that initScreens logs in square inches; 20
            // or more selects the three-pane layout.
            if (DisplayFacade.getDisplayArea() >= 20.0f)
            {
                tabletMode = true;
            }
            // Minimum label size scales with density: density 1.5 gives 36 pixels.
            MessageLabel.minSize = (int)(density * 24.0f);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            log.error("<init>: ", e1);
        }
        backCommand = new Command("Back", 2, 1);
        addCommand(backCommand);
        // the UI command dispatcher.
        setCommandListener(new CommandHandler(baseApp));
        // The splash covers the whole canvas; paint draws only it until initScreens sets it to
        // null.
        splash = new AboutPanel(getWidth(), getHeight(), this);
        splash.setVisible(true);
        // Custom theming is enabled only for displays reporting at least 0x01000000 colours, and
        // is switched off again whenever PlatformFacade.isPlatformTwo() is true.
        colorDepth = Display.getColorCount();
        if (colorDepth >= 0x01000000)
            Theme.customTheme = true;
        else
            Theme.customTheme = false;
        if (PlatformFacade.isPlatformTwo())
            Theme.customTheme = false;
    }

    /**
     * refresh the layout depending on new coordinates.
     */
    final void relayout()
    {
        int myWidth = 0;
        int myHeight = 0;
        // The size is copied under the lock because sizeChanged and initScreens write it from
        // other threads; the rest of the layout works on the copies.
        synchronized (this)
        {
            myWidth = screenWidth;
            myHeight = screenHeight;
        }
        // Height over width, so values below 1 mean landscape, and the 1.3 and 1.5 thresholds
        // split portrait into near-square and tall. For example, 480*800 gives 1.67.
        float aspectRatio = (float)myHeight / (float)myWidth;
        if (this.splash != null)
        {
            this.splash.setBounds(0, 0, myWidth, myHeight);
            this.splash.requestRepaint();
        }
        int menuWidth = 0;
        int menuHeight = 0;
        if (navigationPanel != null)
        {
            // Landscape puts the navigation bar down the right edge, scale(50) wide. Portrait puts
            // it along the bottom, scale(50) high when the ratio exceeds 1.3 and scale(45)
            // otherwise; with density 1.5 that is 75 or 67 pixels.
            if (aspectRatio < 1.0f)
            {
                navigationPanel.setSize(scale(50), myHeight);
                navigationPanel.setPosition(myWidth - navigationPanel.width, 0);
            }
            else
            {
                if (aspectRatio > 1.3f)
                {
                    navigationPanel.setSize(myWidth, scale(50));
                    navigationPanel.setPosition(0, myHeight - navigationPanel.height);
                }
                else
                {
                    navigationPanel.setSize(myWidth, scale(45));
                    navigationPanel.setPosition(0, myHeight - navigationPanel.height);
                }
            }
            // These stay 0 without a navigation bar, so the screens below get the full width and
            // height.
            menuWidth = navigationPanel.getWidth();
            menuHeight = navigationPanel.getHeight();
        }
        int titleHeight = 0;
        if (titleBar != null)
        {
            // Title bar height is scale(45) in landscape, where it also stops short of the
            // right-hand navigation bar. It is scale(55) on portrait ratios of 1.5 or more and on
            // tablets, scale(50) above 1.3, and scale(45) otherwise.
            if (aspectRatio < 1.0f)
                titleBar.setBounds(0, 0, myWidth - menuWidth, scale(45));
            else
                if (aspectRatio >= 1.5f || tabletMode)
                    titleBar.setBounds(0, 0, myWidth, scale(55));
                else
                    if (aspectRatio > 1.3f)
                        titleBar.setBounds(0, 0, myWidth, scale(50));
                    else
                        titleBar.setBounds(0, 0, myWidth, scale(45));
            // A hidden title bar still gets bounds but gives the screens no top offset.
            if (titleBar.isVisible())
                titleHeight = titleBar.getHeight();
        }
        // the height of a floating title bar.
        int title1H = 0;
        // title1H stays 0 unless the title bar carries a menu; in that case the soft keys hang
        // from under the title bar.
        if (titleBar != null)
            if (titleBar.hasMenu())
                title1H = titleBar.height;
        // Portrait or square: with a title-bar menu the soft keys take alignment 1 below the
        // title. Otherwise they fill the area above the bottom navigation bar, with alignment 2
        // when that bar is reversed or a full keyboard is present, and 0 otherwise.
        if (aspectRatio >= 1.0f)
        {
            int menuBottomHeight = 0;
            if (navigationPanel != null)
                menuBottomHeight = navigationPanel.height;
            if (titleBar != null && titleBar.hasMenu())
            {
                softKeys.setAlignment(1);
                softKeys.setBounds(0, title1H, myWidth, myHeight - title1H);
            }
            else
                if (softKeys != null)
                {
                    if (navigationPanel != null && !navigationPanel.isNotReversed() || PlatformFacade.isFullKeyboard())
                        softKeys.setAlignment(2);
                    else
                        softKeys.setAlignment(0);
                    softKeys.setBounds(0, 0, myWidth, myHeight - menuBottomHeight);
                }
        }
        else
        {
            // Landscape: the soft keys never extend under the right-hand navigation bar, whose
            // width is taken off.
            int menuEndWidth = 0;
            if (navigationPanel != null)
                menuEndWidth = navigationPanel.width;
            if (titleBar != null && titleBar.hasMenu())
            {
                softKeys.setAlignment(1);
                softKeys.setBounds(0, title1H, myWidth - menuEndWidth, myHeight - title1H);
            }
            else if (softKeys != null)
            {
                // Without a title-bar menu the alignment follows the navigation bar's direction.
                // Without a navigation bar, a 90-degree orientation or a full keyboard selects 2,
                // and anything else selects 0.
                if (navigationPanel != null)
                {
                    if (!navigationPanel.isNotReversed())
                        softKeys.setAlignment(1);
                    else
                        softKeys.setAlignment(2);
                }
                else
                    if (PlatformFacade.getOrientationDegrees() == 90)
                        softKeys.setAlignment(2);
                    else
                        if (PlatformFacade.isFullKeyboard())
                            softKeys.setAlignment(2);
                        else
                            softKeys.setAlignment(0);
                softKeys.setBounds(0, 0, myWidth - menuEndWidth, myHeight);
            }
        }
        if (screens != null)
        {
            // on tablets we have a three-column layout.
            if (tabletMode == true)
            {
                // Tablet columns: a divider of 1% of the width on each side of a centre column
                // taking 30% of the rest. For width 1280: divider 12, available 1256, centre 376,
                // sides 440. So left is 0-440, the main menu 452-828 and the right pane 840-1280.
                // paint draws the dividers with the same arithmetic, so both have to change
                // together.
                int divider = myWidth / 100;
                int availableWidth = myWidth - 2 * divider;
                int centerWidth = availableWidth * 3 / 10;
                int sideWidth = (availableWidth - centerWidth) / 2;
                for (int i = 0; i < screens.size(); i++)
                {
                    ContainerPanel s = (ContainerPanel)screens.elementAt(i);
                    // Only the main menu, the two panes and the info and session screens get
                    // bounds here; other screens keep whatever bounds they had.
                    if (s == mainMenu)
                        s.setBounds(sideWidth + divider, titleHeight, centerWidth, myHeight - titleHeight);
                    else
                        if (s == infoScreen || s == sessionScreen)
                            s.setBounds(0, titleHeight, myWidth, myHeight - titleHeight);
                        else
                            if (s == rightScreen)
                                s.setBounds(centerWidth + sideWidth + divider * 2, titleHeight, sideWidth, myHeight - titleHeight);
                            else
                                if (s == leftScreen)
                                    s.setBounds(0, titleHeight, sideWidth, myHeight - titleHeight);
                }
            }
            else
            {
                // Phone layout: every screen gets the same content area below the title, reduced
                // by the navigation bar's width in landscape or by its height otherwise.
                for (int i = 0; i < screens.size(); i++)
                {
                    ContainerPanel s = (ContainerPanel)screens.elementAt(i);
                    // Screens with a page list show it inline only when the screen is not narrow;
                    // on narrow screens refreshTitle puts it into the title bar instead.
                    if (LoadablePanel.class.isAssignableFrom(s.getClass()))
                        ((LoadablePanel)s).setPageListVisible(!isNarrowScreen());
                    if (aspectRatio < 1.0f)
                        s.setBounds(0, titleHeight, myWidth - menuWidth, myHeight - titleHeight);
                    else
                        s.setBounds(0, titleHeight, myWidth, myHeight - titleHeight - menuHeight);
                }
                // Placement of the current screen's page list is decided again, since the narrow
                // test may have changed with the new size.
                refreshTitle(currentScreen);
            }
        }
        // Popup and dialog host always cover the full canvas.
        if (popup != null)
            popup.setBounds(0, 0, myWidth, myHeight);
        if (dialogs != null)
            dialogs.setBounds(0, 0, myWidth, myHeight);
        // Cleared once the layout is done; requestRepaint sets it again before signalling.
        repaintPending2 = false;
    }

    /**
     * @return true if the screen is not wide enough for two-pane mode.
     */
    private boolean isNarrowScreen()
    {
        boolean b = false;
        // Without a title bar nothing counts as narrow. Otherwise a height-over-width ratio below
        // 1.3 is narrow, which covers every landscape size and near-square portrait: 480*600
        // (1.25) is narrow, 480*800 (1.67) is not.
        if (titleBar != null)
        {
            int myWidth = 0;
            int myHeight = 0;
            synchronized (this)
            {
                myWidth = screenWidth;
                myHeight = screenHeight;
            }
            float aspectRatio = (float)myHeight / (float)myWidth;
            if (aspectRatio < 1.3f)
                b = true;
        }
        return b;
    }

    /**
     * numbers of touch events.
     *
     * @return the count according to the app mode.
     */
    private static int getPointerNumber()
    {
        int result = 0;
        // Once defaultIndex is 0 the property is no longer read and 0 is returned. When the
        // property exists and defaultIndex is -1, defaultIndex becomes 1 and the sidebar buttons
        // are refreshed once. When the property is absent, defaultIndex is set to 0.
        if (RemoteMidlet.defaultIndex != 0)
        {
            String value = System.getProperty("com.nokia.pointer.number");
            if (value != null)
            {
                if (RemoteMidlet.defaultIndex == -1)
                {
                    RemoteMidlet.defaultIndex = 1;
                    if (touchPanel != null)
                        if (touchPanel.getSidebar() != null)
                            touchPanel.getSidebar().refreshActionButtons();
                }
                // The property text is parsed into the count carried by each PointerEvent.
                result = Integer.parseInt(value);
            }
            else
                RemoteMidlet.defaultIndex = 0;
        }
        return result;
    }

    /**
     * updates the exit option of the main menu.
     */
    private void refreshMainMenu()
    {
        // Does nothing until initScreens has created both the soft keys and the main menu.
        if (softKeys != null && this.mainMenu != null)
        {
            // The exit entry needs the exit preference, and it stays hidden whatever the
            // preference says when isPlatformTwoFlavorThree() is true.
            boolean logOption = RemoteMidlet.preferences.isEnableExit() && !PlatformFacade.isPlatformTwoFlavorThree();
            if (logOption)
                this.mainMenu.setExitVisible(true);
            else
                this.mainMenu.setExitVisible(false);
            // The soft-key items are replaced only while the main menu is shown; otherwise they
            // are set the next time a switch shows it.
            if (this.currentScreen == mainMenu)
                softKeys.setItems(mainMenu.getMenuItems());
        }
    }

    /**
     * @param co
     *            the pixel size.
     * @return the scaled value.
     */
    public static int scale(int co)
    {
        // The result is truncated: density 1.5 makes scale(45) = 67. Before the constructor sets
        // density it is -1, which gives negative sizes.
        return(int)(MainScreen.density * co);
    }

    /**
     * Makes currentScreen2 visible and updates the panes or the history. A null target does
     * nothing; so does the current screen on a phone, while tablets allow re-selecting it. Slot 1
     * targets the right pane and any other value the left. Any open popup is closed first, and
     * when instance is true the loading indicator is hidden afterwards.
     */
    private synchronized void switchScreen(int slot, HelpSettingsPage currentScreen2, boolean instance)
    {
        if ((currentScreen2 != null) && ((currentScreen2 != this.currentScreen) || tabletMode))
        {
            setPopup(null);
            // Tablet, main menu: any full-width overlay is hidden, reset and dropped, and the
            // three columns are shown again.
            if (tabletMode)
                if (currentScreen2 == mainMenu)
                {
                    if (overlayScreen != null)
                    {
                        overlayScreen.setVisible(false);
                        overlayScreen.propagateReset();
                        overlayScreen = null;
                    }
                    if (this.currentScreen != null)
                        this.currentScreen.setVisible(true);
                    if (leftScreen != null)
                        leftScreen.setVisible(true);
                    if (rightScreen != null)
                        rightScreen.setVisible(true);
                    mainMenu.setVisible(true);
                    softKeys.setItems(this.mainMenu.getMenuItems());
                    this.currentScreen = mainMenu;
                }
                else
                    if (currentScreen2 != infoScreen && currentScreen2 != sessionScreen)
                    {
                        if (overlayScreen != null)
                        {
                            overlayScreen.setVisible(false);
                            overlayScreen.propagateReset();
                            overlayScreen = null;
                        }
                        if (this.currentScreen != null)
                            this.currentScreen.setVisible(true);
                        if (slot == 1)
                        {
                            if (rightScreen != null)
                            {
                                rightScreen.setVisible(false);
                                rightScreen.propagateReset();
                            }
                            if (leftScreen != null)
                                leftScreen.setVisible(true);
                            currentScreen2.setVisible(true);
                            rightScreen = currentScreen2;
                            if (rightScreen == leftScreen)
                                leftScreen = null;
                        }
                        else
                        {
                            if (leftScreen != null)
                            {
                                leftScreen.setVisible(false);
                                leftScreen.propagateReset();
                            }
                            if (rightScreen != null)
                                rightScreen.setVisible(true);
                            currentScreen2.setVisible(true);
                            leftScreen = currentScreen2;
                            if (leftScreen == rightScreen)
                                rightScreen = null;
                        }
                        // Pane bounds depend on which screens fill them, so the layout is redone
                        // at once on this thread.
                        relayout();
                    }
                    else
                    {
                        if (this.currentScreen != null)
                            this.currentScreen.setVisible(false);
                        if (leftScreen != null)
                            leftScreen.setVisible(false);
                        if (rightScreen != null)
                            rightScreen.setVisible(false);
                        if (overlayScreen != null)
                            overlayScreen.setVisible(false);
                        currentScreen2.setVisible(true);
                        overlayScreen = currentScreen2;
                    }
            else
            {
                // Phone mode: the old screen is hidden and reset, and the title, page-list
                // placement and soft-key items follow the new one.
                if (this.currentScreen != null)
                {
                    this.currentScreen.setVisible(false);
                    this.currentScreen.propagateReset();
                }
                currentScreen2.setVisible(true);
                refreshTitle(currentScreen2);
                titleBar.setTitle((currentScreen2).getTitle());
                softKeys.setItems((currentScreen2).getMenuItems());
                // Back history: the first switch seeds backScreen with the system panel. Later,
                // leaving a tab screen that is neither the main menu nor the current back screen
                // pushes it, keeping one older entry in previousBackScreen.
                if (this.currentScreen == null)
                {
                    previousBackScreen = backScreen;
                    backScreen = syncScreen;
                }
                else
                    if (this.currentScreen != mainMenu && this.currentScreen != backScreen)
                        if (BaseTab.class.isAssignableFrom(this.currentScreen.getClass()))
                        {
                            previousBackScreen = backScreen;
                            backScreen = (BaseTab)this.currentScreen;
                        }
                // goToLastScreen returns to lastScreen; tablet switches never update it.
                lastScreen = this.currentScreen;
                this.currentScreen = currentScreen2;
            }
            if (instance)
                RemoteMidlet.hideLoading();
        }
    }

    /**
     * One-colour fill from the origin; a null colour paints nothing.
     */
    public static void drawSolidColour(Graphics g, Colour color, int width, int height)
    {
        fillGradient(g, color, color, 0, 0, width, height);
    }

    /**
     * Like drawSolidColour, but positioned at (x, y).
     */
    public static void fillRegion(Graphics g, Colour baseColor, int x, int y, int width, int height)
    {
        fillGradient(g, baseColor, baseColor, x, y, width, height);
    }

    /**
     * fills a rectangle with a vertical gradient from one colour to the other.
     */
    private static void fillGradient(Graphics g, Colour paintColor, Colour baseColor2, int x, int y,
            int width, int height)
    {
        // A null start colour paints nothing and leaves the Graphics colour untouched.
        if (paintColor != null)
        {
            // The caller's colour is restored at the end, so painting after this call keeps its
            // own colour.
            int orig = g.getColor();
            if (!paintColor.equals(baseColor2))
            {
                // one colour step per pixel row.
                float red = paintColor.red;
                float green = paintColor.green;
                float blue = paintColor.blue;
                float deltaRed = baseColor2.red - red;
                float deltaGreen = baseColor2.green - green;
                float deltaBlue = baseColor2.blue - blue;
                // Steps are spread over height - 1 rows so the last row lands exactly on the end
                // colour: going from red 0 to 255 over 256 rows adds 1 per row. With height 1 only
                // the start colour is drawn.
                float deltaY = height - 1;
                float stepRed = deltaRed / deltaY;
                float stepGreen = deltaGreen / deltaY;
                float stepBlue = deltaBlue / deltaY;
                for (int count = y + 0; count < y + 0 + height; ++count)
                {
                    // Components are accumulated as floats and rounded per row, so rounding does
                    // not build up across rows.
                    g.setColor(MathUtils.round(red), MathUtils.round(green), MathUtils.round(blue));
                    g.fillRect(x, count, width, 1);
                    red += stepRed;
                    green += stepGreen;
                    blue += stepBlue;
                }
            }
            else
            {
                // Equal colours take a single fillRect instead of the row loop.
                g.setColor(paintColor.red, paintColor.green, paintColor.blue);
                g.fillRect(x, y + 0, width, height);
            }
            // restore the color
            g.setColor(orig);
        }
    }

    /**
     * refreshes the title when switching to a screen.
     */
    private void refreshTitle(HelpSettingsPage s)
    {
        // Moves a loadable screen's page list into the title bar when the screen is narrow; every
        // other case clears the title bar's extra view. relayout shows the inline list exactly
        // when this one does not.
        if (LoadablePanel.class.isAssignableFrom(s.getClass()))
        {
            LoadablePanel lp = (LoadablePanel)s;
            if (isNarrowScreen())
                titleBar.setExtraView(lp.pageList);
            else
                titleBar.setExtraView(null);
        }
        else
            titleBar.setExtraView(null);
    }

    /**
     * opens the wake dialog with the given connections.
     */
    public static void openConnections(Vector list)
    {
        // Needs wakeDialog and dialogs from initScreens. Entries are added after clearItems,
        // and an end message is queued before the dialog opens.
        wakeDialog.listPanel.listPanel.clearItems();
        // One ItemWidget per entry in list order; each element is cast to ConnectionEntry.
        for (int i = 0; i < list.size(); i++)
        {
            ItemWidget rbt = new ItemWidget((ConnectionEntry)list.elementAt(i),
                    wakeDialog.listPanel.listPanel, fontNormal);
            wakeDialog.listPanel.listPanel.addItem(rbt);
        }
        wakeDialog.listPanel.handleEvent(new Message(Message.TYPE_END));
        dialogs.openDialog(wakeDialog);
    }

    /**
     * Sets flag 16 on the desktop's taskbar, and also on its sidebar if there is one. Only when
     * both exist is the desktop view's value copied from the system panel's view, which needs
     * syncScreen to be created.
     */
    public static void setHeaderVisible(boolean b)
    {
        if (touchPanel != null)
        {
            if (touchPanel.getTaskbar() != null)
            {
                touchPanel.getTaskbar().setFlag(16, b);
                if (touchPanel.getSidebar() != null)
                {
                    touchPanel.getSidebar().setFlag(16, b);
                    touchPanel.getView().setValue(String.valueOf(syncScreen.getView().getValue()));
                }
            }
        }
    }

    /**
     * @param co
     *            the size.
     * @return the size scaled by the font scale factor.
     */
    public static int scaleDisplay(int co)
    {
        // Rounded by MathUtils.round, unlike scale, which truncates: with sizeFactor 2,
        // scaleDisplay(27) is 54.
        return MathUtils.round(sizeFactor * co);
    }

    /**
     * @return a new dialog panel for the modal dialogs.
     */
    public static DialogPanel newDialog()
    {
        // Null until initScreens has created the dialog host.
        return dialogs != null ? dialogs.createDialog() : null;
    }

    /**
     * Opens a message box and calls propagateReset on the screen that was current when the call
     * began. Without a dialog host no box is shown; the application instead receives the action
     * title + ".Dialog.Ok", e.g. "Error.Dialog.Ok" for title "Error".
     */
    private void showDialog(int type, String title, String content)
    {
        if (dialogs != null)
        {
            ContainerPanel c = currentScreen;
            dialogs.openMessage(type, title, content);
            if (c != null)
                c.propagateReset();
        }
        else
            application.handleAction(title + ".Dialog.Ok");
    }

    /**
     * Choice-box counterpart of showDialog with the same reset and fallback; listener and userData
     * are passed through to the dialog host.
     */
    private void showChoiceDialog(int type, String title, String content, String[] labels, ValueFilter listener,
            Object userData)
    {
        if (dialogs != null)
        {
            ContainerPanel c = currentScreen;
            dialogs.openChoiceBox(type, title, content, labels, listener, userData);
            if (c != null)
                c.propagateReset();
        }
        else
            application.handleAction(title + ".Dialog.Ok");
    }

    /**
     * @param str
     *            the dialog name.
     */
    public static void dismissDialog(String str)
    {
        // Needs the dialog host created by initScreens.
        dialogs.closeDialogNamed(str);
    }

    /**
     * Lists every other configured connection in the switch dialog. With none, a choice box with
     * one informational line is shown through the main screen instead, and the cleared dialog is
     * not opened.
     */
    public static void openSwitchDialog()
    {
        switchDialog.listPanel.listPanel.clearItems();
        Vector list = RemoteMidlet.preferences.getOtherConnections();
        if (list.isEmpty())
            RemoteMidlet.mainScreen.showOptions(2, "NoSwitch", "Switch Connection",
                    new String[]{"No connection available to switch to."}, null);
        else
        {
            for (int i = 0; i < list.size(); i++)
            {
                ItemWidget rbt = new ItemWidget((ConnectionEntry)list.elementAt(i),
                        switchDialog.listPanel.listPanel, fontNormal);
                switchDialog.listPanel.listPanel.addItem(rbt);
            }
            // The end message follows the last added item, in the same order openConnections uses.
            switchDialog.listPanel.handleEvent(new Message(Message.TYPE_END));
            dialogs.openDialog(switchDialog);
        }
    }

    /**
     * loads the fonts scaled by the font scale factor.
     */
    public static void loadFonts()
    {
        // Each size is a base pixel size times sizeFactor, so this needs the constructor to have
        // set sizeFactor. With sizeFactor 2: tiny 42, normal 54, title 80.
        fontTiny = TextRenderer.getFont(scaleDisplay(21), 0);
        fontSmall = TextRenderer.getFont(scaleDisplay(24), 0);
        fontNormal = TextRenderer.getFont(scaleDisplay(27), 0);
        fontNormalBold = TextRenderer.getFont(scaleDisplay(27), 1);
        fontMedium = TextRenderer.getFont(scaleDisplay(30), 0);
        fontMediumBold = TextRenderer.getFont(scaleDisplay(30), 1);
        fontLarge = TextRenderer.getFont(scaleDisplay(33), 0);
        fontLargeBold = TextRenderer.getFont(scaleDisplay(33), 1);
        fontTitle = TextRenderer.getFont(scaleDisplay(40), 0);
        // Subtitle and heading are pointed at the new bold faces, since the ones they aliased were
        // just replaced.
        fontSubtitle = fontMediumBold;
        fontHeading = fontLargeBold;
    }

    /**
     * takes the physical short side from the full screen size when the constructor could not
     * read it.
     */
    public static void detectShortSide()
    {
        // Uses the whole-screen size from MIDletManager only when the constructor left the default
        // -1.
        if (shortSide < 0)
            shortSide = Math.min(MIDletManager.screenWidth, MIDletManager.screenHeight);
    }

    /**
     * takes the physical long side from the full screen size when the constructor could not read
     * it.
     */
    public static void detectLongSide()
    {
        if (longSide < 0)
            longSide = Math.max(MIDletManager.screenWidth, MIDletManager.screenHeight);
    }

    /**
     * @return the screen of the given class, or null.
     */
    public final synchronized HelpSettingsPage findScreen(Class class1)
    {
        // Matches the exact class only, so a subclass of class1 is not found, and the first match
        // in screens order wins. Classes that are not HelpSettingsPage types give null without
        // searching.
        if (HelpSettingsPage.class.isAssignableFrom(class1))
        {
            for (int i = 0; i < screens.size(); i++)
            {
                Object panel = screens.elementAt(i);
                log.isDebugEnabled();
                if (panel.getClass().equals(class1))
                {
                    return(HelpSettingsPage)panel;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * creates all screens and dialogs.
     */
    public final void initScreens()
    {
        // Runs once after the constructor. It relies on the measured sides and density, and
        // creates the dialogs, bars, screens, soft keys and event thread that most other methods
        // use.
        log.info("Graphics ARE double buffered");
        // The status bar preference decides full-screen mode, so the size read next can be smaller
        // than the constructor's.
        setFullScreenMode(!RemoteMidlet.preferences.isShowStatusBar());
        log.info("raw display (portrait): " + shortSide + " * " + longSide);
        int myWidth;
        int myHeight;
        synchronized (this)
        {
            myWidth = getWidth();
            this.screenWidth = myWidth;
            myHeight = getHeight();
            this.screenHeight = myHeight;
        }
        log.info("current display: " + myWidth + " * " + myHeight);
        log.info("Screen density: " + DisplayFacade.getDensity() + "\"");
        log.info("Screen size: " + DisplayFacade.getDiagonalInches() + "\"");
        log.info("Screen area: " + DisplayFacade.getDisplayArea() + " in\u00b2");
        switchingLabel = new LocalizedText("switching...");
        // The dialog host covers the whole current canvas; relayout keeps it that size.
        dialogs = new DialogHost(myWidth, myHeight, application);
        // This local hides the static appTitle set in the constructor. The shown title is built
        // here, with beta and tablet markers appended.
        String appTitle = "TouchRemote";
        if (RemoteMidlet.appVersion.isBeta())
            appTitle = appTitle + " BETA";
        if (tabletMode)
            appTitle += " [Tablet Mode]";
        titleBar = new ToolBar(new LocalizedText(appTitle), application);
        // A visible title-bar menu is used only where a menu key is needed and isPlatformVariant()
        // is false.
        if (PlatformFacade.needsMenuKey() && !PlatformFacade.isPlatformVariant())
            titleBar.setMenuVisible();
        titleBar.setVisible(true);
        if (!PlatformFacade.needsMenuKey())
        {
            // The navigation bar is mirrored on platform type 4, and on type 3 unless the vendor
            // code is 3.
            boolean mirror = PlatformFacade.getPlatformType() == 3 && PlatformFacade.getVendorCode() != 3;
            mirror = mirror || PlatformFacade.getPlatformType() == 4;
            navigationPanel = new MenuBar(application, mirror);
            navigationPanel.setVisible(true);
        }
        // Order matters: paint draws the screens in this order, and hitTest picks the first
        // visible one containing the point.
        screens = new Vector(13);
        screens.addElement(mainMenu = new ConnectingScreen(application, new LocalizedText(appTitle)));
        screens.addElement(infoScreen = new InfoScreen(application));
        screens.addElement(sessionScreen = new SettingsScreen(application));
        screens.addElement(syncScreen = new SystemPanel(application));
        screens.addElement(touchPanel = new Desktop(application));
        screens.addElement(new WinampPanel(application));
        screens.addElement(new ZoomPlayerPanel(application));
        screens.addElement(new HomeCinemaPage(application));
        screens.addElement(new VlcPanel(application));
        screens.addElement(new PowerPointPanel(application));
        screens.addElement(new MediaCenterScreen(application));
        screens.addElement(new MediaPlayerPage(application));
        screens.addElement(new ITunesSource(application));
        screens.addElement(new SpotifyPanel(application));
        screens.addElement(new NextPvrTab(application));
        screens.addElement(new YouTubePanel(application));
        screens.addElement(new GoogleMusicMenu(application));
        // Created after the screens and before refreshMainMenu, which does nothing while softKeys
        // is null.
        softKeys = new PlaylistPanel(application);
        refreshMainMenu();
        // Both dialogs get this screen through setLabel. They are filled later by openConnections
        // and openSwitchDialog, and onCommand closes them on their Cancel commands.
        wakeDialog = new CancelDialog("Wake PC", "WakeDialog", WakeOnLan.instance, application);
        wakeDialog.setLabel(this);
        switchDialog = new CancelDialog("Switch Connection", "SwitchConnection", RemoteMidlet.preferences, application);
        switchDialog.setLabel(this);
        // Pointer events are queued from here on; before this the pointer callbacks discard them.
        eventDispatcher = new PointerEventThread(this);
        eventDispatcher.start();
        inputHandler = new GestureDispatcher();
        // Starts on the main menu; on tablets the system panel then fills the left pane (slot 0)
        // and the desktop the right one (slot 1).
        showScreen(0, ConnectingScreen.class, false);
        if (tabletMode)
        {
            showScreen(0, SystemPanel.class, false);
            showScreen(1, Desktop.class, false);
        }
        // The layout is done on this thread before the splash is dropped, so the first regular
        // paint already has bounds.
        relayout();
        // With splash null, paint switches to the regular screens and sizeChanged stops relaying
        // out directly.
        splash.setVisible(false);
        splash = null;
        RemoteMidlet.hideLoading();
    }

    /**
     * called when the size of the screen changes.
     *
     * @param wi
     *            the width.
     * @param he
     *            the height.
     */
    @Override
    public final void sizeChanged(int wi, int he)
    {
        // Sizes under 240 in either direction are ignored entirely, without updating the stored
        // size.
        if (wi < 240 || he < 240)
            return;
        try
        {
            int oldW;
            int oldH;
            synchronized (this)
            {
                oldW = screenWidth;
                oldH = screenHeight;
            }
            // Only a real change is passed on: the superclass is notified and the new size is
            // stored under the lock.
            if (wi != oldW || he != oldH)
            {
                super.sizeChanged(wi, he);
                int newSizeWidth;
                int newSizeHeight;
                synchronized (this)
                {
                    newSizeWidth = getWidth();
                    screenWidth = newSizeWidth;
                    newSizeHeight = getHeight();
                    screenHeight = newSizeHeight;
                }
                // During the splash the layout is redone on this thread. Afterwards it is left to
                // the refresh thread, and only when the new size equals the stored sides in either
                // orientation, or on platform type 3. With sides 480 and 800, 800*480 triggers a
                // relayout but an intermediate 480*760 does not.
                if (splash != null)
                {
                    relayout();
                }
                else
                    if (newSizeWidth == shortSide && newSizeHeight == longSide
                            || newSizeWidth == longSide && newSizeHeight == shortSide
                            || PlatformFacade.getPlatformType() == 3)
                        repaintThread.signal();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("sizeChanged(): exception: ", e);
        }
    }

    /**
     * @param class1
     *            the class of the screen to show.
     */
    public final synchronized void showScreen(int slot, Class class1, boolean history)
    {
        // Classes with no registered screen are ignored. history reaches switchScreen as its
        // instance flag, which hides the loading indicator after a switch.
        HelpSettingsPage s = findScreen(class1);
        if (s != null)
            switchScreen(slot, s, history);
    }

    /**
     * @param gesture
     *            the code of the screen.
     */
    public final synchronized void showScreenByCode(int slot, String gesture)
    {
        // Maps a two-letter screen code, or "menu", to a screen class; null and unknown codes do
        // nothing.
        if (gesture != null)
        {
            Class class1 = null;
            if (gesture.equals("WP"))
                class1 = WinampPanel.class;
            else
                if (gesture.equals("ZP"))
                    class1 = ZoomPlayerPanel.class;
                else
                    if (gesture.equals("HC"))
                        class1 = HomeCinemaPage.class;
                    else
                        if (gesture.equals("MC"))
                            class1 = MediaCenterScreen.class;
                        else
                            if (gesture.equals("MP"))
                                class1 = MediaPlayerPage.class;
                            else
                                if (gesture.equals("PP"))
                                    class1 = PowerPointPanel.class;
                                else
                                    if (gesture.equals("SY"))
                                        class1 = SystemPanel.class;
                                    else
                                        if (gesture.equals("DT"))
                                            class1 = Desktop.class;
                                        else
                                            if (gesture.equals("VP"))
                                                class1 = VlcPanel.class;
                                            else
                                                if (gesture.equals("IT"))
                                                    class1 = ITunesSource.class;
                                                else
                                                    if (gesture.equals("menu"))
                                                        class1 = ConnectingScreen.class;
                                                    else
                                                        if (gesture.equals("SE"))
                                                            class1 = SettingsScreen.class;
                                                        else
                                                            if (gesture.equals("SP"))
                                                                class1 = SpotifyPanel.class;
                                                            else
                                                                if (gesture.equals("NP"))
                                                                    class1 = NextPvrTab.class;
                                                                else
                                                                    if (gesture.equals("YT"))
                                                                        class1 = YouTubePanel.class;
                                                                    else
                                                                        if (gesture.equals("GM"))
                                                                            class1 = GoogleMusicMenu.class;
            // Code-driven switches pass true, so a switch that takes place also hides the loading
            // indicator.
            if (class1 != null)
                showScreen(slot, class1, true);
        }
    }

    public final void showMessage(int style, String text, String title)
    {
        // text is passed as showDialog's title parameter and title as its content, so the no-host
        // fallback action is built from text.
        showDialog(style, text, title);
    }

    public final void showOptions(int style, String text, String title, String[] labels,
            ValueFilter listener)
    {
        // Choice box without user data.
        showChoiceDialog(style, text, title, labels, listener, null);
    }

    public final void showOptionsWith(int style, String text, String title, String[] labels,
            ValueFilter listener, Object userData)
    {
        showChoiceDialog(style, text, title, labels, listener, userData);
    }

    /**
     * paints the whole screen.
     */
    @Override
    public final void paint(Graphics gResulting)
    {
        // Paint priority: the splash alone while it exists, then the switching screen, then the
        // overlays, then a popup with the dialogs over it, and only otherwise the regular screens.
        // Each earlier case replaces everything after it.
        try
        {
            if (this.splash != null)
            {
                this.splash.paint(gResulting);
            }
            else
                if (switchingScreen)
                {
                    // The switching screen fills the canvas with the dark bevel colour and centres
                    // the localized label, or the plain text when the label has not been created
                    // yet.
                    int myWidth;
                    int myHeight;
                    synchronized (this)
                    {
                        myWidth = screenWidth;
                        myHeight = screenHeight;
                    }
                    gResulting.setColor(Theme.bevelDark.getRgb());
                    gResulting.fillRect(0, 0, myWidth, myHeight);
                    gResulting.setFont(fontSmall);
                    gResulting.setColor(Theme.selected.getRgb());
                    if (switchingLabel != null)
                        gResulting.drawString(switchingLabel.toString(), myWidth / 2, myHeight / 2, 65);
                    else
                        gResulting.drawString("switching...", myWidth / 2, myHeight / 2, 65);
                }
                else
                    if (overlays != null)
                    {
                        // Overlays are painted in array order, so later ones cover earlier ones.
                        for (int index = 0; index < overlays.length; index++)
                            (overlays[index]).paint(gResulting);
                    }
                    else
                        if (popup != null)
                        {
                            popup.paint(gResulting);
                            // only draw the dialogs on top of the popup
                            if (dialogs != null)
                                dialogs.paint(gResulting);
                        }
                        else
                        {
                            // Tablet frame: the two divider strips and any empty side pane are
                            // filled with the light bevel colour, using the same column arithmetic
                            // as relayout.
                            if (tabletMode)
                            {
                                int myWidth;
                                int myHeight;
                                synchronized (this)
                                {
                                    myWidth = screenWidth;
                                    myHeight = screenHeight;
                                }
                                // Empty side panes are filled only below the title bar, while the
                                // divider strips run the full height.
                                int off = titleBar.getHeight();
                                int divider = myWidth / 100;
                                int availableWidth = myWidth - 2 * divider;
                                int centerWidth = availableWidth * 3 / 10;
                                int sideWidth = (availableWidth - centerWidth) / 2;
                                gResulting.setColor(Theme.bevelLight.getRgb());
                                gResulting.fillRect(sideWidth, 0, divider, myHeight);
                                gResulting.fillRect(centerWidth + sideWidth + divider, 0, divider, myHeight);
                                if (leftScreen == null)
                                    gResulting.fillRect(0, off, sideWidth, myHeight - off);
                                if (rightScreen == null)
                                    gResulting.fillRect(divider * 2 + (centerWidth + sideWidth), off, sideWidth, myHeight
                                            - off);
                            }
                            titleBar.paint(gResulting);
                            if (navigationPanel != null)
                                navigationPanel.paint(gResulting);
                            // While a dialog is visible the screens themselves are not painted;
                            // only the soft keys and the dialogs are drawn.
                            if (dialogs != null && dialogs.isVisible())
                            {
                                softKeys.paint(gResulting);
                                dialogs.paint(gResulting);
                            }
                            else
                            {
                                // Each screen in the vector is asked to paint, in order, and the
                                // soft keys are drawn on top.
                                for (int index = 0; index < MainScreen.this.screens.size(); index++)
                                {
                                    ContainerPanel me = (ContainerPanel)screens.elementAt(index);
                                    me.paint(gResulting);
                                }
                                softKeys.paint(gResulting);
                            }
                        }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("paint(): exception: ", e);
            gResulting.setColor(16711680);
            gResulting.setFont(fontSmall);
            gResulting.drawString("ERROR", 0, 0, 0);
        }
    }

    /**
     * @param dialog
     *            the dialog to open.
     */
    public final void showDialogBox(DialogPanel dialog)
    {
        // Same reset-and-fallback pattern as showDialog; the fallback action uses the dialog's own
        // title.
        if (dialogs != null)
        {
            ContainerPanel c = currentScreen;
            dialogs.openDialog(dialog);
            if (c != null)
                c.propagateReset();
        }
        else
            application.handleAction(dialog.getTitle() + ".Dialog.Ok");
    }

    /**
     * @param newPopup
     *            the popup to set
     */
    public final void setPopup(MenuPanel newPopup)
    {
        // Setting the popup that is already set does nothing, and passing null just closes the
        // current one. The old popup stops auto-refreshing, and its owner is laid out again once
        // the field no longer points to it. The new popup covers the full canvas, and the display
        // is refreshed either way.
        if (newPopup != this.popup)
        {
            MenuPanel dummy = this.popup;
            this.popup = null;
            if (dummy != null)
            {
                dummy.setAutoRefresh(false);
                dummy.getOwner().layout();
            }
            this.popup = newPopup;
            if (this.popup != null)
            {
                this.popup.setAutoRefresh(true);
                this.popup.setBounds(0, 0, screenWidth, screenHeight);
            }
            RemoteMidlet.refreshDisplay();
        }
    }

    public final void showInfo(String text, String title)
    {
        showDialog(2, text, title);
    }

    public final void showDialogWithCallback(String text, String title, ScrollSource items,
            ValueFilter listener, Object userData)
    {
        // Unlike most of the dialog helpers there is no fallback: without a dialog host nothing
        // happens.
        if (dialogs != null)
        {
            ContainerPanel c = currentScreen;
            dialogs.openCustomBox(text, title, items, listener, userData);
            if (c != null)
                c.propagateReset();
        }
    }

    /**
     * @param options
     *            the options to show.
     */
    public final void showList(String text, String[] options)
    {
        // Style 1 choice box with text as its title, no content and no listener.
        showOptions(1, text, null, options, null);
    }

    /**
     * collects the components under the given point.
     */
    public final void hitTest(Vector v, int x, int y)
    {
        // Finds one top component for (x, y) in a fixed priority. First comes a visible dialog
        // host containing the point, then any popup regardless of the point. Next come the soft
        // keys, title bar and navigation bar, and last the first visible screen in screens order.
        // That component and the targets it collects are appended to v; with no match v is left
        // unchanged.
        ContainerPanel p = null;
        if (dialogs != null && dialogs.containsPoint(x, y) && dialogs.isVisible())
            p = dialogs;
        else
            if (this.popup != null)
                p = popup;
            else
                if (softKeys != null && softKeys.containsPoint(x, y) && softKeys.isVisible())
                    p = softKeys;
                else
                    if (titleBar != null && titleBar.containsPoint(x, y) && titleBar.isVisible())
                        p = titleBar;
                    else
                        if (navigationPanel != null
                                && navigationPanel.containsPoint(x, y)
                                && navigationPanel.isVisible())
                            p = navigationPanel;
                        else
                            for (int index = 0; index < MainScreen.this.screens.size(); index++)
                            {
                                ContainerPanel me = (ContainerPanel)screens.elementAt(index);
                                if (me.containsPoint(x, y) && me.isVisible())
                                {
                                    p = me;
                                    break;
                                }
                            }
        if (p != null)
        {
            v.addElement(p);
            p.collectTargets(v, x, y);
        }
    }

    @Override
    public final boolean handleEvent(String source, Object eventObject)
    {
        // Claims every event as handled without acting on it.
        return true;
    }

    @Override
    public final boolean onCommand(String commandID)
    {
        // While the soft-key menu is open, any command closes it first, and only help and info do
        // more. Otherwise commands are tested in order: back, menu, the two dialog Cancel
        // commands, and OpenTimer. Back, help, info and menu are compared ignoring case; the
        // others must match exactly.
        boolean defaultAction = false;
        log.info("notifyButtonPressed ('" + commandID + "')");
        if (softKeys.isVisible())
        {
            softKeys.setVisible(false);
            softKeys.propagateReset();
            if (commandID.equalsIgnoreCase("help"))
            {
                // The current screen opens its own help.
                this.currentScreen.openHelp();
            }
            else
                if (commandID.equalsIgnoreCase("info"))
                {
                    // Info content is cleared before the switch, which also hides the loading
                    // indicator.
                    this.infoScreen.clearContent();
                    switchScreen(0, infoScreen, true);
                }
        }
        else
            if (commandID.equalsIgnoreCase("back"))
            {
                // Back goes through the same path as the hardware back key.
                this.handleKeyDown(ContentView.KEY_BACK);
            }
            else
                if (commandID.equalsIgnoreCase("menu"))
                {
                    softKeys.setVisible(true);
                    // Opening the soft-key menu also hides the on-screen keyboard.
                    PlatformFacade.hideKeyboard();
                }
                else
                    if (commandID.equalsIgnoreCase("back"))
                    {
                        this.application.handleAction("Menu.Back");
                    }
                    else
                        if (commandID.equals("WakeDialog.Cancel"))
                        {
                            // Cancel on the wake or switch dialog closes just that dialog and
                            // returns false.
                            dialogs.closeDialog(wakeDialog);
                            return defaultAction;
                        }
                        else
                            if (commandID.equals("SwitchConnection.Cancel"))
                            {
                                dialogs.closeDialog(switchDialog);
                                return defaultAction;
                            }
                            else
                                if (commandID.equals("OpenTimer"))
                                {
                                    MainScreen.syncScreen.setTab("Timer");
                                    // Slot 1 puts the system panel's Timer tab in the right pane
                                    // on tablets; on phones the slot has no effect.
                                    switchScreen(1, syncScreen, true);
                                }
                                else
                                    if (dialogs.hasDialogs())
                                    {
                                        // Other commands while dialogs are open return at once,
                                        // leaving the loading indicator as it is.
                                        return true;
                                    }
        // Every other path hides the loading indicator and reports the command as handled.
        RemoteMidlet.hideLoading();
        return true;
    }

    @Override
    public final void pointerPressed(int x, int y)
    {
        if (eventDispatcher != null)
        {
            // Press, drag and release are queued rather than handled here, so the event thread
            // processes them in arrival order; each carries the count from getPointerNumber.
            eventDispatcher.enqueue(new PointerEvent(x, y, PointerEvent.PRESS, getPointerNumber()));
        }
    }

    public final void showDialogText(String html, String text)
    {
        // Opens an HTML box from the dialog name and the resource path, as the HardwareKeyboard
        // call in handleKeyDown passes them; without a host the fallback action is built from the
        // first argument.
        if (dialogs != null)
        {
            ContainerPanel c = currentScreen;
            dialogs.openHtmlBox(html, text);
            if (c != null)
                c.propagateReset();
        }
        else
            application.handleAction(html + ".Dialog.Ok");
    }

    public final void showDialogList(String text, String[] items)
    {
        // text becomes the title, and the items the labels of a style 2 choice box without
        // content.
        showChoiceDialog(2, text, null, items, null, null);
    }

    /**
     * called when a key is pressed; logs the modifier state.
     */
    @Override
    public final void keyPressed(int c)
    {
        // Builds a readable list of held modifiers from the key modifier system property, for the
        // log line only. A missing or non-numeric property makes parseInt throw and leaves the
        // list empty. Each test needs all bits of its mask, e.g. 0x500 for LSHIFT.
        String m = "";
        try
        {
            int mod = Integer.parseInt(System.getProperty("com.nokia.key.modifier"));
            m += (mod & 0xA0) == 0xA0 ? "LCTRL " : "";
            m += (mod & 0xC0) == 0xC0 ? "RCTRL " : "";
            m += (mod & 0x500) == 0x500 ? "LSHIFT " : "";
            m += (mod & 0x600) == 0x600 ? "RSHIFT " : "";
            m += (mod & 0x3000) == 0x3000 ? "FN " : "";
            m += (mod & 0x2800) == 0x2800 ? "CHR " : "";
            m += (mod & 0x010000) == 0x010000 ? "ALT " : "";
        }
        catch (NumberFormatException e)
        {
            // no modifier information available
        }
        log.info("keyPressed(" + c + "): '" + (char)c + "', modifier: " + m);
        lastKeyCode = c;
        // All real handling happens in handleKeyDown.
        handleKeyDown(c);
    }

    @Override
    public final void pointerReleased(int x, int y)
    {
        if (eventDispatcher != null)
        {
            eventDispatcher.enqueue(new PointerEvent(x, y, PointerEvent.RELEASE, getPointerNumber()));
        }
    }

    /**
     * @param msg
     *            the notice to show.
     */
    public final void showNotice(String msg)
    {
        // Shows msg as help text in the current language; without a dialog host nothing happens.
        if (dialogs != null)
        {
            ContainerPanel c = currentScreen;
            dialogs.openHelp(msg, Localizer.getCurrentLanguage());
            if (c != null)
                c.propagateReset();
        }
    }

    /**
     * @return an image of the current screen content.
     */
    public final Image createGraphics()
    {
        // Paints the current state into a new off-screen image of the stored canvas size, going
        // through the same priorities as on screen.
        int myWidth;
        int myHeight;
        synchronized (this)
        {
            myWidth = screenWidth;
            myHeight = screenHeight;
        }
        Image img = Image.createImage(myWidth, myHeight);
        paint(img.getGraphics());
        return img;
    }

    /**
     * handles a key; keys not used locally are sent to the PC.
     */
    public final void handleKeyDown(int c)
    {
        // rawKey keeps the modifier bits for the shift tests below; it stays 0 when the property
        // cannot be read.
        int rawKey = 0;
        log.info("keyDown(" + c + ")");
        // Back closes the top dialog first, then the soft-key menu, then a tablet overlay, which
        // falls back to the main menu unless the overlay handles the key. After that the current
        // screen may handle it, and otherwise the application receives Menu.Back. Key code -102 is
        // handled as the Menu command.
        if (c == ContentView.KEY_BACK)
            try
            {
                if (dialogs.hasDialogs())
                    dialogs.closeTopDialog();
                else
                    if (softKeys.isVisible())
                    {
                        softKeys.setVisible(false);
                        softKeys.propagateReset();
                        RemoteMidlet.hideLoading();
                    }
                    else
                        if (this.overlayScreen != null)
                        {
                            if (!overlayScreen.handlesKey(c))
                                switchScreen(0, this.mainMenu, true);
                        }
                        else
                            if (this.currentScreen != null)
                            {
                                if (currentScreen.handlesKey(c))
                                    return;
                                this.application.handleAction("Menu.Back");
                            }
                            else
                                this.application.handleAction("Menu.Back");
            }
            catch (Exception e)
            {
                // A failure while handling back is logged and quits the application.
                log.error("keyDown(" + c + ")", e);
                application.quit();
            }
        else
            if (c == -102)
                onCommand("Menu");
            else
            {
                // With vendor code 1, the keyboard type is read until the property is found. A
                // LimitedKeyboard4x10 then gets the localized help page once, because keyboardType
                // is no longer null afterwards.
                if (PlatformFacade.getVendorCode() == 1 && keyboardType == null)
                {
                    keyboardType = System.getProperty("com.nokia.keyboard.type");
                    if (keyboardType != null)
                    {
                        // the limited keyboard needs explanation
                        if (keyboardType.equals("LimitedKeyboard4x10"))
                        {
                            // The help page path is built from the language preference.
                            String lang = RemoteMidlet.preferences.getLanguage();
                            String file = "resource://lang/" + lang + "/hardware_keyboard_nokia.html";
                            RemoteMidlet.mainScreen.showDialogText("HardwareKeyboard", file);
                        }
                    }
                }
                String modifierText = "";
                try
                {
                    // Modifiers become a prefix: ALT+ for 0x010000, then a single CTRL+ for either
                    // 0xA0 or 0xC0. Any failure leaves rawKey 0 and no prefix.
                    int mod = Integer.parseInt(System.getProperty("com.nokia.key.modifier"));
                    rawKey = mod;
                    if ((mod & 0x010000) == 0x010000)
                        modifierText += "ALT+";
                    if ((mod & 0xA0) == 0xA0)
                        modifierText += "CTRL+";
                    else
                        if ((mod & 0xC0) == 0xC0)
                            modifierText += "CTRL+";
                }
                catch (Exception e)
                {
                    // ignore
                }
                // Positive codes up to 10 are named control keys (10 RET, 8 <-, 9 TAB), preceded
                // by SHIFT+ when a shift mask is set. Larger positive codes are sent as the
                // character itself without a shift prefix, so 'a' (97) with ALT held gives ALT+a.
                if (c > 0)
                {
                    if (c <= 10)
                    {
                        if ((rawKey & 0x500) == 0x500)
                            modifierText += "SHIFT+";
                        else
                            if ((rawKey & 0x600) == 0x600)
                                modifierText += "SHIFT+";
                        if (c == 10)
                            modifierText += "RET";
                        else
                            if (c == 8)
                                modifierText += "<-";
                            else
                                if (c == 9)
                                    modifierText += "TAB";
                    }
                    else
                        modifierText += (char)c;
                }
                else
                {
                    // Negative codes are navigation keys: -1 to -4 are the arrows, -5 is RET, and
                    // -103 to -106 are page up, page down, home and end, each optionally after
                    // SHIFT+. An unlisted code leaves only the prefix, e.g. SHIFT+ alone.
                    if ((rawKey & 0x500) == 0x500)
                        modifierText += "SHIFT+";
                    else
                        if ((rawKey & 0x600) == 0x600)
                            modifierText += "SHIFT+";
                    if (c == -1)
                        modifierText += "UP";
                    else
                        if (c == -2)
                            modifierText += "DOWN";
                        else
                            if (c == -3)
                                modifierText += "LEFT";
                            else
                                if (c == -4)
                                    modifierText += "RIGHT";
                                else
                                    if (c == -5)
                                        modifierText += "RET";
                                    else
                                        if (c == -103)
                                            modifierText += "PG_UP";
                                        else
                                            if (c == -104)
                                                modifierText += "PG_DOWN";
                                            else
                                                if (c == -105)
                                                    modifierText += "HOME";
                                                else
                                                    if (c == -106)
                                                        modifierText += "END";
                }
                // Whatever text was built is sent to the PC as SY.key=<text>, e.g.
                // SY.key=SHIFT+RET for return with shift held. An empty text sends nothing, as for
                // code 5 without modifiers.
                if (modifierText.length() > 0)
                {
                    log.info("keyDown(..): '" + modifierText + "'");
                    RemoteMidlet.connection.sendPlain("SY.key=" + modifierText);
                }
            }
    }

    @Override
    public final void pointerDragged(int x, int y)
    {
        if (eventDispatcher != null)
        {
            eventDispatcher.enqueue(new PointerEvent(x, y, PointerEvent.DRAG, getPointerNumber()));
        }
    }

    /**
     * sends every character of the text as a key to the PC.
     */
    @Override
    public final void onMessage(String contents)
    {
        // Sends one SY.key message per character, in order; an empty string sends nothing.
        for (int count = 0; count < contents.length(); count++)
        {
            log.info("keyDown(..): '" + contents.charAt(count) + "'");
            RemoteMidlet.connection.sendPlain("SY.key=" + contents.charAt(count));
        }
    }

    /**
     * called if the current screen is closed.
     */
    public final void closeScreen()
    {
        // Closing a screen follows goToLastScreen's rules.
        goToLastScreen();
    }

    /**
     * requests a relayout from the refresh thread.
     */
    public final void requestRepaint()
    {
        // The refresh thread runs the layout, and relayout clears the flag when it finishes.
        repaintPending2 = true;
        this.repaintThread.signal();
    }

    public final boolean hasPopup()
    {
        return this.popup != null;
    }

    @Override
    public final void showNotify()
    {
        // Session image updates resume when the canvas becomes visible and pause again in
        // hideNotify.
        if (application.session != null)
            application.session.setImagesPaused(false);
        repaint2();
    }

    @Override
    public final void hideNotify()
    {
        if (application.session != null)
            application.session.setImagesPaused(true);
    }

    public final void refreshScreens()
    {
        // Asks every tab-based screen to save its active tab; does nothing before initScreens.
        if (screens != null)
            for (int index = 0; index < screens.size(); index++)
            {
                ContainerPanel s = (ContainerPanel)screens.elementAt(index);
                if (BaseTab.class.isAssignableFrom(s.getClass()))
                    ((BaseTab)screens.elementAt(index)).saveActiveTab();
            }
    }

    public final void updateMenu()
    {
        refreshMainMenu();
    }

    /**
     * returns to the last active tab screen, or to the main menu.
     */
    public final void goToLastMainScreen()
    {
        // Without an enabled connection this goes to the main menu. If the current screen is
        // already the back screen, the older entry is used and the history shrinks to one. An
        // inactive back screen is replaced by the system panel, and if that is inactive too no
        // switch happens; an empty history goes to the main menu.
        boolean connectedClient = ConnectionManager.isEnabled();
        if (connectedClient)
        {
            if (backScreen == currentScreen)
            {
                backScreen = previousBackScreen;
                previousBackScreen = null;
            }
            if (backScreen != null)
            {
                if (!backScreen.getView().isActive())
                {
                    backScreen = syncScreen;
                }
                if (backScreen.getView().isActive())
                    switchScreen(0, backScreen, true);
            }
            else
                switchScreen(0, this.mainMenu, true);
        }
        else
            switchScreen(0, mainMenu, true);
    }

    /**
     * returns to the screen shown before the current one.
     */
    public final void goToLastScreen()
    {
        // On tablets, or without an enabled connection, it goes to the main menu. Otherwise it
        // returns to lastScreen when that is the main menu, the session screen or a tab screen
        // with an active view, and to the main menu for anything else. With no lastScreen nothing
        // happens.
        if (!tabletMode && ConnectionManager.isEnabled())
        {
            if (lastScreen != null)
            {
                if (lastScreen != mainMenu && lastScreen != sessionScreen
                        && (!BaseTab.class.isAssignableFrom(lastScreen.getClass())
                                || !((BaseTab)lastScreen).getView().isActive()))
                    switchScreen(0, mainMenu, true);
                else
                    switchScreen(0, lastScreen, true);
            }
        }
        else
            switchScreen(0, mainMenu, true);
    }

    /**
     * hides or shows the status bar; the new size arrives through sizeChanged.
     */
    public final void setMaximised(boolean maximised)
    {
        setFullScreenMode(maximised);
    }

    /**
     * re-sets the texts after a language change.
     */
    public final void updateTexts()
    {
        // The title is refreshed only while a screen is shown; the main menu entries and a
        // relayout request follow either way.
        if (titleBar != null && currentScreen != null)
            titleBar.setTitle(currentScreen.getTitle());
        refreshMainMenu();
        requestRepaint();
    }

    /**
     * no PC is set up: the settings screen is opened to add one.
     */
    public final void showNoConnection()
    {
        showSessionScreen();
    }

    /**
     * @return true in landscape, where the keyboard covers most of the screen and gets a key to
     *         hide it.
     */
    public final synchronized boolean isKeyboardHideable()
    {
        // Synchronized so the two size fields are read as a pair.
        return screenWidth > screenHeight;
    }

    public final void showSessionScreen()
    {
        // The session screen is cleared and then switched to with the loading indicator hidden.
        sessionScreen.clearContent();
        switchScreen(0, sessionScreen, true);
    }

    /**
     * @return true if the currently shown screen is the session screen.
     */
    public final synchronized boolean isSessionScreenShown()
    {
        return currentScreen == sessionScreen;
    }

    /**
     * @return the currentScreen
     */
    public final HelpSettingsPage getCurrentScreen()
    {
        return currentScreen;
    }
}

/*
 * Builds a vertical bar with one row per running remote application, each an app button flanked by
 * two opener buttons. The constructor creates a closed and a running button for each of 14 fixed
 * slots, plus a left and right opener per slot, and styles them all. setApps turns a list of
 * two-letter app codes into the active rows and child buttons, then asks the owner to update.
 * layout then places the rows top to bottom, with System and Desktop first. getOffset reports the
 * stacked height of those rows. The activeApps and activeOpeners vectors must stay index-aligned,
 * because layout pairs them by position.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import java.util.Vector;

class AppBar extends ScrollSource
{
    private static Logger log = LoggerFactory.getLogger(RunningAppsPanel.class);

    /**
     * Per slot, index 0 is the left opener and index 1 the right opener that flank that slot's app
     * button in its row.
     */
    TextButton[][] openButtons;

    /**
     * Whole slot rows of this array are what go into activeApps, so contains and removeElement
     * there compare these exact row arrays by identity.
     */
    AutoFitTextButton[][] appButtons;

    /**
     * Rows of appButtons currently shown, in display order; element i of activeOpeners must be the
     * opener row of the same slot, since layout reads both vectors with the same index.
     */
    Vector activeApps;

    Vector activeOpeners;

    /**
     * Height of every row, also used as the initial square size of each app button; getOffset
     * multiplies it by the number of active rows.
     */
    int itemSize = MainScreen.scale(70);

    static float baseSpacing  = ConnectingScreen.iconRatio;

    /**
     * Icon scale for the app buttons; openers use the smaller iconScale.
     */
    static float selectedScale  = 0.45f;

    static float iconScale      = 0.3f;

    public AppBar(RemoteMidlet app, ContainerPanel owner11)
    {
        super(owner11);

        // Every one of the 14 slots must be filled below, because the styling loop dereferences
        // each entry of both arrays.
        appButtons = new AutoFitTextButton[14][2];
        openButtons = new TextButton[14][2];
        activeApps = new Vector();
        activeOpeners = new Vector();

        // populate app buttons: [slot][0] = closed, [slot][1] = running
        appButtons[0][1] = new AutoFitTextButton("WPRunning", "Winamp", "app_icons", "Winamp", app, this);
        appButtons[0][0] = new AutoFitTextButton("WPClosed", "Winamp", "app_icons", "Winamp", app, this);
        openButtons[0][0] = new TextButton("WPOpenLeft", null, "new/left", app, this, false);
        openButtons[0][1] = new TextButton("WPOpenRight", null, "new/right", app, this, false);

        appButtons[1][1] = new AutoFitTextButton("ZPRunning", "ZoomPlayer", "app_icons", "Zoomplayer", app, this);
        appButtons[1][0] = new AutoFitTextButton("ZPClosed", "ZoomPlayer", "app_icons", "Zoomplayer", app, this);
        openButtons[1][0] = new TextButton("ZPOpenLeft", null, "new/left", app, this, false);
        openButtons[1][1] = new TextButton("ZPOpenRight", null, "new/right", app, this, false);

        appButtons[2][1] = new AutoFitTextButton("HCRunning", "HomeCinema", "app_icons", "Homecinema", app, this);
        appButtons[2][0] = new AutoFitTextButton("HCClosed", "HomeCinema", "app_icons", "Homecinema", app, this);
        openButtons[2][0] = new TextButton("HCOpenLeft", null, "new/left", app, this, false);
        openButtons[2][1] = new TextButton("HCOpenRight", null, "new/right", app, this, false);

        appButtons[3][1] = new AutoFitTextButton("VPRunning", "VLC Player", "app_icons", "Vlcplayer", app, this);
        appButtons[3][0] = new AutoFitTextButton("VPClosed", "VLC Player", "app_icons", "Vlcplayer", app, this);
        openButtons[3][0] = new TextButton("VPOpenLeft", null, "new/left", app, this, false);
        openButtons[3][1] = new TextButton("VPOpenRight", null, "new/right", app, this, false);

        appButtons[4][1] = new AutoFitTextButton("SYRunning", "System", "app_icons", "System", app, this);
        appButtons[4][0] = new AutoFitTextButton("SYClosed", "System", "app_icons", "System", app, this);
        openButtons[4][0] = new TextButton("SYOpenLeft", null, "new/left", app, this, false);
        openButtons[4][1] = new TextButton("SYOpenRight", null, "new/right", app, this, false);

        appButtons[5][1] = new AutoFitTextButton("DTRunning", "Desktop", "app_icons", "Desktop", app, this);
        appButtons[5][0] = new AutoFitTextButton("DTClosed", "Desktop", "app_icons", "Desktop", app, this);
        openButtons[5][0] = new TextButton("DTOpenLeft", null, "new/left", app, this, false);
        openButtons[5][1] = new TextButton("DTOpenRight", null, "new/right", app, this, false);

        appButtons[6][1] = new AutoFitTextButton("PPRunning", "PowerPoint", "app_icons", "Powerpoint", app, this);
        appButtons[6][0] = new AutoFitTextButton("PPClosed", "PowerPoint", "app_icons", "Powerpoint", app, this);
        openButtons[6][0] = new TextButton("PPOpenLeft", null, "new/left", app, this, false);
        openButtons[6][1] = new TextButton("PPOpenRight", null, "new/right", app, this, false);

        appButtons[7][1] = new AutoFitTextButton("MCRunning", "MediaCenter", "app_icons", "Mediacenter", app, this);
        appButtons[7][0] = new AutoFitTextButton("MCClosed", "MediaCenter", "app_icons", "Mediacenter", app, this);
        openButtons[7][0] = new TextButton("MCOpenLeft", null, "new/left", app, this, false);
        openButtons[7][1] = new TextButton("MCOpenRight", null, "new/right", app, this, false);

        // Slot 9 is MediaPlayer and slot 8 is iTunes, set up out of order here; setApps maps MP to
        // 9 and IT to 8 to match.
        appButtons[9][1] = new AutoFitTextButton("MPRunning", "MediaPlayer", "app_icons", "Mediaplayer", app, this);
        appButtons[9][0] = new AutoFitTextButton("MPClosed", "MediaPlayer", "app_icons", "Mediaplayer", app, this);
        openButtons[9][0] = new TextButton("MPOpenLeft", null, "new/left", app, this, false);
        openButtons[9][1] = new TextButton("MPOpenRight", null, "new/right", app, this, false);

        appButtons[8][1] = new AutoFitTextButton("ITRunning", "iTunes", "app_icons", "Itunes", app, this);
        appButtons[8][0] = new AutoFitTextButton("ITClosed", "iTunes", "app_icons", "Itunes", app, this);
        openButtons[8][0] = new TextButton("ITOpenLeft", null, "new/left", app, this, false);
        openButtons[8][1] = new TextButton("ITOpenRight", null, "new/right", app, this, false);

        appButtons[10][1] = new AutoFitTextButton("SPRunning", "Spotify", "app_icons", "Spotify", app, this);
        appButtons[10][0] = new AutoFitTextButton("SPClosed", "Spotify", "app_icons", "Spotify", app, this);
        openButtons[10][0] = new TextButton("SPOpenLeft", null, "new/left", app, this, false);
        openButtons[10][1] = new TextButton("SPOpenRight", null, "new/right", app, this, false);

        appButtons[11][1] = new AutoFitTextButton("NPRunning", "NextPVR", "app_icons", "NextPVR", app, this);
        appButtons[11][0] = new AutoFitTextButton("NPClosed", "NextPVR", "app_icons", "NextPVR", app, this);
        openButtons[11][0] = new TextButton("NPOpenLeft", null, "new/left", app, this, false);
        openButtons[11][1] = new TextButton("NPOpenRight", null, "new/right", app, this, false);

        appButtons[12][1] = new AutoFitTextButton("YTRunning", "YouTube", "app_icons", "Youtube", app, this);
        appButtons[12][0] = new AutoFitTextButton("YTClosed", "YouTube", "app_icons", "Youtube", app, this);
        openButtons[12][0] = new TextButton("YTOpenLeft", null, "new/left", app, this, false);
        openButtons[12][1] = new TextButton("YTOpenRight", null, "new/right", app, this, false);

        appButtons[13][1] = new AutoFitTextButton("GMRunning", "Google Music", "app_icons", "GoogleMusic", app, this);
        appButtons[13][0] = new AutoFitTextButton("GMClosed", "Google Music", "app_icons", "GoogleMusic", app, this);
        openButtons[13][0] = new TextButton("GMOpenLeft", null, "new/left", app, this, false);
        openButtons[13][1] = new TextButton("GMOpenRight", null, "new/right", app, this, false);

        for (int i = 0; i < appButtons.length; i++) {
            for (int j = 0; j < 2; j++) {
                appButtons[i][j].setIconScale(selectedScale);
                appButtons[i][j].setFontFit(MainScreen.fontNormal, false);
                appButtons[i][j].setColors(Theme.iconBase);
                appButtons[i][j].setBackground(Theme.bevelLight);
                appButtons[i][j].setSize(itemSize, itemSize);

                openButtons[i][j].setColors(Theme.iconBase);
                openButtons[i][j].setBackground(Theme.bevelLight);
                openButtons[i][j].setIconScale(iconScale);
                openButtons[i][j].setVisible(true);
            }

            // Only the closed variant of each slot is made visible here; the running variant is
            // not touched.
            appButtons[i][0].setVisible(true);
        }

        this.background = Theme.bevelLight;
    }

    @Override
    public final int getOffset(int dx, int aas)
    {
        // Both arguments are ignored; with itemSize 70 and three active rows this returns 210.
        return activeApps.size() * itemSize;
    }

    @Override
    public final TextButton findButton(String name)
    {
        // Searches app buttons only, never openers, comparing case-insensitively; the first match
        // in slot order wins, closed before running, and null means no name matched.
        for (int i = 0; i < appButtons.length; i++) {
            for (int j = 0; j < 2; j++) {
                if (appButtons[i][j].getName().equalsIgnoreCase(name)) {
                    return appButtons[i][j];
                }
            }
        }

        return null;
    }

    @Override
    public final void layout()
    {
        // System and Desktop always take the first two rows
        if (activeApps.contains(appButtons[4])) {
            activeApps.removeElement(appButtons[4]);
            activeApps.removeElement(appButtons[5]);

            activeApps.insertElementAt(appButtons[4], 0);
            activeApps.insertElementAt(appButtons[5], 1);

            activeOpeners.removeElement(openButtons[4]);
            activeOpeners.removeElement(openButtons[5]);

            activeOpeners.insertElementAt(openButtons[4], 0);
            activeOpeners.insertElementAt(openButtons[5], 1);
        }

        // Widest preferred width over both variants of every active row, so that either state's
        // label fits.
        int lSize = 0;

        // find max width
        for (int i = 0; i < activeApps.size(); i++) {
            AutoFitTextButton[] bs = (AutoFitTextButton[]) activeApps.elementAt(i);

            for (int j = 0; j < 2; j++) {
                int size = bs[j].getPreferredWidth();
                if (size > lSize) {
                    lSize = size;
                }
            }
         }

        // Capping at the bar width keeps rSize from going negative.
        if (lSize > width) {
            lSize = width;
        }

        // width left for the open buttons on each side
        int rSize = (width - lSize) / 2;

        int runTop = posY;

        int appPosX = posX + rSize;

        for (int i = 0; i < activeApps.size(); i++) {
            AutoFitTextButton[] bs = (AutoFitTextButton[]) activeApps.elementAt(i);

            TextButton[] button = (TextButton[]) activeOpeners.elementAt(i);

            for (int j = 0; j < 2; j++) {
                // Both variants get identical bounds and overlap, so their visibility decides
                // which one shows.
                bs[j].setBounds(appPosX, runTop, lSize, itemSize);
            }

            button[0].setBounds(posX, runTop, rSize, itemSize);
            // The right opener ends flush at the right edge; with width 300 and rSize 50 it starts
            // at posX + 250.
            button[1].setBounds(posX + width - rSize, runTop, rSize, itemSize);

            // Rows stack downward one itemSize apart, so the total height matches getOffset.
            runTop += itemSize;
        }
    }

    /**
     * Rebuilds the active rows from a vector of app code strings, adding each listed app's four
     * buttons as children.
     */
    public final void setApps(Vector apps)
    {
        boolean visible = isVisible();

        // The bar stays hidden during the rebuild, and its previous visibility is restored at the
        // end.
        setVisible(false);

        activeApps.removeAllElements();
        activeOpeners.removeAllElements();
        // All children are dropped so apps no longer listed disappear; the buttons of listed apps
        // are re-added below.
        children.removeAllElements();

        for (int i = 0; i < (apps.size()); i++) {
            int app = -1;

            String appCmd = (String) apps.elementAt(i);

            // map the app code to its button slot
            if (appCmd.equals("WP")) {
                app = 0;
            } else if (appCmd.equals("ZP")) {
                app = 1;
            } else if (appCmd.equals("HC")) {
                app = 2;
            } else if (appCmd.equals("VP")) {
                app = 3;
            } else if (appCmd.equals("SY")) {
                app = 4;
            } else if (appCmd.equals("DT")) {
                app = 5;
            } else if (appCmd.equals("PP")) {
                app = 6;
            } else if (appCmd.equals("MC")) {
                app = 7;
            } else if (appCmd.equals("MP")) {
                app = 9;
            } else if (appCmd.equals("IT")) {
                app = 8;
            } else if (appCmd.equals("SP")) {
                app = 10;
            } else if (appCmd.equals("NP")) {
                app = 11;
            } else if (appCmd.equals("YT")) {
                app = 12;
            } else if (appCmd.equals("GM")) {
                app = 13;
            }

            // Unknown codes leave app at -1 and are skipped, and a code listed twice is added only
            // once because of the contains check.
            if (app >= 0) {
                if (activeApps.contains(appButtons[app]) == false) {
                    // A slot beyond the current row count is appended, otherwise it is inserted at
                    // its slot index, which is then always a valid position. For example,
                    // ["SP","WP"] first appends Spotify (slot 10, size 0), then inserts Winamp at
                    // 0, giving Winamp, Spotify.
                    if (activeApps.size() < app) {
                        activeApps.addElement(appButtons[app]);
                        activeOpeners.addElement(openButtons[app]);
                    } else {
                        activeApps.insertElementAt(appButtons[app], app);
                        activeOpeners.insertElementAt(openButtons[app], app);
                    }

                    addChild(appButtons[app][0]);
                    addChild(appButtons[app][1]);

                    addChild(openButtons[app][0]);
                    addChild(openButtons[app][1]);
                }
            }
        }

        setVisible(visible);
        // The owner is told to update once the new rows and children are in place.
        owner.update();
    }
}

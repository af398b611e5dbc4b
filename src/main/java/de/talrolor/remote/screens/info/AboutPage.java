/*
 * Builds the about page: an icon, a title block with app name, platform subtitle and version, an
 * authors block and a website button, all added as children in the constructor. The constructor
 * picks the subtitle once from the platform type, the vendor code or a device property, and keeps
 * the version and author strings in fields. layout() rewrites the text blocks for the current
 * aspect ratio, sizes every child and places them from the bottom up: the button at the bottom
 * margin, the authors above it, and the icon and title spread over the remaining height.
 */
package de.talrolor.remote.screens.info;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.SvgImageComponent;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.talrolor.text.Localizer;
import de.bravemex.platform.PlatformFacade;

/**
 * About page
 */
public class AboutPage extends MenuPanel {
    private static Logger log = LoggerFactory.getLogger(AboutPage.class);

    RemoteMidlet app;
    InfoScreen infoScreen;
    SvgImageComponent icon;
    String version;
    String subtitle;
    String[] authors;
    MessageLabel titleBlock;
    MessageLabel authorsBlock;
    TextButton websiteButton;

    public AboutPage(RemoteMidlet midlet, InfoScreen owner) {
        super(owner);
        setTitle("About");
        app = midlet;
        infoScreen = owner;
        this.helpPage = null;

        icon = new SvgImageComponent("touchremote_icon", this);
        icon.setBackground(Theme.baseColor);
        icon.setVisible(true);
        addChild(icon);

        // Stored untranslated; layout passes the whole string through Localizer.translate on every
        // call, so the prefix and the title are looked up together.
        version = "Version " + MainScreen.appTitle;

        subtitle = "Java App";
        if (PlatformFacade.getPlatformType() == 3) {
            // vendor code 3 on this platform is the BlackBerry 10 runtime
            if (PlatformFacade.getVendorCode() == 3) {
                subtitle = "BlackBerry10 App";
            } else {
                subtitle = "Android App";
            }
        } else if (PlatformFacade.getPlatformType() == 4) {
            subtitle = "BlackBerry App";
        } else {
            // Only reached for platform types other than 3 and 4; an absent property, or any value
            // other than the three listed, leaves the subtitle as plain "Java App".
            String xNokiaPlatform = RemoteMidlet.getProperty("Nokia-Platform");
            if (xNokiaPlatform != null) {
                if (xNokiaPlatform.equals("S40_TT")) {
                    subtitle += " (S40 Touch & Type)";
                } else if (xNokiaPlatform.equals("S40_FT")) {
                    subtitle += " (S40 Full Touch)";
                } else if (xNokiaPlatform.equals("Asha")) {
                    subtitle += " (Asha)";
                }
            }
        }

        // The narrow layout joins entries 0 and 1 on one line and the other layout shows them as
        // separate lines, so layout needs at least two entries here.
        authors = new String[]{"\u00a9 2011-2016 Sample Studio", "Jordan Example"};

        titleBlock = new MessageLabel(this);
        titleBlock.setFont(MainScreen.fontMedium);
        titleBlock.setLines(new String[]{"TouchRemote", subtitle, version});
        titleBlock.setVisible(true);
        addChild(titleBlock);

        authorsBlock = new MessageLabel(this);
        authorsBlock.setFont(MainScreen.fontSmall);
        authorsBlock.setLines(authors);
        authorsBlock.setVisible(true);
        addChild(authorsBlock);

        websiteButton = new TextButton("ONCA_WEB", "sample-studio.example", null, midlet, this, false);
        websiteButton.setFont(MainScreen.fontSmall);
        websiteButton.setColors(Theme.accent);
        websiteButton.setPadding(MainScreen.shortSide / 24);
        websiteButton.setBackground(Theme.bevelDark);
        websiteButton.setVisible(true);
        addChild(websiteButton);
    }

    @Override
    public final void layout() {
        int margin;
        int iconSize;
        // Below 0.8 the title collapses to two lines and the authors to one, with a 20-unit margin
        // and an 80-unit icon. Both branches set the lines on every call, so a change of aspect
        // ratio switches the text format back and forth.
        if (aspectRatio < 0.8f) {
            margin = MainScreen.scale(20);
            iconSize = MainScreen.scale(80);

            titleBlock.setLines(new String[]{"TouchRemote " + subtitle, Localizer.translate(version)});
            authorsBlock.setTextLine(authors[0] + " " + authors[1]);

            icon.setSize(iconSize, iconSize);
            titleBlock.setSize(width, titleBlock.getHeight(width));
            authorsBlock.setSize(width, authorsBlock.getHeight(width));
            // Button height is 1.6 times the small font height; for example, a 20-pixel font gives
            // 32.
            websiteButton.setSize(websiteButton.getPreferredWidth(), (int) (MainScreen.fontSmall.getHeight() * 1.6f));

            int centerX = posX + width / 2;
            // Placement runs upward: the button's center sits one margin plus half its height
            // above the bottom edge, and the authors' center moves up by half of each height so
            // the two blocks touch.
            int y = posY + height - margin - websiteButton.getHeight() / 2;
            websiteButton.centerAt(centerX, y);
            y -= (websiteButton.getHeight() / 2 + authorsBlock.getHeight() / 2);
            authorsBlock.centerAt(centerX, y);

            // Leftover height is split into three equal gaps: above the icon, between the icon and
            // the title, and below the title. For example, height 600, authors 40, button 48,
            // margin 20, icon 80 and title 72 leave 340, so each gap is 113 and the icon center
            // lands 153 below posY.
            int freeSpace = height - authorsBlock.getHeight() - websiteButton.getHeight() - margin - icon.getHeight() -
                    titleBlock.getHeight();
            freeSpace /= 3;

            y = posY + freeSpace + icon.getHeight() / 2;
            icon.centerAt(centerX, y);
            titleBlock.centerAt(centerX, y + icon.getHeight() / 2 + freeSpace + titleBlock.getHeight() / 2);
        } else {
            margin = MainScreen.scale(10);
            iconSize = MainScreen.scale(100);

            // From 0.8 up to 1.1 the icon goes back to 80 units; only at 1.1 and above is it 100.
            if (aspectRatio < 1.1f) {
                iconSize = MainScreen.scale(80);
            }

            titleBlock.setLines(new String[]{"TouchRemote", subtitle, Localizer.translate(version)});
            authorsBlock.setLines(authors);

            icon.setSize(iconSize, iconSize);
            titleBlock.setSize(width, titleBlock.getHeight(width));
            authorsBlock.setSize(width, authorsBlock.getHeight(width));
            websiteButton.setSize(websiteButton.getPreferredWidth(), (int) (MainScreen.fontSmall.getHeight() * 1.6f));

            int centerX = posX + width / 2;
            int y = posY + height - margin - websiteButton.getHeight() / 2;
            websiteButton.centerAt(centerX, y);
            y -= (websiteButton.getHeight() / 2 + authorsBlock.getHeight() / 2);
            authorsBlock.centerAt(centerX, y);

            int freeSpace = height - authorsBlock.getHeight() - websiteButton.getHeight() - margin - icon.getHeight() -
                    titleBlock.getHeight();
            freeSpace /= 3;

            y = posY + freeSpace + icon.getHeight() / 2;
            icon.centerAt(centerX, y);
            titleBlock.centerAt(centerX, y + icon.getHeight() / 2 + freeSpace + titleBlock.getHeight() / 2);
        }
    }
}

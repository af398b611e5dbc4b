/*
 * Builds the scrollable body of the connection tab: a PCs caption, a SelectableList that gets no
 * items here and is exposed by ConnectionSettingsPage.getConnectionList, and two or three action
 * buttons. Each button carries a command string and sends clicks to SettingsScreen.instance, whose
 * onCommand turns them into an edit or a scan. That static field must therefore be assigned before
 * this panel is built. getOffset and layout compute the same vertical stack, counting the
 * Bluetooth button only when it exists.
 */
package de.a.a.c.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.SelectableList;
import de.a.a.screens.TextButton;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.PlatformFacade;

/**
 * {@link PcListScreen} displays a list of PCs that have been entered
 * by scanning or manual entry.
 *
 * See {@link PcEditPanel} and {@link ConnectionEditPanel} for more
 * infos.
 *
 */
public class PcListScreen
extends ScrollSource
{

    private static Logger LOG = LoggerFactory.getLogger(PcListScreen.class);

    static int MARGIN = MainScreen.scale(15);


    static final int BUTTON_HEIGHT  = MainScreen.scale(60);
    static final int SPACING        = MainScreen.scale(24);
    /**
     * Two equal columns with three gaps across the short side. With shortSide 480 and SPACING 24,
     * each column is (480 - 72) / 2 = 204.
     */
    static final int HALF_WIDTH     = (MainScreen.shortSide - 3 * SPACING) / 2;

    RemoteMidlet app;

    MessageLabel pcList;
    SelectableList bottomBar;
    TextButton scanNetworkButton;
    TextButton scanBluetoothButton;
    TextButton addPcButton;


    public PcListScreen(RemoteMidlet app, ContainerPanel parent)
    {
        super(parent);

        this.app = app;

        pcList = new MessageLabel(new LocalizedText("PCs"), this);
        pcList.setFont(MainScreen.fontNormal);
        pcList.setHorizontalAlign(1);
        pcList.setVisible(true);
        addChild(pcList);

        bottomBar = new SelectableList(this);
        bottomBar.setVisible(true);
        addChild((BaseComponent)bottomBar);

        // The first argument is the command string that SettingsScreen.onCommand matches. Changing
        // it here without changing that method stops the scan from starting.
        scanNetworkButton = new TextButton("Message.ScanNetwork", new LocalizedText("Scan Local Network"), null, RemoteMidlet.instance, this);
        scanNetworkButton.setClickListener((CommandReceiver)SettingsScreen.instance);
        scanNetworkButton.setVisible(true);
        scanNetworkButton.setFont(MainScreen.fontNormalBold);
        scanNetworkButton.setPadding(MARGIN);
        addChild(scanNetworkButton);

        // Without Bluetooth this button stays null, and getOffset and layout skip its row.
        if (PlatformFacade.hasBluetooth()) {
            scanBluetoothButton = new TextButton("Message.ScanBluetooth", new LocalizedText("Scan Bluetooth"), null, RemoteMidlet.instance, this);
            scanBluetoothButton.setClickListener((CommandReceiver)SettingsScreen.instance);
            scanBluetoothButton.setVisible(true);
            scanBluetoothButton.setFont(MainScreen.fontNormalBold);
            scanBluetoothButton.setPadding(MARGIN);
            addChild(scanBluetoothButton);
        }

        addPcButton = new TextButton("Message.AddPC", new LocalizedText("Add PC manually"), null, RemoteMidlet.instance, this);
        addPcButton.setClickListener((CommandReceiver)SettingsScreen.instance);
        addPcButton.setVisible(true);
        addPcButton.setFont(MainScreen.fontNormalBold);
        addPcButton.setPadding(MARGIN);
        addChild(addPcButton);
    }


    @Override
    public final int getOffset(int maxWidth, int maxHeight)
    {
        maxWidth -= MARGIN * 2;
        int offset = MARGIN;
        offset += pcList.getHeight(maxWidth) + MARGIN;
        offset += bottomBar.getPreferredSize(maxWidth) + MARGIN;
        // The network and add-PC rows are always present. With MARGIN 15, BUTTON_HEIGHT 60, a 20
        // px caption and a 200 px list, the total is 15 + 35 + 215 + 150 = 415, plus 75 for the
        // Bluetooth row.
        offset += (BUTTON_HEIGHT + MARGIN) * 2;
        if (scanBluetoothButton != null) {
            offset += BUTTON_HEIGHT + MARGIN;
        }

        return offset;
    }


    @Override
    public final void layout()
    {
        int y = posY + MARGIN;
        int x = posX + MARGIN;
        int maxWidth = width - 2 * MARGIN;
        int boxX;

        pcList.setBounds(x, y, maxWidth, pcList.getHeight(maxWidth));
        y += pcList.getHeight() + MARGIN;
        bottomBar.setBounds(x, y, maxWidth, bottomBar.getPreferredSize(maxWidth));
        y += bottomBar.getHeight() + MARGIN;
        // All buttons share the widest preferred width, so they line up as one column. Each is
        // centred horizontally on the panel and vertically within its BUTTON_HEIGHT row.
        boxX = scanNetworkButton.getPreferredWidth();
        if (scanBluetoothButton != null) {
            boxX = Math.max(boxX, scanBluetoothButton.getPreferredWidth());
        }
        boxX = Math.max(boxX, addPcButton.getPreferredWidth());

        scanNetworkButton.setCentered(posX + width / 2, y + BUTTON_HEIGHT / 2, boxX, BUTTON_HEIGHT);
        y += scanNetworkButton.getHeight() + MARGIN;
        if (scanBluetoothButton != null) {
            scanBluetoothButton.setCentered(posX + width / 2, y + BUTTON_HEIGHT / 2, boxX, BUTTON_HEIGHT);
            y += scanBluetoothButton.getHeight() + MARGIN;
        }
        addPcButton.setCentered(posX + width / 2, y + BUTTON_HEIGHT / 2, boxX, BUTTON_HEIGHT);
        y += addPcButton.getHeight() + MARGIN;
    }

}

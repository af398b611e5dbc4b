/*
 * Title bar of a HelpSettingsPage: a centred label padded on both sides, plus an optional square
 * button at the right edge. Its preferred height comes from the label's height.
 */
package de.a.a.screens;

import de.talrolor.text.LocalizedText;

public final class HeaderBar extends ContainerPanel
{
    final HelpSettingsPage helpSettingsPage;

    TextButton rightButton;

    MessageLabel label;

    public HeaderBar(HelpSettingsPage owner, LocalizedText title, ContainerPanel paired)
    {
        super(paired);

        this.helpSettingsPage = owner;

        background = Theme.bevelLight;

        label = new MessageLabel(title, this);
        label.setEndColor(Theme.iconBase);
        label.setFont(MainScreen.fontNormal);
        // centred
        label.setHorizontalAlign(1);
        label.setVisible(true);

        addChild(label);
    }

    @Override
    public final void layout()
    {
        int spacing = MainScreen.scale(15);

        // The label keeps a scaled margin of 15 on each side within the bar.
        label.setBounds(posX + spacing, posY, width - spacing * 2, height);

        if (rightButton != null) {
            // The right button is a square whose side equals the bar height, flush with the right
            // edge.
            rightButton.setBounds(posX + width - height, posY, height, height);
        }
    }

    @Override
    public final int getPreferredSize(int given)
    {
        // Adds a scaled 20 of padding to the label's height for the given width.
        return label.getHeight(given) + MainScreen.scale(20);
    }
}

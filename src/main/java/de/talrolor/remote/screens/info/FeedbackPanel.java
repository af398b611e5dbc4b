/*
 * Scrollable content of the feedback page: a happy section with a rating prompt and a Rate button,
 * and a not-happy section with a help prompt and a Help & Feedback button, each marked by an icon
 * on the left. Both buttons report their clicks to the owning page's InfoScreen, which opens the
 * store or the help site. getOffset computes the total content height for a width using the same
 * spacing that layout uses to place the children, so the two must change together.
 */
package de.talrolor.remote.screens.info;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.SvgImageComponent;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.PlatformFacade;

final class FeedbackPanel extends ScrollSource {
    final FeedbackPage feedbackPage;
    /**
     * Both spacing values are fixed at construction from the scale factor and are shared by
     * getOffset and layout.
     */
    int margin = MainScreen.scale(15);
    int buttonHeight = MainScreen.scale(60);

    MessageLabel happyText = new MessageLabel(this);
    MessageLabel rateText;
    TextButton rateButton;
    MessageLabel notHappyText;
    MessageLabel helpText;
    TextButton helpButton;
    SvgImageComponent happyIcon;
    SvgImageComponent sadIcon;

    public FeedbackPanel(FeedbackPage owner, ContainerPanel parent) {
        super(parent);
        feedbackPage = owner;

        happyText.setFont(MainScreen.fontNormalBold);
        happyText.setAlignment(1);
        happyText.setRichText(new LocalizedText("Happy with TouchRemote?"));
        happyText.setVisible(true);
        addChild(happyText);

        PlatformFacade.getVendorCode();
        String storeName = "on Google Play";
        // Vendor code 1 switches the store wording. The store name is part of the string given to
        // LocalizedText, so each variant is a separate text to translate.
        if (PlatformFacade.getVendorCode() == 1)
            storeName = "in Nokia Store";
        rateText = new MessageLabel(this);
        rateText.setFont(MainScreen.fontNormal);
        rateText.setAlignment(1);
        rateText.setRichText(new LocalizedText("Please rate it " + storeName + "."));
        rateText.setVisible(true);
        addChild(rateText);

        rateButton =
                new TextButton("Rate", new LocalizedText("Rate"), null, RemoteMidlet.instance, this);
        rateButton.setClickListener((CommandReceiver) owner.infoScreen);
        rateButton.setVisible(true);
        rateButton.setFont(MainScreen.fontNormalBold);
        rateButton.setPadding(margin);
        addChild(rateButton);

        notHappyText = new MessageLabel(this);
        notHappyText.setFont(MainScreen.fontNormalBold);
        notHappyText.setAlignment(1);
        notHappyText.setRichText(new LocalizedText("Not happy?"));
        notHappyText.setVisible(true);
        addChild(notHappyText);

        helpText = new MessageLabel(this);
        helpText.setFont(MainScreen.fontNormal);
        helpText.setAlignment(1);
        helpText.setRichText(new LocalizedText("Tell me why or find help on the website."));
        helpText.setVisible(true);
        addChild(helpText);

        helpButton = new TextButton("Help&Feedback",
                new LocalizedText("Help & Feedback"), null, RemoteMidlet.instance, this);
        helpButton.setClickListener((CommandReceiver) owner.infoScreen);
        helpButton.setVisible(true);
        helpButton.setFont(MainScreen.fontNormalBold);
        helpButton.setPadding(margin);
        addChild(helpButton);

        int iconSize = MainScreen.scale(42);
        happyIcon = new SvgImageComponent("keyboard/smiley", null);
        happyIcon.setImageSource(Theme.iconAccent);
        happyIcon.setSize(iconSize, iconSize);
        happyIcon.setVisible(true);
        addChild(happyIcon);

        sadIcon = new SvgImageComponent("smiley_sad", null);
        sadIcon.setImageSource(Theme.iconAccent);
        sadIcon.setSize(iconSize, iconSize);
        sadIcon.setVisible(true);
        addChild(sadIcon);
    }

    @Override
    public final int getOffset(int width, int height) {
        // Text is narrowed by the icon width and three margins, the same textWidth layout uses, so
        // measured heights match the placed ones. With scale giving 15 and 60, the fixed terms add
        // up to 13 margins plus two button heights, which is 315, and the four text heights come
        // on top.
        width -= happyIcon.getWidth() + margin * 3;
        height = margin * 2;
        height += happyText.getHeight(width) + margin;
        height += rateText.getHeight(width) + margin * 2;
        height += buttonHeight + margin * 4;
        height += notHappyText.getHeight(width) + margin;
        height += helpText.getHeight(width) + margin * 2;
        height += buttonHeight + margin;
        return height;
    }

    @Override
    public final void layout() {
        int textWidth = width - happyIcon.getWidth() - margin * 3;
        happyText.setSize(textWidth, happyText.getHeight(textWidth));
        rateText.setSize(textWidth, rateText.getHeight(textWidth));
        notHappyText.setSize(textWidth, notHappyText.getHeight(textWidth));
        helpText.setSize(textWidth, helpText.getHeight(textWidth));

        // Both buttons take the larger preferred width so they have the same size.
        int buttonWidth = Math.max(rateButton.getPreferredWidth(), helpButton.getPreferredWidth());
        rateButton.setSize(buttonWidth, buttonHeight);
        helpButton.setSize(buttonWidth, buttonHeight);

        int centerX = posX + width / 2;
        int left = posX + margin;
        // Text starts one margin to the right of the icon, which itself sits one margin in from
        // the left edge; each icon shares the y of its section's first text.
        int textLeft = posX + margin + happyIcon.getWidth() + margin;
        int y = posY + margin * 2;
        happyIcon.setPosition(left, y);
        happyText.setPosition(textLeft, y);
        y += happyText.getHeight() + margin;
        rateText.setPosition(textLeft, y);
        // y is advanced to the button's center, since centerAt takes a center point; the next step
        // adds the other half of the height.
        y += rateText.getHeight() + margin * 2 + rateButton.getHeight() / 2;
        rateButton.centerAt(centerX, y);
        y += rateButton.getHeight() / 2 + margin * 4;
        sadIcon.setPosition(left, y);
        notHappyText.setPosition(textLeft, y);
        y = y + notHappyText.getHeight() + margin;
        helpText.setPosition(textLeft, y);
        y += helpText.getHeight() + margin * 2 + helpButton.getHeight() / 2;
        helpButton.centerAt(centerX, y);
        y += helpButton.getHeight() + margin;
    }
}

/*
 * Scrollable credits content: a bold header, nine two-line translator entries in small font, and a
 * thanks line for beta testers. getOffset measures the total height for a width, and layout
 * centers each label horizontally and stacks them with a scaled gap. The array length drives both
 * loops, so adding an entry means enlarging the array in the constructor.
 */
package de.talrolor.remote.screens.info;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.talrolor.text.LocalizedText;

class TranslatorList extends ScrollSource {
    private static Logger log = LoggerFactory.getLogger(TranslatorList.class);

    int gap;
    MessageLabel translatorsHeader;
    MessageLabel[] translators;
    MessageLabel thanksBlock;

    public TranslatorList(ContainerPanel owner) {
        super(owner);
        gap = MainScreen.scale(20);

        translatorsHeader = new MessageLabel(new LocalizedText("Translators"), this);
        translatorsHeader.setFont(MainScreen.fontNormalBold);
        translatorsHeader.setVisible(true);
        addChild(translatorsHeader);

        translators = new MessageLabel[9];
        // Each entry is a two-line label, a name and a bracketed language, both passed through
        // LocalizedText.
        translators[0] = new MessageLabel(new LocalizedText[]{new LocalizedText("Sergei Placeholder"),
                new LocalizedText("[Russian]")}, this);
        translators[1] =
                new MessageLabel(new LocalizedText[]{new LocalizedText("Marco Esempio"), new LocalizedText("[Italian]")},
                        this);
        translators[2] =
                new MessageLabel(new LocalizedText[]{new LocalizedText("Joao Exemplo"),
                        new LocalizedText("[Portuguese]")}, this);
        translators[3] =
                new MessageLabel(new LocalizedText[]{new LocalizedText("Amra Primjer"), new LocalizedText("[Bosnian]")},
                        this);
        translators[4] =
                new MessageLabel(new LocalizedText[]{new LocalizedText("Pablo Ejemplo"),
                        new LocalizedText("[Spanish]")}, this);
        translators[5] = new MessageLabel(new LocalizedText[]{new LocalizedText("Anna Minta & Peter Pelda"),
                new LocalizedText("[Hungarian]")}, this);
        translators[6] =
                new MessageLabel(new LocalizedText[]{new LocalizedText("Matti Esimerkki"), new LocalizedText(
                        "[Finnish]")}, this);
        translators[7] = new MessageLabel(new LocalizedText[]{new LocalizedText("Jan Przyklad"),
                new LocalizedText("[Polish]")}, this);
        translators[8] =
                new MessageLabel(new LocalizedText[]{new LocalizedText("Taras Zrazok"), new LocalizedText(
                        "[Ukrainian]")}, this);
        for (int i = 0; i < translators.length; i++) {
            translators[i].setFont(MainScreen.fontSmall);
            translators[i].setVisible(true);
            addChild(translators[i]);
        }

        LocalizedText thanks = new LocalizedText("Special thanks to all Beta testers!");
        thanksBlock = new MessageLabel(this);
        thanksBlock.setFont(MainScreen.fontNormal);
        thanksBlock.setRichText(thanks);
        thanksBlock.setVisible(true);
        addChild(thanksBlock);
    }

    @Override
    public final int getOffset(int width, int width2) {
        // Height is one leading gap, a gap plus the header, a gap plus each entry, then three
        // gaps, the thanks line and a trailing gap. For example, gap 20, header 30, every entry 40
        // and thanks 25 give 20 + 50 + 9 × 60 + 60 + 25 + 20 = 715.
        int y = gap;
        y += gap + translatorsHeader.getHeight(width);
        for (int i = 0; i < translators.length; i++) {
            y += gap + translators[i].getHeight(width);
        }

        y += gap * 3 + thanksBlock.getHeight(width) + gap;
        return y;
    }

    @Override
    public final void layout() {
        int y;

        translatorsHeader.setSize(width, translatorsHeader.getHeight(width));
        for (int i = 0; i < translators.length; i++) {
            translators[i].setSize(width, translators[i].getHeight(width));
        }
        thanksBlock.setSize(width, thanksBlock.getHeight(width));
        int x = posX;
        x += width / 2;

        y = posY + gap;
        // The header's center sits one gap below posY, so half its height lies above that point.
        translatorsHeader.centerAt(x, y);
        y += translatorsHeader.getHeight() / 2 + gap;

        for (int i = 0; i < translators.length; i++) {
            // Each entry gets one gap, is centered half its height lower, and y then moves past
            // its lower half so the next gap starts at its bottom edge.
            y += gap + translators[i].getHeight() / 2;
            translators[i].centerAt(x, y);
            y += translators[i].getHeight() / 2;
        }

        // Three gaps separate the thanks line from the last entry.
        y += gap * 3 + thanksBlock.getHeight() / 2;
        thanksBlock.centerAt(x, y);
    }
}

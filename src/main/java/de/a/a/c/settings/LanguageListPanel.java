/*
 * Builds the scrollable body of the language tab: one SelectableList of language names, each
 * written in its own language. The two Cyrillic-script entries are added only when GlyphChecker
 * reports the glyph it tests. getOffset reports the content height to the scrolling container, and
 * layout places the list inside a uniform margin. The chosen entry is read through
 * LanguageSettingsPage.getLanguageList, and this panel keeps no selection of its own.
 */
package de.a.a.c.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.CheckChangeListener;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.LabeledCheckBox;
import de.a.a.screens.MainScreen;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.SelectableList;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.GlyphChecker;

public class LanguageListPanel
extends ScrollSource
implements CheckChangeListener
{

    private static Logger LOG = LoggerFactory.getLogger(LanguageListPanel.class);

    static int MARGIN = MainScreen.scale(15);

    RemoteMidlet app;
    SelectableList languageList;

    public LanguageListPanel(RemoteMidlet app, ContainerPanel owner)
    {
        super(owner);
        this.app = app;

        languageList = new SelectableList(this);
        languageList.addItem(new ItemPanel(languageList, languageList, "English"), false);
        languageList.addItem(new ItemPanel(languageList, languageList, "Español"), false);
        // Positions after Español depend on this test. With the glyph, Português is at index 3 and
        // the list has 11 entries. Without it, Português is at index 2 and there are 9 entries, so
        // an index alone does not name a language.
        if (GlyphChecker.hasGlyph((char)0x0410)) {
            languageList.addItem(new ItemPanel(languageList, languageList, "Русский"), false);
        }
        languageList.addItem(new ItemPanel(languageList, languageList, "Português"), false);
        languageList.addItem(new ItemPanel(languageList, languageList, "Deutsch"), false);
        languageList.addItem(new ItemPanel(languageList, languageList, "Italiano"), false);
        languageList.addItem(new ItemPanel(languageList, languageList, "Polski"), false);
        if (GlyphChecker.hasGlyph((char)0x0410)) {
            languageList.addItem(new ItemPanel(languageList, languageList, "Українська"), false);
        }
        languageList.addItem(new ItemPanel(languageList, languageList, "Bosanski"), false);
        languageList.addItem(new ItemPanel(languageList, languageList, "Magyar"), false);
        languageList.addItem(new ItemPanel(languageList, languageList, "Suomi"), false);
        languageList.setVisible(true);
        addChild((BaseComponent)languageList);
    }


    @Override
    public final int getOffset(int maxWidth, int maxHeight)
    {
        // Height is the list's preferred height at the inner width, plus one margin above and one
        // below. With MARGIN 15 and a 300 px width, the list is measured at 270 px.
        maxWidth -= MARGIN * 2;
        int offset = 0;
        offset += MARGIN * 2;
        offset += languageList.getPreferredSize(maxWidth);

        return offset;
    }


    @Override
    public final void layout()
    {
        int maxWidth = width - 2 * MARGIN;
        int x = posX + MARGIN;
        int y = posY + MARGIN;

        languageList.setBounds(x, y, maxWidth, languageList.getPreferredSize(maxWidth));
        y += languageList.getHeight() + MARGIN;
    }


    @Override
    public final void onCheckChanged(LabeledCheckBox box, boolean isOn)
    {
    }
}

/*
 * Lays out simple HTML as rows of positioned words and draws them inside the component's bounds.
 * loadFile reads a class-path resource as UTF-8 and passes it to loadText, which stores the markup
 * and lays it out once a width is known. Layout is redone whenever the width differs from limit,
 * which setBounds, getContentHeight and paint all check, so setting limit to 0 forces a new pass.
 * layout and the drawing loop both lock this object, so paint never sees half-built lines.
 */
package app.svg.markup;

import app.dialog.Font;
import app.dialog.Graphics;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.Theme;
import de.bravemex.platform.Colour;
import de.bravemex.platform.TextRenderer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Shows simple HTML: text wrapped to the width of the view, with b, br, p and font size. The
 * text inside head and title is not shown. Each laid-out word is a {@link ParseContext}, each
 * line a {@link ContextList}.
 */
public final class Config extends BaseComponent {

    /**
     * The colour of the text.
     */
    public static Colour defaults = Theme.panelText;

    /**
     * Text heights for HTML font sizes 1 to 7, before scaling to the display.
     */
    private static final int[] SIZES = { 24, 27, 30, 33, 36, 40, 44 };

    /**
     * The width the text was laid out for, 0 before the first layout.
     */
    int limit = 0;

    private String markup = "";
    private final Vector lines = new Vector();
    private int contentHeight = 0;

    public Config(ContainerPanel owner) {
        super(owner);
    }

    /**
     * @return the height of the laid-out text
     */
    public int getContentHeight() {
        if (width > 0 && width != limit) {
            layout();
        }
        return contentHeight;
    }

    /**
     * Shows the HTML file at the given path. A "resource://" prefix stands for the root of the
     * class path, as does a path without one.
     */
    public void loadFile(String path) {
        String name = path;
        if (MarkupToken.startsWithIgnoreCase(MarkupToken.originOf(path), "resource://")) {
            name = "/" + path.substring(11);
        }
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        String text = "";
        try {
            // A missing resource or a read error leaves the text empty, so the view goes blank
            // instead of failing.
            InputStream in = Config.class.getResourceAsStream(name);
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int len;
                while ((len = in.read(b)) >= 0) {
                    bytes.write(b, 0, len);
                }
                in.close();
                text = new String(bytes.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            text = "";
        }
        loadText(text);
    }

    /**
     * Shows the given HTML text.
     */
    public void loadText(String text) {
        markup = text != null ? text : "";
        // Zeroing limit forces a new layout even when the width is unchanged. With no width yet,
        // layout waits for setBounds, getContentHeight or paint.
        limit = 0;
        if (width > 0) {
            layout();
        }
        repaint();
    }

    @Override
    public boolean setBounds(int x, int y, int w, int h) {
        boolean changed = super.setBounds(x, y, w, h);
        if (w > 0 && w != limit) {
            layout();
        }
        return changed;
    }

    private static Font font(int size, boolean bold) {
        // The size is clamped to 1..7 here, so size 0 uses 24 and size 9 uses 44, before
        // scaleDisplay is applied.
        int h = SIZES[Math.max(1, Math.min(7, size)) - 1];
        return TextRenderer.getFont(MainScreen.scaleDisplay(h), bold ? Font.Style_Bold : Font.STYLE_PLAIN);
    }

    /**
     * Breaks the markup into lines of words that fit the width.
     */
    private synchronized void layout() {
        // Returns every word and line of the last layout to their pools before the list is
        // cleared; after removeAllElements they could no longer be reached.
        for (int i = 0; i < lines.size(); i++) {
            ContextList line = (ContextList) lines.elementAt(i);
            for (int j = 0; j < line.items.size(); j++) {
                ParseContext.recycle((ParseContext) line.get(j));
            }
            ContextList.recycle(line);
        }
        lines.removeAllElements();

        ParseState state = new ParseState(this, this);
        state.limit = width;
        // level: the HTML font size; hasStyle: bold; depth: inside head or title
        state.level = 3;
        state.pathMatrix = font(state.level, false);
        // Stack of font levels saved by each open font tag. A closing font restores the top one,
        // and a closing font with nothing saved is ignored.
        Vector sizes = new Vector();
        ContextList line = null;

        MarkupToken token = new MarkupToken();
        int index = 0;
        int n = markup.length();
        while (index < n) {
            index = token.parseAt(markup, index);
            if (token.kind == 1) {
                String tag = token.tagName.toLowerCase();
                boolean closing = token.isClosing();
                if (tag.equals("head") || tag.equals("title")) {
                    // A counter, so text shows again only after all nested head and title elements
                    // have closed.
                    state.depth += closing ? -1 : 1;
                } else if (tag.equals("b") || tag.equals("strong")) {
                    // A flag, not a count: the first closing b or strong turns bold off.
                    state.hasStyle = !closing;
                } else if (tag.equals("font")) {
                    if (closing) {
                        if (!sizes.isEmpty()) {
                            state.level = ((Integer) sizes.lastElement()).intValue();
                            sizes.removeElementAt(sizes.size() - 1);
                        }
                    } else {
                        sizes.addElement(Integer.valueOf(state.level));
                        String size = token.findAttribute("size");
                        if (size != null) {
                            try {
                                // A leading plus is removed before parsing, while parseInt reads a
                                // minus sign itself. From level 3, "+2" gives 5, "-1" gives 2 and
                                // "5" gives 5, and text that is not a number leaves the level as
                                // it was. The level itself is not clamped; font does that.
                                int v = Integer.parseInt(size.trim().startsWith("+") ? size.trim().substring(1) : size.trim());
                                state.level = size.trim().startsWith("+") || size.trim().startsWith("-") ? state.level + v : v;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                } else if (tag.startsWith("br") || tag.equals("p")) {
                    // a break ends the line; an empty line still takes the height of the font
                    if (line == null) {
                        state.offsetY += state.pathMatrix.getHeight();
                    }
                    // A break right after another one finds no open line, so it adds one empty row
                    // of the current font height before endLine resets offsetX.
                    line = endLine(line, state);
                }
                // The font is rebuilt after every tag, known or not.
                state.pathMatrix = font(state.level, state.hasStyle);
                continue;
            }
            if (state.depth > 0) {
                continue;
            }
            // text: placed word by word
            String text = token.text;
            int i = 0;
            while (i < text.length()) {
                int start = i;
                // Each word keeps its trailing whitespace, and space records whether any followed
                // within this token. For "Hi there" the words are "Hi " and "there".
                while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                boolean space = i < text.length();
                while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                if (i == start) {
                    break;
                }
                String word = text.substring(start, i);
                String visible = word.trim();
                Font f = state.pathMatrix;
                int w = f.stringWidth(visible);
                // Wraps before a word that would pass the right edge, but only when the line
                // already holds something, so a word wider than the view still gets a row of its
                // own and overflows.
                if (line != null && state.offsetX + w > state.limit && visible.length() > 0) {
                    line = endLine(line, state);
                }
                if (line == null) {
                    // Whitespace alone never starts a line, so blanks at the start of a row are
                    // dropped. On an open line it is kept as an empty word that moves offsetX.
                    if (visible.length() == 0) {
                        continue;
                    }
                    line = ContextList.obtain(0);
                    lines.addElement(line);
                }
                ParseContext word2 = ParseContext.obtain(w, f, line);
                word2.label = visible;
                word2.cursor = state.offsetX;
                word2.viewY = state.offsetY;
                word2.viewHeight = f.getHeight();
                // The colour is read from defaults now, so a change to defaults shows only after
                // the next layout.
                word2.dpi = defaults.getRgb();
                line.add(word2);
                line.depth = Math.max(line.depth, f.getHeight());
                // The advance includes the trailing whitespace, so in the example "there" starts
                // at stringWidth("Hi ").
                state.offsetX += space ? f.stringWidth(word) : w;
            }
        }
        // Closes the last open line; contentHeight is then the bottom of the last row, and limit
        // records the width that was laid out.
        endLine(line, state);
        contentHeight = state.offsetY;
        limit = width;
    }

    /**
     * Closes the line: the words of it share the baseline of the highest one.
     */
    private static ContextList endLine(ContextList line, ParseState state) {
        if (line != null) {
            for (int i = 0; i < line.items.size(); i++) {
                ParseContext c = (ParseContext) line.get(i);
                // Aligns bottoms to the tallest word. At offsetY 100 with heights 30 and 40, depth
                // is 40, the 30-high word gets viewY 110 and the 40-high one 100, and offsetY
                // becomes 140.
                c.viewY = state.offsetY + line.depth - c.viewHeight;
            }
            state.offsetY += line.depth;
        }
        state.offsetX = 0;
        return null;
    }

    @Override
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        if (width > 0 && width != limit) {
            layout();
        }
        applyClip(g);
        synchronized (this) {
            for (int i = 0; i < lines.size(); i++) {
                ContextList line = (ContextList) lines.elementAt(i);
                for (int j = 0; j < line.items.size(); j++) {
                    ParseContext c = (ParseContext) line.get(j);
                    g.setFont(c.matrix);
                    g.setColor(c.dpi);
                    g.drawString(c.label, posX + c.cursor, posY + c.viewY, Graphics.Position_UpperLeft);
                }
            }
        }
        restoreClip(g);
    }
}

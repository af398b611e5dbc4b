/*
 * Turns the SAX callbacks of one SVG document into drawing calls on a Picture. The first svg
 * element starts recording at its width and height, and the end of the outermost one stops it;
 * elements met before that are not drawn. The two stacks, states and saved, gain one entry for
 * each element that is not hidden and lose it again in endElement. They give each element its
 * inherited style and a canvas restore for each transform. Call reset before reusing a handler on
 * another document.
 */
package app.svg.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Records the SAX events of an SVG document into a Picture. It draws svg, g, rect, circle,
 * ellipse, line, polyline, polygon, path and text; fill, stroke, stroke-width, font-size and
 * text-anchor are inherited from the enclosing elements. An element with display="none" is
 * skipped with everything inside it.
 */
final class CanvasHandler extends DefaultHandler {
    private final Picture picture;
    /**
     * Null until the first svg element starts recording; reset sets it back to null.
     */
    private Canvas canvas;

    /**
     * The size of the picture, from the width and height of the root element.
     */
    RectF bounds = null;
    /**
     * The area the drawn shapes cover; top is infinite while nothing was drawn.
     */
    RectF limits = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

    /**
     * Both must be non-null for paint to swap a colour.
     */
    private Integer searchColor = null;
    private Integer replaceColor = null;

    /**
     * depth inside a hidden element, 0 when drawing
     */
    private int hiddenDepth = 0;
    /**
     * one entry per open element: whether it saved the canvas
     */
    private final ArrayList saved = new ArrayList();
    /**
     * the inherited presentation values, one State per open element
     */
    private final ArrayList states = new ArrayList();

    /**
     * Collects the characters of the open text element and is null outside one; characters of
     * elements nested inside text are collected too.
     */
    private StringBuilder text = null;
    private float textX;
    private float textY;

    /**
     * Presentation values for one element; copy lets a child start from its parent's values and
     * change only those it sets.
     */
    private static final class State {
        Integer fill = Integer.valueOf(0x000000);
        Integer stroke = null;
        float strokeWidth = 1.0F;
        float fontSize = 16.0F;
        String anchor = "start";

        State copy() {
            State s = new State();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.fontSize = fontSize;
            s.anchor = anchor;
            return s;
        }
    }

    CanvasHandler(Picture picture, byte marker) {
        this.picture = picture;
    }

    /**
     * Colours equal to search are drawn as replace.
     */
    void setColorSwap(Integer search, Integer replace) {
        this.searchColor = search;
        this.replaceColor = replace;
    }

    /**
     * Forgets the state of an earlier walk.
     */
    void reset() {
        // bounds and the picture are left as they are; the next svg element replaces bounds
        // because canvas is null again.
        hiddenDepth = 0;
        canvas = null;
        saved.clear();
        states.clear();
        text = null;
        limits.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // Inside a hidden element only the depth is counted, so the matching endElement calls
        // bring it back to 0 without touching the stacks, which the hidden element never added to.
        if (hiddenDepth > 0) {
            hiddenDepth++;
            return;
        }
        StyledAttributes attrs = new StyledAttributes(atts, (byte) 0);
        if ("none".equals(attrs.getString("display"))) {
            hiddenDepth = 1;
            return;
        }

        // The root element starts from the defaults; every other element starts from a copy of its
        // parent's values.
        State state = states.isEmpty() ? new State() : ((State) states.get(states.size() - 1)).copy();
        readState(attrs, state);
        states.add(state);

        if (localName.equals("svg")) {
            // Only the first svg begins recording, and svg elements never apply a transform
            // attribute. Sizes round up, so a width of 100.5 records 101 pixels wide.
            if (canvas == null) {
                float w = SvgParser.getFloatAttribute("width", atts, Float.valueOf(0.0F)).floatValue();
                float h = SvgParser.getFloatAttribute("height", atts, Float.valueOf(0.0F)).floatValue();
                bounds = new RectF(0.0F, 0.0F, w, h);
                canvas = picture.beginRecording((int) Math.ceil(w), (int) Math.ceil(h));
            }
            saved.add(Boolean.FALSE);
            return;
        }
        // Anything before the root svg still keeps the stacks balanced but draws nothing.
        if (canvas == null) {
            saved.add(Boolean.FALSE);
            return;
        }

        String transform = attrs.getString("transform");
        Matrix matrix = transform != null ? SvgParser.parseTransform(transform) : null;
        // The save and concat stay in effect until this element ends, so a transform on g applies
        // to every child.
        if (matrix != null) {
            canvas.save();
            canvas.concat(matrix);
        }
        saved.add(Boolean.valueOf(matrix != null));

        // The text is drawn in endElement, once all of its characters are in.
        if (localName.equals("text")) {
            textX = SvgParser.getFloatAttribute("x", atts, Float.valueOf(0.0F)).floatValue();
            textY = SvgParser.getFloatAttribute("y", atts, Float.valueOf(0.0F)).floatValue();
            text = new StringBuilder();
            return;
        }

        Path path = shape(localName, atts);
        if (path != null) {
            draw(path, state);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (hiddenDepth == 0 && text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (hiddenDepth > 0) {
            hiddenDepth--;
            return;
        }
        // Pops this element's own values, so text uses the fill, font size and anchor set on the
        // text element or inherited by it.
        State state = (State) states.remove(states.size() - 1);
        if (localName.equals("text") && text != null) {
            drawText(text.toString().trim(), state);
            text = null;
        }
        if (((Boolean) saved.remove(saved.size() - 1)).booleanValue()) {
            canvas.restore();
        }
        // Only the end of the outermost element, when the stack is empty again, finishes the
        // recording.
        if (localName.equals("svg") && states.isEmpty() && canvas != null) {
            picture.endRecording();
        }
    }

    private void readState(StyledAttributes attrs, State state) {
        String fill = attrs.getString("fill");
        if (fill != null) {
            // "none" turns filling or stroking off for this element and its children; an absent
            // attribute keeps the inherited value.
            state.fill = fill.equals("none") ? null : attrs.getColor("fill");
        }
        String stroke = attrs.getString("stroke");
        if (stroke != null) {
            state.stroke = stroke.equals("none") ? null : attrs.getColor("stroke");
        }
        Float f = attrs.getFloat("stroke-width");
        if (f != null) {
            state.strokeWidth = f.floatValue();
        }
        f = attrs.getFloat("font-size");
        if (f != null) {
            state.fontSize = f.floatValue();
        }
        String anchor = attrs.getString("text-anchor");
        if (anchor != null) {
            state.anchor = anchor;
        }
    }

    /**
     * @return the outline of a shape element, or null for anything else
     */
    private static Path shape(String name, Attributes atts) {
        Path path = null;
        if (name.equals("path")) {
            String d = SvgParser.getAttributeValue("d", atts);
            if (d != null) {
                path = SvgParser.parsePath(d);
            }
        } else if (name.equals("rect")) {
            float x = number("x", atts);
            float y = number("y", atts);
            float w = number("width", atts);
            float h = number("height", atts);
            Float rx = SvgParser.getFloatAttribute("rx", atts);
            Float ry = SvgParser.getFloatAttribute("ry", atts);
            // A missing corner radius copies the other one, so rx="5" alone gives 5 by 5, and
            // neither gives a sharp rectangle.
            float rxv = rx != null ? rx.floatValue() : (ry != null ? ry.floatValue() : 0.0F);
            float ryv = ry != null ? ry.floatValue() : rxv;
            path = new Path();
            if (rxv > 0 || ryv > 0) {
                path.addRoundRect(new RectF(x, y, x + w, y + h), rxv, ryv, Path.Direction.CW);
            } else {
                path.addRect(x, y, x + w, y + h, Path.Direction.CW);
            }
        } else if (name.equals("circle")) {
            path = new Path();
            path.addCircle(number("cx", atts), number("cy", atts), number("r", atts), Path.Direction.CW);
        } else if (name.equals("ellipse")) {
            float cx = number("cx", atts);
            float cy = number("cy", atts);
            float rx = number("rx", atts);
            float ry = number("ry", atts);
            path = new Path();
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if (name.equals("line")) {
            path = new Path();
            path.moveTo(number("x1", atts), number("y1", atts));
            path.lineTo(number("x2", atts), number("y2", atts));
        } else if (name.equals("polyline") || name.equals("polygon")) {
            NumberList points = SvgParser.getNumberListAttribute("points", atts);
            // Points are read as x,y pairs and an odd last value is ignored. "0,0 10,0 10,10"
            // moves to 0,0 and draws lines to 10,0 and 10,10; polygon then closes back to 0,0.
            if (points != null && points.values.size() >= 2) {
                path = new Path();
                path.moveTo((Float) points.values.get(0), (Float) points.values.get(1));
                for (int i = 2; i + 1 < points.values.size(); i += 2) {
                    path.lineTo((Float) points.values.get(i), (Float) points.values.get(i + 1));
                }
                if (name.equals("polygon")) {
                    path.close();
                }
            }
        }
        // Missing coordinates default to 0 through number(). Elements such as g give null and draw
        // nothing themselves.
        return path;
    }

    private static float number(String name, Attributes atts) {
        return SvgParser.getFloatAttribute(name, atts, Float.valueOf(0.0F)).floatValue();
    }

    private void draw(Path path, State state) {
        RectF box = new RectF();
        // The box is in the element's own coordinates: neither the canvas transform nor the stroke
        // width is applied to it.
        path.computeBounds(box, false);
        if (state.fill != null) {
            Paint paint = paint(state.fill);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
            // The empty start rectangle is replaced by the first box, and later boxes enlarge it.
            limits.union(box);
        }
        // Stroke is drawn after fill, so it lies on top.
        if (state.stroke != null) {
            Paint paint = paint(state.stroke);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(state.strokeWidth);
            canvas.drawPath(path, paint);
            limits.union(box);
        }
    }

    private void drawText(String s, State state) {
        // Text needs a fill; stroke is not used for text, and text does not enter limits.
        if (s.length() == 0 || state.fill == null) {
            return;
        }
        Paint paint = paint(state.fill);
        paint.setTextSize(state.fontSize);
        // Any other anchor, start included, keeps Paint's default left alignment.
        if (state.anchor.equals("middle")) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else if (state.anchor.equals("end")) {
            paint.setTextAlign(Paint.Align.RIGHT);
        }
        canvas.drawText(s, textX, textY, paint);
    }

    private Paint paint(Integer color) {
        int rgb = color.intValue();
        // Compared before alpha is added, so search 0xFF0000 with replace 0x0000FF draws red parts
        // blue.
        if (searchColor != null && replaceColor != null && rgb == searchColor.intValue()) {
            rgb = replaceColor.intValue();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Forces full opacity, so 0x336699 becomes 0xFF336699.
        paint.setColor(0xFF000000 | rgb);
        return paint;
    }
}

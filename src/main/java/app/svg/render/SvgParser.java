/*
 * Renders a DOM SVG document into a Picture by walking its elements with a CanvasHandler. It also
 * provides static helpers: attribute lookup by local name, float and number-list parsing,
 * transform parsing into a Matrix, and path-data parsing into a Path. parseNumberList feeds
 * parseTransform, and parsing failures in parseDocument end in a null result.
 */
package app.svg.render;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;

import java.util.ArrayList;

import org.dom.sax.tree.walk.DomWalker;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * Entry point for rendering parsed SVG documents to reusable pictures.
 */
public final class SvgParser {
    /**
     * Walks the root element with a fresh handler that records into a new Picture, then wraps that
     * picture with the handler's bounds. setColorSwap and reset are called before the walk starts.
     * Any exception is printed and turned into null, so callers must check for null.
     */
    public static RenderResult parseDocument(Document desc) {
        RenderResult result;
        try {
            DomWalker parser = new DomWalker();
            Picture target = new Picture();
            CanvasHandler handler = new CanvasHandler(target, (byte) 0);
            handler.setColorSwap(Integer.valueOf(0), Integer.valueOf(0));
            handler.reset();
            parser.walk(desc.getDocumentElement(), handler);
            result = new RenderResult(target, handler.bounds);
            // The clip is set only when limits.top is finite; otherwise the result keeps its null
            // clip.
            if (!Float.isInfinite(handler.limits.top)) {
                result.setClip(handler.limits);
            }

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a single SVG transform function; returns null for unknown or incomplete ones.
     */
    static Matrix parseTransform(String s) {
        // Only the function at the start of s is read, and parseNumberList stops at its ')', so
        // for "translate(10) scale(2)" only the translation comes back.
        if (s.startsWith("matrix(")) {
            NumberList np = parseNumberList(s.substring(7));
            if (np.values.size() == 6) {
                Matrix matrix = new Matrix();
                // SVG's a b c d e f fill the matrix by columns, giving the rows [a c e], [b d f]
                // and [0 0 1]; matrix(1,0,0,1,10,20) is a move by 10, 20.
                matrix.setValues(new float[]{(Float) np.values.get(0), (Float) np.values.get(2), (Float) np.values.get(4),
                        (Float) np.values.get(1), (Float) np.values.get(3), (Float) np.values.get(5), 0.0F, 0.0F, 1.0F});
                return matrix;
            }
        } else if (s.startsWith("translate(")) {
            NumberList np = parseNumberList(s.substring(10));
            if (np.values.size() > 0) {
                float tx = (Float) np.values.get(0);
                // A missing y translation defaults to 0.
                float ty = np.values.size() > 1 ? ((Float) np.values.get(1)).floatValue() : 0.0F;
                Matrix matrix = new Matrix();
                matrix.postTranslate(tx, ty);
                return matrix;
            }
        } else if (s.startsWith("scale(")) {
            NumberList np = parseNumberList(s.substring(6));
            if (np.values.size() > 0) {
                float sx = (Float) np.values.get(0);
                // A single factor scales both axes, so scale(2) gives 2 and 2.
                float sy = np.values.size() > 1 ? ((Float) np.values.get(1)).floatValue() : sx;
                Matrix matrix = new Matrix();
                matrix.postScale(sx, sy);
                return matrix;
            }
        } else if (s.startsWith("skewX(")) {
            NumberList np = parseNumberList(s.substring(6));
            if (np.values.size() > 0) {
                float angle = (Float) np.values.get(0);
                Matrix matrix = new Matrix();
                // The angle is in degrees and turns into a shear factor through its tangent, so
                // skewX(45) gives a factor of 1.
                matrix.postSkew((float) Math.tan(Math.toRadians(angle)), 0.0F);
                return matrix;
            }
        } else if (s.startsWith("skewY(")) {
            NumberList np = parseNumberList(s.substring(6));
            if (np.values.size() > 0) {
                float angle = (Float) np.values.get(0);
                Matrix matrix = new Matrix();
                matrix.postSkew(0.0F, (float) Math.tan(Math.toRadians(angle)));
                return matrix;
            }
        } else if (s.startsWith("rotate(")) {
            NumberList np = parseNumberList(s.substring(7));
            if (np.values.size() > 0) {
                float angle = (Float) np.values.get(0);
                float cx = 0.0F;
                float cy = 0.0F;
                // The centre is used only when both cx and cy are given; rotate(30,5) turns about
                // the origin.
                if (np.values.size() > 2) {
                    cx = (Float) np.values.get(1);
                    cy = (Float) np.values.get(2);
                }
                Matrix matrix = new Matrix();
                // Moving the centre to the origin, rotating and then moving back turns about the
                // centre: rotate(90,10,10) sends (20,10) to (10,20).
                matrix.postTranslate(-cx, -cy);
                matrix.postRotate(angle);
                matrix.postTranslate(cx, cy);
                return matrix;
            }
        }
        return null;
    }

    /**
     * Builds a path from SVG path data; arc commands only move the current point.
     */
    static Path parsePath(String s) {
        int n = s.length();
        PathTokenizer tokenizer = new PathTokenizer(s);
        tokenizer.skipWhitespace();
        Path path = new Path();
        // lastX and lastY track the current point for absolute H and V and for relative commands.
        // lastX1 and lastY1 keep the last cubic's second control point for S.
        float lastX = 0.0F;
        float lastY = 0.0F;
        // Start of the current subpath, restored as the current point on close.
        float subpathX = 0.0F;
        float subpathY = 0.0F;
        float lastX1 = 0.0F;
        float lastY1 = 0.0F;
        while (tokenizer.position < n) {
            char cmd = s.charAt(tokenizer.position);
            tokenizer.advance();
            boolean wasCurve = false;
            switch (cmd) {
                case 'A':
                case 'a': {
                    // The radii, the rotation and the two flags are read and dropped; only the end
                    // point is kept.
                    tokenizer.nextFloat();
                    tokenizer.nextFloat();
                    tokenizer.nextFloat();
                    tokenizer.nextFloat();
                    tokenizer.nextFloat();
                    float ax = tokenizer.nextFloat();
                    float ay = tokenizer.nextFloat();
                    if (cmd == 'a') {
                        lastX += ax;
                        lastY += ay;
                        break;
                    }
                    lastX = ax;
                    lastY = ay;
                    break;
                }
                case 'C':
                case 'c': {
                    float x1 = tokenizer.nextFloat();
                    float y1 = tokenizer.nextFloat();
                    lastX1 = tokenizer.nextFloat();
                    lastY1 = tokenizer.nextFloat();
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    // The relative form offsets all three points by the start point: from (10,10),
                    // "c 0,0 5,0 5,5" draws to (15,15) with controls (10,10) and (15,10).
                    if (cmd == 'c') {
                        x1 += lastX;
                        lastX1 += lastX;
                        x += lastX;
                        y1 += lastY;
                        lastY1 += lastY;
                        y += lastY;
                    }
                    path.cubicTo(x1, y1, lastX1, lastY1, x, y);
                    lastY = y;
                    lastX = x;
                    wasCurve = true;
                    break;
                }
                case 'H':
                case 'h': {
                    float x = tokenizer.nextFloat();
                    if (cmd == 'h') {
                        path.rLineTo(x, 0.0F);
                        lastX += x;
                        break;
                    }
                    path.lineTo(x, lastY);
                    lastX = x;
                    break;
                }
                case 'L':
                case 'l': {
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (cmd == 'l') {
                        path.rLineTo(x, y);
                        lastX += x;
                        lastY += y;
                        break;
                    }
                    path.lineTo(x, y);
                    lastX = x;
                    lastY = y;
                    break;
                }
                case 'M':
                case 'm': {
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (cmd == 'm') {
                        path.rMoveTo(x, y);
                        lastX += x;
                        lastY += y;
                        // The subpath starts where the relative move lands: from (10,10), "m 5,5"
                        // sets it to (15,15).
                        subpathX = lastX;
                        subpathY = lastY;
                        break;
                    }
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    subpathX = x;
                    subpathY = y;
                    break;
                }
                case 'S':
                case 's': {
                    float x2 = tokenizer.nextFloat();
                    float y2 = tokenizer.nextFloat();
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (cmd == 's') {
                        x2 += lastX;
                        x += lastX;
                        y2 += lastY;
                        y += lastY;
                    }
                    // The first control point reflects the previous second control point through
                    // the current point: after a curve ending at (15,15) with control (15,10), it
                    // is (15,20).
                    path.cubicTo(lastX * 2.0F - lastX1, lastY * 2.0F - lastY1, x2, y2, x, y);
                    lastY1 = y2;
                    lastX1 = x2;
                    lastY = y;
                    lastX = x;
                    wasCurve = true;
                    break;
                }
                case 'V':
                case 'v': {
                    float y = tokenizer.nextFloat();
                    if (cmd == 'v') {
                        path.rLineTo(0.0F, y);
                        lastY += y;
                        break;
                    }
                    path.lineTo(lastX, y);
                    lastY = y;
                    break;
                }
                case 'Z':
                case 'z':
                    path.close();
                    // Close puts the current point back at the subpath start, so relative commands
                    // that follow measure from there.
                    lastX = subpathX;
                    lastY = subpathY;
                    break;
                // Q, T and any other character are skipped without reading arguments.
                default:
                    break;
            }
            // Without a curve, the reflected control point is the current point.
            if (!wasCurve) {
                lastY1 = lastY;
                lastX1 = lastX;
            }
            tokenizer.skipWhitespace();
        }
        return path;
    }

    static Float getFloatAttribute(String attributeName, Attributes attrs) {
        return getFloatAttribute(attributeName, attrs, null);
    }

    /**
     * A trailing "px" is dropped, so "12px" gives 12.0; any other suffix makes Float.parseFloat
     * throw NumberFormatException to the caller. defaultVal is returned only when the attribute is
     * absent.
     */
    static Float getFloatAttribute(String attributeName, Attributes attrs, Float defaultVal) {
        String valStr = getAttributeValue(attributeName, attrs);
        if (valStr != null) {
            if (valStr.endsWith("px")) {
                valStr = valStr.substring(0, valStr.length() - 2);
            }

            defaultVal = Float.valueOf(Float.parseFloat(valStr));
        }

        return defaultVal;
    }

    /**
     * Splits s into floats at tabs, newlines, spaces, commas and '-', where a '-' starts the next
     * number instead of being dropped. It stops at ')' or a path command letter and returns the
     * values together with that character's index.
     */
    static NumberList parseNumberList(String s) {
        int n = s.length();
        int p = 0;
        ArrayList out = new ArrayList();
        boolean skipCommaWhitespace = false;

        // Starting at 1 means the first character is never taken as a separator, so a leading '-'
        // stays with the first number.
        for (int i = 1; i < n; ++i) {
            if (skipCommaWhitespace) {
                skipCommaWhitespace = false;
            } else {
                char c = s.charAt(i);
                switch (c) {
                    case '\t':
                    case '\n':
                    case ' ':
                    case ',':
                    case '-':
                        String str = s.substring(p, i);
                        if (str.trim().length() > 0) {
                            Float val = Float.valueOf(Float.parseFloat(str));
                            out.add(val);
                            if (c == '-') {
                                p = i;
                            } else {
                                p = i + 1;
                                // The character after the separator that ends a number is skipped
                                // unchecked, so in "1, 2" the ", " counts as one gap.
                                skipCommaWhitespace = true;
                            }
                        } else {
                            // An empty piece means two separators in a row, and p moves past this
                            // one.
                            p += 1;
                        }
                        continue;
                    case ')':
                    case 'A':
                    case 'C':
                    case 'H':
                    case 'L':
                    case 'M':
                    case 'Q':
                    case 'S':
                    case 'T':
                    case 'V':
                    case 'Z':
                    case 'a':
                    case 'c':
                    case 'h':
                    case 'l':
                    case 'm':
                    case 'q':
                    case 's':
                    case 't':
                    case 'v':
                    case 'z':
                        String str2 = s.substring(p, i);
                        if (str2.trim().length() > 0) {
                            Float val2 = Float.valueOf(Float.parseFloat(str2));
                            out.add(val2);
                        }

                        // For "10,-5)": "10" is added at the comma, the flag skips the '-', and at
                        // ')' "-5" is added, returning index 5.
                        return new NumberList(out, i);
                }
            }
        }

        // With no terminator, the remaining text is parsed as the last number; a bad number here
        // is dropped without an error.
        String last = s.substring(p);
        if (last.length() > 0) {
            try {
                Float val3 = Float.valueOf(Float.parseFloat(last));
                out.add(val3);
            } catch (NumberFormatException e) {
            }

            p = s.length();
        }

        return new NumberList(out, p);
    }

    /**
     * Returns the parsed list for the first attribute whose local name equals localName exactly,
     * or null when there is none.
     */
    static NumberList getNumberListAttribute(String localName, Attributes attrs) {
        int length = attrs.getLength();

        for (int i = 0; i < length; ++i) {
            if (attrs.getLocalName(i).equals(localName)) {
                return parseNumberList(attrs.getValue(i));
            }
        }

        return null;
    }

    /**
     * Matches the local name case-sensitively; the first match wins, and null means the attribute
     * is absent.
     */
    static String getAttributeValue(String localName, Attributes attrs) {
        String value = null;
        int length = attrs.getLength();

        for (int i = 0; i < length; ++i) {
            if (attrs.getLocalName(i).equals(localName)) {
                value = attrs.getValue(i);
                break;
            }
        }

        return value;
    }
}

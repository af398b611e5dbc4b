/*
 * Holds the flags, counters, offsets and current group and element used while the markup model is
 * built. The constructor sets every field to its starting value and takes limit from the render
 * config.
 */
package app.svg.markup;

import app.dialog.Font;

/**
 * Mutable state used while constructing the markup model.
 */
final class ParseState {
    final Config config;
    boolean hasStyle;
    boolean hasTransform;
    boolean hasClip;
    boolean hasFill;
    int timestamp;
    int startTime;
    int count;
    int depth;
    int level;
    int limit;
    boolean inDefs;
    boolean inText;
    boolean inPattern;
    boolean hasViewBox;
    boolean closed;
    String lastName;
    int density;
    int offsetX;
    int offsetY;
    int offsetZ;
    ElementGroup currentStyle;
    ElementNode currentElement;
    Font pathMatrix;

    ParseState(Config config, Config renderConfig) {
        this.config = config;
        this.hasStyle = false;
        this.hasTransform = false;
        this.hasClip = false;
        this.hasFill = false;
        // timestamp and startTime both come from Config.defaults, so they start out equal.
        this.timestamp = Config.defaults.getRgb();
        this.startTime = this.timestamp;
        this.count = 0;
        this.depth = 0;
        this.level = 0;
        this.limit = 0;
        this.inDefs = false;
        this.inText = false;
        this.inPattern = false;
        this.hasViewBox = false;
        this.closed = false;
        this.lastName = null;
        this.density = 64;
        this.offsetX = 0;
        this.offsetY = 0;
        // offsetZ copies offsetY, which is 0 at this point.
        this.offsetZ = this.offsetY;
        this.currentStyle = null;
        this.currentElement = null;
        // Built from density 64 and zero offsets, so this line must follow those assignments.
        this.pathMatrix = Font.getFont(this.density, this.offsetX, this.offsetY);
        // Replaces the 0 set above. renderConfig is only read here and is not kept.
        this.limit = renderConfig.limit;
    }
}

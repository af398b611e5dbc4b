package app.svg.render;

import java.util.ArrayList;

/**
 * Parsed numeric values and parser position from an SVG data string.
 */
final class NumberList {
    ArrayList values;
    private int end;

    /**
     * cmdendindex is the index at which the number parser stopped.
     */
    public NumberList(ArrayList points, int cmdendindex) {
        this.values = points;
        this.end = cmdendindex;
    }
}

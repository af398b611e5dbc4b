package app.svg.render;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * Rendered SVG result containing a reusable picture and its bounds/clip information.
 */
public final class RenderResult {
    private RectF clip = null;
    private Picture picture;
    private RectF bounds;

    RenderResult(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public final Picture getPicture() {
        return this.picture;
    }

    /**
     * Package-private; clip stays null unless the parser found finite limits.
     */
    final void setClip(RectF clip) {
        this.clip = clip;
    }
}

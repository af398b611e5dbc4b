/*
 * Mutable holder for a Canvas reference, null until set, built through create.
 */
package app.svg;

import android.graphics.Canvas;

public final class CanvasHolder {

	public Canvas canvas;
	
	private CanvasHolder() {
	}
	
	public static CanvasHolder create() {
		return new CanvasHolder();
	}
	
}

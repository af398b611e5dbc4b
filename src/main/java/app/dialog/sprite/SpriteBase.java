package app.dialog.sprite;

/**
 * Subclasses fill the frame size; visible starts false, so a new sprite does not paint until
 * setVisible(true).
 */
public abstract class SpriteBase {

	protected int frameWidth;
	protected int frameHeight;
	protected boolean visible;
	protected int offsetX;
	protected int offsetY;

	
	/**
	 * returns if the sprite is currently visible
	 * @return true / false
	 */
	public final boolean isVisible() {
		return visible;
	}


	/**
	 * returns the frame width
	 * @return the frameWidth
	 */
	public final int getFrameWidth() {
		return frameWidth;
	}

	
	/**
	 * Get the height of the frame
	 * @return the frameHeight
	 */
	public final int getFrameHeight() {
		return frameHeight;
	}


	/**
	 * sets the sprite's visibility
	 * @param visible sprite visible
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	

	/**
	 * Set the x and y offset at which the sprite will be drawn
	 * @param x x position
	 * @param y y position
	 */
	public final void setOffset(int x, int y) {
		// The offset is where the frame is drawn on the target, not a position inside the image.
		offsetX = x;
		offsetY = y;
	}

}

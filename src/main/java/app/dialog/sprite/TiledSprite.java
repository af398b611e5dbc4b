package app.dialog.sprite;

import app.dialog.Graphics;
import app.dialog.Image;

/**
 * Frames are equal cells of one image, numbered row by row from the top left.
 */
public final class TiledSprite extends SpriteBase {

	private Image image;
	private int cellWidth;
	private int cellHeight;
	private int rows;
	private int columns;
	private int sequenceIndex;
	private int[] sequence;
	
	private int drawX;
	private int drawY;

	
	/**
	 * Updates the location of the draw area image when the frame number changes
	 */
	private void updateFrame() {
		
		// The sequence must not be empty and must hold tile numbers below columns * rows, or this
		// throws.
		int tile = sequence[sequenceIndex];
		
		int y = tile / columns;
		
		// For example, tile 7 with 3 columns and 16x16 cells gives drawX 16 and drawY 32.
		this.drawX = ( ( tile % columns ) ) * cellWidth;
		this.drawY = y * cellHeight;		
	}
	

	public TiledSprite(Image image, int cellWidth, int cellHeight) {
		this.setImage(image, cellWidth, cellHeight);
	}


	/**
	 * paints the sprite
	 * @param g graphics context for drawing
	 */
	public final void paint(Graphics g) {
		 if (visible) {
			 g.drawRegion(image, drawX, drawY, cellWidth, cellHeight, offsetX, offsetY);
		 }
	}


	/**
	 * Set the image to be represented as a set of frames
	 * @param image the image to be used as the source of the sprite's graphical data
	 * @param cellWidth width of each "block" making up the overall image
	 * @param cellHeight height of each "block" making up the overall image
	 */
	public final void setImage(Image image, int cellWidth, int cellHeight) {
		
		if (image == null) {
			throw new NullPointerException("Image must not be null");
		}
		
		if (cellWidth <= 0 || cellHeight <= 0) {
			throw new IllegalArgumentException("FrameWidth and frameHeight must be > 0");
		}

		if (image.getWidth() % cellWidth != 0) {
			throw new IllegalArgumentException("FrameWidth must be multiple of image width");
		}
		
		if (image.getHeight() % cellHeight != 0) {
			throw new IllegalArgumentException("FrameHeight(" + cellHeight + ") must be multiple of image height(" + image.getHeight() + ")");
		}
		
		this.image = image;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		
		// from the superclass SpriteBase
		this.frameWidth = cellWidth;
		this.frameHeight = cellHeight;

		// For example, a 64x32 image with 16x16 cells gives 4 columns, 2 rows and 8 frames.
		columns = image.getWidth() / cellWidth;
		rows = image.getHeight() / cellHeight;
		sequence = new int[columns*rows];
		// This replaces any sequence set before with the plain order 0 to n-1.
		for (int id = 0; id < sequence.length; id++) {
			sequence[id] = id;
		}

		// from zero
		sequenceIndex = 0;
		this.updateFrame();
	}


	/**
	 * @param sequence the sequence to set
	 */
	public final void setSequence(int[] sequence) {
		// Keeps the caller's array, so later changes to it change the animation.
		this.sequence = sequence;
		sequenceIndex = 0;
		this.updateFrame();
	}


	/**
	 * Set the current frame to be the first one in the sequence
	 */
	public final void reset() {
		if (sequence.length > 0) {
			this.sequenceIndex = 0;
			this.updateFrame();
		} else {
			// Only an empty sequence reaches here.
			throw new IndexOutOfBoundsException("sequenceIndex > frame sequence length");
		}
	}

	/**
	 * Move to the next frame in the sequence.
	 */
	public final void nextFrame() {
		sequenceIndex++;
		if (sequenceIndex >= sequence.length) {
			// Wraps around, so the animation loops.
			sequenceIndex = 0;
		}
		this.updateFrame();
	}

}

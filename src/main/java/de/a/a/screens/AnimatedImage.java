package de.a.a.screens;

import app.dialog.Image;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import app.dialog.sprite.TiledSprite;
import de.bravemex.platform.ImageCache;

/**
 * Animiertes Bild aus einer Matrix von Einzelbildern.
 */
public class AnimatedImage extends BaseComponent {
	
	private static Logger log = LoggerFactory.getLogger(AnimatedImage.class);
		
	/**
	 * One animation thread is shared by all instances, and it starts when the class loads.
	 */
	private static final AnimationLoop animator = new AnimationLoop();
	
	private TiledSprite image;
	private int columns = 1;
	private int rows = 1;
	private int[] maskPixels;
	
	/**
	 * Farbe, mit der das Bild zuletzt geladen wurde
	 */
	private int loadedState = -1;
	/**
	 * Name des animierten Bildes
	 */
	private String imageName;
	/**
	 * Ob die Animation laufen soll
	 */
	private boolean active;
	
	static {
		animator.start();
	}
	
	/**
	 * Erstellt ein animiertes Bild.
	 * 
	 * @param	simage 	Name des Animierten Bildes
	 * @param	framenr Höhe eines Einzelbildes
	 * @param	columns	Number of columns in the animation matrix
	 * @param	rows	Number of rows in the animation matrix
	 * @param	owner	Rendering-Container	
	 */
	public AnimatedImage(String simage, int framenr, int columns, int rows, ContainerPanel owner){
		super(owner);
		this.imageName = simage;
		this.columns = columns;
		this.rows = rows;
		this.active = false;		
		loadFrame(framenr);
	}
	
	private void loadFrame(int framenr){
		// The sheet is fetched tinted with the current accent. Frame size is the sheet divided by
		// columns and rows: a 400x200 sheet with 4 columns and 2 rows gives 100x100 frames. On a
		// null result nothing changes.
		Image framenumbers = ImageCache.getImage(this.imageName,this.rows * framenr,Theme.iconAccent.getRgb());
				
		if (framenumbers != null){
			// Recorded so paint reloads after the accent changes.
			this.loadedState = Theme.iconAccent.getRgb();
			if (this.image == null){
				this.image = new TiledSprite(framenumbers, framenumbers.getWidth() / this.columns, framenumbers.getHeight() / this.rows);
			} else {
				this.image.setImage(framenumbers, framenumbers.getWidth() / this.columns, framenumbers.getHeight() / this.rows);
			}
			// The mask is reapplied on every load, so a mask set earlier survives reloads.
			this.image.setOffset(posX, posY);
			if (this.maskPixels != null){
				this.image.setSequence(this.maskPixels);
			}
			this.image.setVisible(this.visible);
			// Component size follows the frame size.
			this.height = this.image.getFrameHeight();
			this.width = this.image.getFrameWidth();
		}
	}
	
	/**
	 * Entferne das geladene Bild
	 */
	public final void disposeImage(){
		if (this.image != null){
			this.image.reset();
		}
	}
	
	/* (non-Javadoc)
	 * @see de.talrolor.remote.screens.BaseComponent#paint(Graphics)
	 */
	public final void paint(Graphics g){
		// reload if the accent color has changed
		if (loadedState != Theme.iconAccent.getRgb()){
			loadFrame(height);
		}
		// Requires that a frame has loaded.
		this.image.paint(g);			
	}
	
	/**
	 * Sets the frame sequence of the animation.
	 * 
	 * @param maskPixels		The frame indices
	 */
	public final void setPixelMask(int[] maskPixels){
		this.maskPixels = maskPixels;
		if (this.image != null){
			this.image.setSequence(this.maskPixels);
		}
	}
	
	/**
	 * Schaltet die Animation ein Bild weiter.
	 */
	public final void flushImage(){
		if (this.image != null){
			this.image.nextFrame();
		}
	}
	
	/* (non-Javadoc)
	 * @see de.talrolor.remote.screens.BaseComponent#setVisible(boolean)
	 */
	public final void setVisible(boolean visible){
		super.setVisible(visible);
		if (this.image != null){
			this.image.setVisible(visible);
		}
		// Registered only while both visible and active; otherwise removal also disposes the
		// image.
		if (this.isVisible() && this.active){
			animator.addTask(this);
		} else {
			animator.removeTask(this);
		}
	}
	
	/**
	 * Set the state of the animation
	 */
	public final void setAnimating(boolean enable){
		this.active = enable;
		if (this.isVisible() && this.active){
			animator.addTask(this);
		} else {
			animator.removeTask(this);
		}
	}
	
	/**
	 * Zentriert das Bild auf den angegebenen Punkt.
	 * 
	 * @param	cx	X-Wert des Mittelpunkts
	 * @param	cy	Y-Wert des Mittelpunkts
	 * 
	 */	
	public final void centerAt(int cx, int cy){
		super.centerAt(cx, cy);
		// Centred on the frame size, not the sheet size.
		this.image.setOffset(cx - this.image.getFrameWidth() / 2, cy - this.image.getFrameHeight() / 2);
	}
	
	/* (non-Javadoc)
	 * @see de.talrolor.remote.screens.BaseComponent#requestRepaint()
	 */
	public final void requestRepaint(){
		if (this.isVisible() && this.owner != null){
			this.owner.requestRepaint();
		}
	}
}

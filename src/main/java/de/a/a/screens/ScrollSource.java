package de.a.a.screens;

/**
 * Base class for the scrollable content of a FlingContainer.
 */
public abstract class ScrollSource extends ContainerPanel {
	
	/**
	 * Returns the extent of the content for the given size.
	 * 
	 * @param width		The available width
	 * @param height	The available height
	 */
	public abstract int getOffset(int width, int height);
	
	/**
	 * Constructor
	 */
	public ScrollSource(ContainerPanel owner){
		// setSource replaces this owner with the FlingContainer.
		super(owner);
	}
}

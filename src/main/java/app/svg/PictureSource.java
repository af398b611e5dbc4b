package app.svg;

import android.graphics.Picture;

import java.io.InputStream;

/**
 * abstract base for any picture content source
 */
public abstract class PictureSource {

	
	/**
	 * Every source is an SvgPicture, and the stream is parsed right away in its constructor.
	 */
	public static PictureSource open(final InputStream stream) {
		 return new SvgPicture(stream);
	}


	/**
	 * get the width of the opened picture
	 */
	public abstract int getWidth();


	/**
	 * get the height of the opened picture
	 */
	public abstract int getHeight();

	
	/**
	 * get the picture content
	 */
	public abstract Picture getPicture();
	
}

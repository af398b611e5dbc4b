package app.svg;

import app.svg.render.SvgParser;

import android.graphics.Picture;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SvgPicture extends PictureSource {

	/**
	 * One builder is shared by every SvgPicture; if it cannot be created it stays null and every
	 * later parse fails.
	 */
	private static final DocumentBuilderFactory factory;
	private static DocumentBuilder builder;
	static {
		factory = DocumentBuilderFactory.newInstance();
		try {
			builder = factory.newDocumentBuilder();
		}
		catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	Document document;
	int width;
	int height;

	
	protected SvgPicture(InputStream stream) {
		super();
		
		// A "px" unit is dropped, as the renderer does. Any other failure is printed and swallowed;
		// width and height then stay 0 and the document may stay null.
		try {
			document = builder.parse(stream);
			
			Element elemSvg = document.getDocumentElement();

			// get the width
			width = (int)Double.parseDouble(elemSvg.getAttribute("width").replace("px", ""));

			// get the height
			height = (int)Double.parseDouble(elemSvg.getAttribute("height").replace("px", ""));
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	
	public final Document getDocument() {
		return document;
	}
	
	
	public final void setWidth(int width) {
		this.width = width;
	}

	
	/**
	 * get the width of the opened picture
	 */
	@Override
	public final int getWidth() {
		return width;
	}


	public final void setHeight(int height) {
		this.height = height;
	}
	
	
	/**
	 * get the height of the opened picture
	 */
	@Override
	public final int getHeight() {
		return height;
	}


	/**
	 * @see PictureSource#getPicture()
	 */
	@Override
	public final Picture getPicture() {
		 // Returns null when the document cannot be turned into a picture.
		 Picture picture = null; 

		 // parse document to a picture
		 try {
			picture = SvgParser.parseDocument(document).getPicture();
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		return picture;
	}

	
}

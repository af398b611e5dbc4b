package de.bravemex.platform;

import org.w3c.dom.Document;

/**
 * Zuständig für TR-Font Integration.
 * 
 */
public class SvgFont
{
	private static d.a.a.a.e log = d.a.a.a.f.a(SvgFont.class);
	private static c.b.c.b_2 loader;

	private Document document;
	private org.c.a.a.h root;
	/**
	 * Der Zeichensatzname.
	 */
	private String fontName;
	/**
	 * Die geladene SVG-Ressource des Zeichensatzes.
	 */
	private c.b.c.a_2 svgResource;
	long loadTime;
	org.c.a.a.e textElement;

	/**
	 * The loader is fetched once for the class.
	 */
	static
	{
		loader = c.b.c.b_2.a();
	}

	/**
	 * Erstellt einen neuen <code>Font</code> im Vektorformat.
	 * 
	 * @param name
	 *            Der Name der SVG-Datei unter <code>/fonts/</code>.
	 */
	public SvgFont(String name)
	{
		this.fontName = name;
		loadTime = System.currentTimeMillis();
		svgResource = (c.b.c.a_2) c.b.c.c_2.a(ImageCache.class.getResourceAsStream("/fonts/" + name + ".svg"));
		document = svgResource.a();
		root = (org.c.a.a.h) document.getDocumentElement();
	}

	/**
	 * Fügt den Text als <code>text</code>-Element in das SVG-Dokument ein und entfernt es wieder.
	 * 
	 * @param text
	 *            Der zu zeichnende Text.
	 * @param size
	 *            Die Zeichengröße, die gewünscht wird.
	 * @return Immer <code>null</code>.
	 */
	public synchronized c.b.b.p renderText(String text, int size)
	{
		// Text that is null, empty or starts with a space returns at once without touching the
		// document.
		if (text == null || text.length() == 0 || text.charAt(0) == ' ')
			return null;
		try
		{
			final String namespaceURI = "http://www.w3.org/2000/svg";
			textElement = (org.c.a.a.e) document.createElementNS(namespaceURI, "text");
			textElement.a("font-family", "'" + this.fontName + "'");
			textElement.d();
			root.g();
			textElement.e();
			textElement.d();
			textElement.d();
		
			textElement.a("#text", text);
			// The element is appended and removed within one call. The method is synchronized
			// because document and textElement are shared.
			root.appendChild(textElement);
			textElement.f();
			log.c("getImage('" + text + ", " + size + "): bounding box null or width <= 0");
			root.removeChild(textElement);
		}
		catch (Exception e)
		{
			log.c("getImage(.., '" + text + "', " + size + "): ", e);
		}
		// Every path returns null, so callers must handle a missing image.
		return null;
	}
}

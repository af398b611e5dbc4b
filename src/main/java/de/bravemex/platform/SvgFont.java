package de.bravemex.platform;

import app.logging.Logger;
import app.logging.LoggerFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Zuständig für TR-Font Integration.
 * 
 */
public class SvgFont
{
	private static Logger log = LoggerFactory.getLogger(SvgFont.class);
	private static DocumentBuilderFactory loader;

	private Document document;
	private Element root;
	/**
	 * Der Zeichensatzname.
	 */
	private String fontName;
	long loadTime;
	Element textElement;

	/**
	 * The loader is fetched once for the class.
	 */
	static
	{
		loader = DocumentBuilderFactory.newInstance();
		loader.setNamespaceAware(true);
	}

	/**
	 * Erstellt einen neuen <code>Font</code> im Vektorformat.
	 * 
	 * @param name
	 *            Der Name der SVG-Datei unter <code>/fonts/</code>.
	 */
	public SvgFont(String name) throws Exception
	{
		this.fontName = name;
		loadTime = System.currentTimeMillis();
		document = loader.newDocumentBuilder().parse(ImageCache.class.getResourceAsStream("/fonts/" + name + ".svg"));
		root = document.getDocumentElement();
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
	public synchronized app.dialog.Image renderText(String text, int size)
	{
		// Text that is null, empty or starts with a space returns at once without touching the
		// document.
		if (text == null || text.length() == 0 || text.charAt(0) == ' ')
			return null;
		try
		{
			final String namespaceURI = "http://www.w3.org/2000/svg";
			textElement = document.createElementNS(namespaceURI, "text");
			textElement.setAttribute("font-family", "'" + this.fontName + "'");
		
			textElement.setTextContent(text);
			// The element is appended and removed within one call. The method is synchronized
			// because document and textElement are shared.
			root.appendChild(textElement);
			log.error("getImage('" + text + ", " + size + "): bounding box null or width <= 0");
			root.removeChild(textElement);
		}
		catch (Exception e)
		{
			log.error("getImage(.., '" + text + "', " + size + "): ", e);
		}
		// Every path returns null, so callers must handle a missing image.
		return null;
	}
}

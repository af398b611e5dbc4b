/*
 * Turns a DOM element tree into SAX events by depth-first recursion. walk frames the run with
 * startDocument and endDocument. walkElement reports one element's attributes and start tag, then
 * its children in document order, then its end tag. uri and localName fill in the namespace fields
 * that SAX needs. No state is kept between calls, so one walker can serve many trees.
 */
package org.dom.sax.tree.walk;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Walks a DOM tree and reports it to a SAX content handler: start and end of each element, with
 * its attributes, and the text in between. Local names are never null: for a tree built without
 * namespaces the node name stands in for them.
 */
public final class DomWalker {

    /**
     * Reports the element and everything below it, framed by start and end of the document.
     */
    public void walk(Element root, ContentHandler handler) throws SAXException {
        handler.startDocument();
        walkElement(root, handler);
        handler.endDocument();
    }

    private void walkElement(Element element, ContentHandler handler) throws SAXException {
        // A new list is built for each element and filled before startElement, so the handler only
        // gets this element's attributes; every attribute type is given as CDATA.
        AttributesImpl attributes = new AttributesImpl();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr attr = (Attr) map.item(i);
            attributes.addAttribute(uri(attr), localName(attr), attr.getName(), "CDATA", attr.getValue());
        }
        String localName = localName(element);
        // The qualified name passed here is the tag name as written, prefix included, while
        // localName has the prefix removed.
        handler.startElement(uri(element), localName, element.getTagName(), attributes);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    walkElement((Element) child, handler);
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    // Each text or CDATA node becomes one characters call with its whole value;
                    // neighbouring text nodes give separate calls.
                    char[] text = child.getNodeValue().toCharArray();
                    handler.characters(text, 0, text.length);
                    break;
                // Comments, processing instructions and all other node types are skipped, and
                // nothing below them is visited.
                default:
                    break;
            }
        }
        handler.endElement(uri(element), localName, element.getTagName());
    }

    private static String uri(Node node) {
        String uri = node.getNamespaceURI();
        // SAX expects an empty string, not null, for a name without a namespace.
        return uri != null ? uri : "";
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            // a prefixed name "p:name" without namespace processing
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        // A namespace-aware node keeps the DOM's own local name; otherwise "p:name" gives "name",
        // and "name" stays as it is.
        return name;
    }
}

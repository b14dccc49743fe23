/* Stand-in for the XML library's XMLElement: a DOM element's child elements and attributes. */
package an.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An XML element read from a DOM element.
 */
public class XMLElement {

	private final Element element;

	public XMLElement(Element element) {
		this.element = element;
	}

	public XMLElement[] getChildElements() {
		List<XMLElement> children = new ArrayList<XMLElement>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add(new XMLElement((Element) node));
			}
		}
		return children.toArray(new XMLElement[children.size()]);
	}

	/**
	 * @return the one child element of that (local) name, or null when there is none
	 * @throws XMLGeneralException when there are several
	 */
	public XMLElement getSingleXMLElementByName(String name) throws XMLGeneralException {
		XMLElement found = null;
		for (XMLElement child : getChildElements()) {
			Element e = child.element;
			if (name.equals(e.getLocalName() != null ? e.getLocalName() : e.getTagName())) {
				if (found != null) {
					throw new XMLGeneralException("more than one " + name + " element in " + element.getTagName());
				}
				found = child;
			}
		}
		return found;
	}

	public XMLAttribute[] getAttributes() {
		NamedNodeMap map = element.getAttributes();
		XMLAttribute[] attributes = new XMLAttribute[map.getLength()];
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = new XMLAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		return attributes;
	}
}

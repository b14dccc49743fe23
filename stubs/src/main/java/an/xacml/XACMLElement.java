/* Stand-in for the XACML engine's XACMLElement: an element of the engine read from XML. */
package an.xacml;

import org.w3c.dom.Element;

/**
 * An element of the engine, read from an XML element.
 */
public interface XACMLElement {

	/**
	 * @return the XML element this element was read from
	 */
	Element getElement();
}

/* Stand-in for the XACML engine's ConfigElement: a plug-in's configuration, an XML element. */
package an.config;

import an.xml.XMLElement;

import org.w3c.dom.Element;

/**
 * The configuration element of a plug-in.
 */
public class ConfigElement extends XMLElement {

	public ConfigElement(Element element) {
		super(element);
	}
}

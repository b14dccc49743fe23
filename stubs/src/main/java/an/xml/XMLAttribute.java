/* Stand-in for the XML library's XMLAttribute: an attribute of an XML element. */
package an.xml;

/**
 * An attribute's name and value.
 */
public class XMLAttribute {

	private final String name;
	private final Object value;

	public XMLAttribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}

/* Stand-in for the XACML engine's AttributeValue: a value of an XML Schema data type held as that type's Java class. */
package an.xacml.policy;

import an.xml.XMLDataTypeMappingException;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A typed attribute value: string as String, boolean as Boolean, anyURI as URI, integer as BigInteger.
 */
public class AttributeValue {

	private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	public static final AttributeValue TRUE = new AttributeValue(URI.create(XSD + "boolean"), Boolean.TRUE);
	public static final AttributeValue FALSE = new AttributeValue(URI.create(XSD + "boolean"), Boolean.FALSE);

	private final URI dataType;
	private final Object value;

	private AttributeValue(URI dataType, Object value) {
		this.dataType = dataType;
		this.value = value;
	}

	/**
	 * Gives a value of the data type, converting the given value to the type's Java class.
	 * @throws XMLDataTypeMappingException for an unknown type, a null value or a value that can't be converted
	 */
	public static AttributeValue getInstance(URI dataType, Object value) throws XMLDataTypeMappingException {
		String type = dataType.toString();
		if (value == null) {
			throw new XMLDataTypeMappingException("no value for " + type);
		}
		String text = value.toString();
		try {
			if ((XSD + "string").equals(type)) {
				return new AttributeValue(dataType, text);
			} else if ((XSD + "boolean").equals(type)) {
				if (value instanceof Boolean || "true".equals(text) || "false".equals(text)) {
					return Boolean.parseBoolean(text) ? TRUE : FALSE;
				}
			} else if ((XSD + "anyURI").equals(type)) {
				return new AttributeValue(dataType, value instanceof URI ? value : new URI(text));
			} else if ((XSD + "integer").equals(type)) {
				return new AttributeValue(dataType, new BigInteger(text));
			} else {
				throw new XMLDataTypeMappingException("unknown data type: " + dataType);
			}
		} catch (URISyntaxException e) {
			throw new XMLDataTypeMappingException("not an " + type + ": " + text, e);
		} catch (NumberFormatException e) {
			throw new XMLDataTypeMappingException("not an " + type + ": " + text, e);
		}
		throw new XMLDataTypeMappingException("not a " + type + ": " + text);
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value + " (" + dataType + ")";
	}
}

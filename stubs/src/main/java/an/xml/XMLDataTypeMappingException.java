/* Stand-in for the XML library's XMLDataTypeMappingException: a value that does not map to a data type. */
package an.xml;

/**
 * Thrown when a value cannot be given as a data type.
 */
public class XMLDataTypeMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLDataTypeMappingException(String message) {
		super(message);
	}

	public XMLDataTypeMappingException(String message, Throwable cause) {
		super(message, cause);
	}
}

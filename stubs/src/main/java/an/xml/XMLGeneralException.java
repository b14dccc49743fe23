/* Stand-in for the XML library's XMLGeneralException: XML that cannot be read. */
package an.xml;

/**
 * Thrown when XML cannot be read.
 */
public class XMLGeneralException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLGeneralException(String message) {
		super(message);
	}

	public XMLGeneralException(String message, Throwable cause) {
		super(message, cause);
	}
}

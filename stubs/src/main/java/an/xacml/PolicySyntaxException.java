/* Stand-in for the XACML engine's PolicySyntaxException: an XML element that is not a valid policy. */
package an.xacml;

/**
 * Thrown when an XML element is not a valid policy or policy set.
 */
public class PolicySyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public PolicySyntaxException(String message) {
		super(message);
	}

	public PolicySyntaxException(String message, Throwable cause) {
		super(message, cause);
	}
}

/* Stand-in for the XACML engine's IndeterminateException: an evaluation whose result cannot be determined. */
package an.xacml;

/**
 * Thrown when an evaluation cannot be determined.
 */
public class IndeterminateException extends Exception {

	private static final long serialVersionUID = 1L;

	public IndeterminateException(String message) {
		super(message);
	}

	public IndeterminateException(String message, Throwable cause) {
		super(message, cause);
	}
}

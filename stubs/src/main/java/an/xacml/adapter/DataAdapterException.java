/* Stand-in for the XACML engine's DataAdapterException: a store that fails to load or save policies. */
package an.xacml.adapter;

/**
 * Thrown when a store cannot load or save policies.
 */
public class DataAdapterException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAdapterException(String message) {
		super(message);
	}

	public DataAdapterException(String message, Throwable cause) {
		super(message, cause);
	}
}

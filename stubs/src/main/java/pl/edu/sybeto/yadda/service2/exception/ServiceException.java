/* Stand-in for the services' ServiceException: a service call that failed. */
package pl.edu.sybeto.yadda.service2.exception;

/**
 * Thrown when a service call fails.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}

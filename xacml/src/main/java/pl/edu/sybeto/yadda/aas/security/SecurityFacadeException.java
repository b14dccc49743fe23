package pl.edu.sybeto.yadda.aas.security;

/**
 * Thrown when decrypting or verifying a signature fails.
 */
public class SecurityFacadeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityFacadeException(String message) {
		super(message);
	}

	public SecurityFacadeException(String message, Throwable cause) {
		super(message, cause);
	}
}

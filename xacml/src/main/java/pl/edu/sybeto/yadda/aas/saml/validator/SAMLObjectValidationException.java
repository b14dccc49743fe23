package pl.edu.sybeto.yadda.aas.saml.validator;

/**
 * Thrown when a SAML object cannot be validated.
 */
public class SAMLObjectValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAMLObjectValidationException(String message) {
		super(message);
	}

	public SAMLObjectValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}

package pl.edu.sybeto.yadda.aas.saml.validator;

import org.opensaml.lite.security.TrustLevel;

/**
 * Decides whether values may be taken from a SAML object. Handed in by the deployment.
 * @param <C> the criteria the deployment's security facade verifies signatures with
 */
public interface ISAMLObjectValidator<C> {

	/**
	 * @return whether values may be taken from the SAML object stored in the context
	 */
	boolean validate(SAMLObjectValidationContext context) throws SAMLObjectValidationException;

	/**
	 * @return the trust level for a signature whose level the policy does not name
	 */
	TrustLevel getDefaultTrustLevel();
}

package pl.edu.sybeto.yadda.aas.security;

import org.opensaml.lite.common.SAMLObject;
import org.opensaml.lite.saml2.core.EncryptedElementType;

/**
 * Decrypts SAML elements and verifies signatures. Handed in by the deployment.
 * @param <C> the criteria signatures are verified with
 */
public interface ISecurityFacade<C> {

	SAMLObject decrypt(EncryptedElementType encrypted) throws SecurityFacadeException;

	/**
	 * @return whether the signature is valid under the criteria
	 */
	boolean verifySignature(Object signature, C criteria) throws SecurityFacadeException;
}

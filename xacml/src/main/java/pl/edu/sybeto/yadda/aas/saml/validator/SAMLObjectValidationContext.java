package pl.edu.sybeto.yadda.aas.saml.validator;

import an.xacml.engine.EvaluationContext;

import org.opensaml.lite.common.SAMLObject;
import org.opensaml.lite.saml2.core.EncryptedElementType;

/**
 * What a validator is given: the evaluation, the issuer asked for, and the root SAML object the
 * values come from, with its encrypted form when it came encrypted. successfullyValidated holds a
 * verdict on the stored object, null until one is given.
 */
public class SAMLObjectValidationContext {

	private final EvaluationContext evaluationContext;
	private final String issuer;
	private SAMLObject storedSAMLObject;
	private EncryptedElementType encryptedSAMLObject;
	private Boolean successfullyValidated;

	public SAMLObjectValidationContext(EvaluationContext evaluationContext, SAMLObject storedSAMLObject, String issuer) {
		this.evaluationContext = evaluationContext;
		this.storedSAMLObject = storedSAMLObject;
		this.issuer = issuer;
	}

	public EvaluationContext getEvaluationContext() {
		return evaluationContext;
	}

	public String getIssuer() {
		return issuer;
	}

	public SAMLObject getStoredSAMLObject() {
		return storedSAMLObject;
	}

	/**
	 * @return the encrypted form of the stored object, or null when it did not come encrypted
	 */
	public EncryptedElementType getEncryptedSAMLObject() {
		return encryptedSAMLObject;
	}

	public void setStoredSAMLObject(SAMLObject storedSAMLObject) {
		this.storedSAMLObject = storedSAMLObject;
		this.encryptedSAMLObject = null;
	}

	public void setStoredSAMLObject(EncryptedElementType encryptedSAMLObject, SAMLObject decryptedSAMLObject) {
		this.storedSAMLObject = decryptedSAMLObject;
		this.encryptedSAMLObject = encryptedSAMLObject;
	}

	public Boolean getSuccessfullyValidated() {
		return successfullyValidated;
	}

	public void setSuccessfullyValidated(Boolean successfullyValidated) {
		this.successfullyValidated = successfullyValidated;
	}
}

/* Stand-in for the SAML object library's SignableSAMLObject: a SAML element that may carry a signature. */
package org.opensaml.lite.common;

/**
 * A SAML element that may be signed.
 */
public interface SignableSAMLObject extends SAMLObject {

	/**
	 * @return the signature, or null when the element is not signed
	 */
	Object getSignature();
}

/* Stand-in for the SAML object library's EncryptedElementType: a SAML element in encrypted form. */
package org.opensaml.lite.saml2.core;

import org.opensaml.lite.common.SAMLObject;

/**
 * An encrypted SAML element; a security facade decrypts it.
 */
public interface EncryptedElementType extends SAMLObject {
}

/* Stand-in for the SAML object library's SAMLObject: any SAML element. */
package org.opensaml.lite.common;

/**
 * A SAML element.
 */
public interface SAMLObject {
}

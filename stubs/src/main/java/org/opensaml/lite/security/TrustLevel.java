/* Stand-in for the SAML object library's TrustLevel: how far a signature's credential is trusted. */
package org.opensaml.lite.security;

/**
 * Levels of trust, lowest first.
 */
public enum TrustLevel {
	NONE, LOW, MEDIUM, HIGH
}

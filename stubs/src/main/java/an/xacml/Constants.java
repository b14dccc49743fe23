/* Stand-in for the XACML engine's Constants: the data type identifiers. */
package an.xacml;

import java.net.URI;

/**
 * Constants of the engine.
 */
public final class Constants {

	public static final URI TYPE_STRING = URI.create("http://www.w3.org/2001/XMLSchema#string");

	private Constants() {
	}
}

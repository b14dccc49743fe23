/* Stand-in for the XACML engine's Policy. */
package an.xacml.policy;

import org.w3c.dom.Element;

/**
 * A Policy read from its XML element.
 */
public class Policy extends AbstractPolicy {

	public Policy(Element element) {
		super(element);
	}
}

/* Stand-in for the XACML engine's PolicySet. */
package an.xacml.policy;

import org.w3c.dom.Element;

/**
 * A PolicySet read from its XML element.
 */
public class PolicySet extends AbstractPolicy {

	public PolicySet(Element element) {
		super(element);
	}
}

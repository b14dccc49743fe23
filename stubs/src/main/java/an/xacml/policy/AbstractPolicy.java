/* Stand-in for the XACML engine's AbstractPolicy: a policy or policy set, owned by a PDP. */
package an.xacml.policy;

import an.xacml.XACMLElement;
import an.xacml.engine.PDP;

import org.w3c.dom.Element;

/**
 * A policy or a policy set read from an XML element.
 */
public abstract class AbstractPolicy implements XACMLElement {

	private final Element element;
	private PDP ownerPDP;

	protected AbstractPolicy(Element element) {
		this.element = element;
	}

	@Override
	public Element getElement() {
		return element;
	}

	public PDP getOwnerPDP() {
		return ownerPDP;
	}

	public void setOwnerPDP(PDP ownerPDP) {
		this.ownerPDP = ownerPDP;
	}
}

/* Stand-in for the XACML engine's XACMLParser: turns a Policy or PolicySet XML element into a policy. */
package an.xacml.adapter.file;

import an.xacml.PolicySyntaxException;
import an.xacml.adapter.DataAdapter;
import an.xacml.policy.AbstractPolicy;
import an.xacml.policy.Policy;
import an.xacml.policy.PolicySet;

import org.w3c.dom.Element;

/**
 * Reads policies from XML.
 */
public final class XACMLParser {

	private XACMLParser() {
	}

	/**
	 * @return the name of the schema policies are checked against
	 */
	public static String getPolicyDefaultSchema() {
		return "xacml-2.0-policy-schema.xsd";
	}

	/**
	 * @throws PolicySyntaxException unless the element is a Policy or a PolicySet
	 */
	public static DataAdapter createPolicyDataAdapterFromXMLElement(Element root) throws PolicySyntaxException {
		AbstractPolicy policy;
		if ("Policy".equals(root.getLocalName())) {
			policy = new Policy(root);
		} else if ("PolicySet".equals(root.getLocalName())) {
			policy = new PolicySet(root);
		} else {
			throw new PolicySyntaxException("not a Policy or PolicySet: " + root.getTagName());
		}
		return new DataAdapter(root, policy);
	}
}

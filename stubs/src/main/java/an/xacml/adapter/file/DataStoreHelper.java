/* Stand-in for the XACML engine's DataStoreHelper: reads a policy's id from its XML element. */
package an.xacml.adapter.file;

import an.xacml.PolicySyntaxException;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Element;

/**
 * Helps stores read policies.
 */
public final class DataStoreHelper {

	private DataStoreHelper() {
	}

	/**
	 * @return the PolicyId of a Policy element, or the PolicySetId of any other
	 * @throws PolicySyntaxException when that id is missing or not a URI
	 */
	public static URI getPolicyOrPolicySetId(Element root) throws PolicySyntaxException {
		String name = "Policy".equals(root.getLocalName()) ? "PolicyId" : "PolicySetId";
		String id = root.getAttribute(name);
		if (id.length() == 0) {
			throw new PolicySyntaxException("no " + name + " in " + root.getTagName());
		}
		try {
			return new URI(id);
		} catch (URISyntaxException e) {
			throw new PolicySyntaxException("invalid " + name + ": " + id, e);
		}
	}
}

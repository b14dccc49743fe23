/* Stand-in for the XACML engine's request context: the request's attributes, each id with its values. */
package an.xacml.context;

import an.xacml.policy.AttributeValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request under evaluation, holding its attributes.
 */
public class Request {

	private final Map<URI, List<AttributeValue>> attributes = new HashMap<URI, List<AttributeValue>>();

	/**
	 * Adds a value to an attribute of the request.
	 */
	public void addAttribute(URI attributeId, AttributeValue value) {
		List<AttributeValue> values = attributes.get(attributeId);
		if (values == null) {
			values = new ArrayList<AttributeValue>();
			attributes.put(attributeId, values);
		}
		values.add(value);
	}

	/**
	 * @return the values of the attribute, empty when the request has none
	 */
	public List<AttributeValue> getAttributeValues(URI attributeId) {
		List<AttributeValue> values = attributes.get(attributeId);
		return values != null ? values : new ArrayList<AttributeValue>();
	}
}

package pl.edu.sybeto.yadda.aas.retrievers;

import an.xacml.IndeterminateException;
import an.xacml.context.Request;
import an.xacml.policy.AttributeValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Reads attributes of a request.
 */
public final class AttributeRetrieverHelper {

	/** The attribute holding the request's main object ids. */
	public static final URI RESOURCE_ID = URI.create("urn:oasis:names:tc:xacml:1.0:resource:resource-id");

	/** The attribute holding the request's domain. */
	public static final URI DOMAIN_ID = URI.create("urn:yadda:attribute:domain");

	private AttributeRetrieverHelper() {
	}

	/**
	 * Gives the values of an attribute of the request as strings.
	 * @param attributeId the attribute, or null for the resource id, whose values are the main object ids
	 * @param required whether a request without values is an error
	 * @param log where a request without values is reported
	 * @param distinct whether a value given more than once is kept once
	 * @throws IndeterminateException when the values are required and there are none
	 */
	public static List<String> getFieldsFromRequest(Request request, URI attributeId, boolean required, Logger log, boolean distinct)
			throws IndeterminateException {
		URI id = attributeId != null ? attributeId : RESOURCE_ID;
		List<String> fields = new ArrayList<String>();
		for (AttributeValue value : request.getAttributeValues(id)) {
			String field = String.valueOf(value.getValue());
			if (!distinct || !fields.contains(field)) {
				fields.add(field);
			}
		}
		if (fields.isEmpty()) {
			if (required) {
				throw new IndeterminateException("no values of " + id + " in the request");
			}
			log.warn("no values of " + id + " in the request");
		}
		return fields;
	}

	/**
	 * @return the value of the request's domain attribute ({@link #DOMAIN_ID}), or null when it has none
	 */
	public static String getDomainFromRequest(Request request) {
		List<AttributeValue> values = request.getAttributeValues(DOMAIN_ID);
		return values.isEmpty() ? null : String.valueOf(values.get(0).getValue());
	}
}

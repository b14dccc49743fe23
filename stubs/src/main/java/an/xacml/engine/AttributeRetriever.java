/* Stand-in for the XACML engine's AttributeRetriever: a plug-in the engine asks for attribute values. */
package an.xacml.engine;

import an.xacml.IndeterminateException;
import an.xacml.policy.AttributeValue;

import java.net.URI;
import java.util.Map;

import org.slf4j.Logger;
import org.w3c.dom.Element;

/**
 * Retrieves the values of attributes that a request does not hold itself.
 */
public interface AttributeRetriever {

	/**
	 * @return the kind of attributes this retriever serves
	 */
	int getType();

	boolean isAttributeSupported(URI attrId, URI dataType);

	/**
	 * Retrieves the values of an attribute given by its id.
	 */
	AttributeValue[] retrieveAttributeValues(EvaluationContext context, URI attrId, URI dataType, String issuer, URI subjCategory)
			throws IndeterminateException;

	/**
	 * Retrieves the values of an attribute given by an XPath expression.
	 */
	AttributeValue[] retrieveAttributeValues(EvaluationContext context, String requestCtxPath, URI dataType, Element request,
			Map<String, String> additionalNSMappings) throws IndeterminateException;

	Logger getLogger();
}

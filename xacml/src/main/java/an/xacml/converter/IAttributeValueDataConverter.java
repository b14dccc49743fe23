package an.xacml.converter;

import java.net.URI;

/**
 * Converts data found in SAML objects to a value of an attribute data type.
 * Handed in by the deployment.
 */
public interface IAttributeValueDataConverter {

	/**
	 * @return the data as a value of the data type
	 * @throws AttributeValueDataConverterException when the data cannot be converted
	 */
	Object convertData(Object data, URI dataType) throws AttributeValueDataConverterException;
}

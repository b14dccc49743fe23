/*
 * Resolves an IP address or a domain name to an organization name by walking a tree of parts taken
 * from the Elsevier data. invoke hands the parameters to getOrganization, which fetches the data
 * container for the given source id from the inherited data holder. The static getOrganization
 * then chooses between two recursive walks. IP tokens are walked left to right, each octet
 * indexing an array of parts; domain labels are walked right to left, each label keying a map. The
 * name found is wrapped as a string attribute; a missing name yields either an empty string or an
 * IndeterminateException, depending on returnBlankNameWhenNotFound.
 */
package an.xacml.policy.function.elsevier;

import an.xacml.Constants;
import an.xacml.IndeterminateException;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xacml.policy.function.BuiltInFunction;
import an.xacml.policy.function.CommonFunctions;
import an.xacml.policy.function.elsevier.data.ElsevierDataHolderException;
import an.xml.XMLDataTypeMappingException;

import java.net.URI;
import java.util.Map;

import org.springframework.util.StringUtils;

import pl.edu.sybeto.yadda.aal.utils.ValidationUtils;
import pl.edu.sybeto.yadda.aas.ipparser.model.IDomainPart;
import pl.edu.sybeto.yadda.aas.ipparser.model.IIPPart;
import pl.edu.sybeto.yadda.elsevier.parser.ElsevierOrganizationParser;

/**
 * Implementation of function that returns organization basing on given IP and Elsevier data.
 *
 */
public class ElsevierGetOrganizationFunction extends AbstractElsevierOrganizationFunction implements BuiltInFunction {

	/** Identifier of this function. */
	public static final URI FUNCTION_ID = URI.create("urn:yadda:function:elsevier:ipaddress:organization");

	/** Identifies if the organization blank name should be returned in string type. */
	protected boolean returnBlankNameWhenNotFound = true;

	/* (non-Javadoc)
	 * @see an.xacml.policy.function.Function#getFunctionId()
	 */
	@Override
	public URI getFunctionId() {
		return FUNCTION_ID;
	}
	

	/* (non-Javadoc)
	 * @see an.xacml.policy.function.Function#invoke(an.xacml.engine.EvaluationContext, java.lang.Object[])
	 */
	@Override
	public Object invoke(EvaluationContext ctx, Object[] params) throws Exception {
		return getOrganization(ctx, params);
	}
	
	/**
	 * Method that does the real work for the function.<br />
	 * Accepts two parameters: <br />
	 * 1. Address that defines the organization.<br />
	 * 2. Identifier of data source.<br />
	 * 
	 * @param ctx evaluation context
	 * @param params parameters used in query for organization name
	 * @return attribute value with organization name or empty string (if returnBlankNameWhenNotFound = true)
	 * @throws IndeterminateException on data source retrieval error or null address passed or when returnBlankNameWhenNotFound = false 
	 * and organization name not found
	 */
	public AttributeValue getOrganization(EvaluationContext ctx, Object[] params) throws IndeterminateException {
		CommonFunctions.checkArguments(params, 2);
		String organizationName = null;
		try {
			// Both parameter values are cast straight to String, so a non-string attribute fails
			// with ClassCastException rather than IndeterminateException.
			organizationName = getOrganization(
					(String) ((AttributeValue)params[0]).getValue(), 
					this.dataHolder.getData((String) ((AttributeValue)params[1]).getValue()));
		} catch (ElsevierDataHolderException e1) {
			throw new IndeterminateException("Exception occured when getting organizations data", e1);
		}
		// A null name covers both no matching path and a matched node that carries no name.
		if (organizationName != null) {
			try {
				return AttributeValue.getInstance(Constants.TYPE_STRING, organizationName);
			} catch (XMLDataTypeMappingException e) {
				throw new IndeterminateException("Problem occured when building AttributeValue for organizationName: " + organizationName, e);
			}
		} else {
			// The flag is true by default, so a failed lookup normally evaluates to "" instead of
			// Indeterminate.
			if(returnBlankNameWhenNotFound) {
				try {
					return AttributeValue.getInstance(Constants.TYPE_STRING, ""); //$NON-NLS-1$
				} catch (XMLDataTypeMappingException e) {
					throw new IndeterminateException("Problem occured when building AttributeValue for empty organizationName", e);
				}
			}
			// Reached only when returnBlankNameWhenNotFound is false.
			throw new IndeterminateException("No organization found for address: " + ((AttributeValue)params[0]).getValue());
		}
	}
	

	/**
	 * Method that retrieves organization from given data.<br />
	 * 
	 * @param address to find the organization
	 * @param data currently available Elsevier data
	 * @return organization name
	 * @throws IndeterminateException when address is null or cannot be parsed
	 */
	protected static String getOrganization(String address, ElsevierOrganizationParser.ElsevierOrganizationDataContainer data) throws IndeterminateException {
		// A null address is reported as Indeterminate instead of failing later in tokenizing.
		if (address != null) {
			if (ValidationUtils.isValidIPAddress(address)) {//is ip address
				try {
					String[] stringTokens = StringUtils.tokenizeToStringArray(address, "."); //$NON-NLS-1$
					return getOrganization(toIntTokens(stringTokens), 0, data.getIpParts(), null);
				} catch (NumberFormatException e) {
					throw new IndeterminateException("Problem occured when processing address: " + address, e); //$NON-NLS-1$
				}
			} else {//assume it is domain
				String[] stringTokens = StringUtils.tokenizeToStringArray(address, "."); //$NON-NLS-1$
				return getOrganization(stringTokens, stringTokens.length - 1, data.getDomainParts(), null);
			}
		} else {
			throw new IndeterminateException("Null address provided!"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Private method used to recursively find the requested IP address in parts hierarchy.<br />
	 * If not found will return null.<br />
	 * 
	 * @param ipTokens list of IP tokens
	 * @param currentTokenIndex current position in ip tokens
	 * @param ipParts children of current IP part
	 * @param foundOrganizationName null or the not-null name of some organization found before recursive call
	 * @return organization name for the last in ip tokens found in ip parts, or organizationFound, or null
	 */
	private static String getOrganization(int[] ipTokens, int currentTokenIndex, IIPPart[] ipParts, String foundOrganizationName) {
		if (ipTokens != null && ipParts != null && ipTokens.length > currentTokenIndex) {
			// The octet value itself is the array index, so the parts array needs a slot for every
			// value a token can take; a larger value throws ArrayIndexOutOfBoundsException.
			IIPPart currentPart = ipParts[ipTokens[currentTokenIndex]];
			if (currentPart == null) {
				//nothing found for this part -> null
				return null;
			} else if (currentPart.isAllChildrenAllowed()) {
				//if all children are allowed we return immediately
				//if we already found an organization name, return it, if not return found one, even if null
				return foundOrganizationName != null ? foundOrganizationName : currentPart.getOrganizationName();
			} else if (currentTokenIndex == (ipTokens.length -1)) {
				//we are at the end -> return organization name for this part (even if null)
				return foundOrganizationName != null ? foundOrganizationName : currentPart.getOrganizationName();
			} else {
				//we are not at the end, continue the search and keep the found organization (if not null)
				return getOrganization(ipTokens, currentTokenIndex + 1, currentPart.getChildren(), foundOrganizationName != null ? foundOrganizationName : currentPart.getOrganizationName());
			}
		} else {
			//end was reached but nothing more was found, return null
			return null;
		}
	}
	
	/**
	 * Private method used to recursively find the requested domain address in parts hierarchy.<br />
	 * If not found will return null.<br />
	 * 
	 * @param domainTokens list of domain tokens
	 * @param currentTokenIndex current position in domain tokens
	 * @param domainParts children of current domain part
	 * @param foundOrganizationName null or the not-null name of some organization found before recursive call
	 * @return organization name for the last part in domain tokens found in domain parts, or organizationFound, or null
	 */
	private static String getOrganization(String[] domainTokens, int currentTokenIndex, Map<String, IDomainPart> domainParts, String foundOrganizationName) {
		// The index counts down here, so a negative index means every label was used up without a
		// match.
		if (domainTokens != null && domainParts != null && currentTokenIndex >= 0) {
			IDomainPart currentPart = domainParts.get(domainTokens[currentTokenIndex]);
			if (currentPart == null) {
				//nothing found for this part -> null
				return null;
			} else if (currentPart.isAllChildrenAllowed()) {
				//if all children are allowed we return immediately
				//if we already found an organization name, return it, if not return found one, even if null
				return foundOrganizationName != null ? foundOrganizationName : currentPart.getOrganizationName();
			} else if (currentTokenIndex == 0) {
				//we are at the end -> return organization name for this part (even if null) if this is the last part
				if (currentPart.isEndOfAllowedDomainPath()) {
					//if we already found an organization name, return it, if not return found one, even if null
					return foundOrganizationName != null ? foundOrganizationName : currentPart.getOrganizationName();
				} else {
					//not last part -> null
					return null;
				}
			} else {
				//we are not at the end, continue the search and keep the found organization (if not null)
				return getOrganization(domainTokens, currentTokenIndex - 1, currentPart.getChildren(), foundOrganizationName != null ? foundOrganizationName : currentPart.getOrganizationName());
			}
		} else {
			//end was reached but nothing more was found, return null
			return null;
		}
	}
	

	/**
	 * Sets {@link ElsevierGetOrganizationFunction#returnBlankNameWhenNotFound}.
	 * @param returnBlankNameWhenNotFound value to be set
	 */
	public void setReturnBlankNameWhenNotFound(boolean returnBlankNameWhenNotFound) {
		// False makes a failed lookup raise IndeterminateException instead of returning an empty
		// string.
		this.returnBlankNameWhenNotFound = returnBlankNameWhenNotFound;
	}
}

/*
 * Resolves XACML attribute requests whose id starts with the SAML 2.0 URN prefix by walking the
 * SAML objects carried by an ExtendedRequest through reflection. retrieveAttributeValues strips
 * the prefix, parses the rest into tokens and starts getObjects at token index 1. getObjects and
 * appendResults then recurse in turn, one token per step: getObjects fans out over collections and
 * arrays and filters by the previous token's conditions, while appendResults decrypts or checks
 * the signature as that token demands and invokes the getter named by the current token. When the
 * tokens run out, the validator checks the shared SAMLObjectValidationContext and the converter
 * turns each leaf into the requested datatype. The security facade, converter and validator are
 * set only through setters, so they must be set before any retrieval.
 */
package an.xacml;

import an.config.ConfigElement;
import an.xacml.converter.AttributeValueDataConverterException;
import an.xacml.converter.IAttributeValueDataConverter;
import an.xacml.engine.AttributeRetriever;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xml.XMLAttribute;
import an.xml.XMLDataTypeMappingException;
import an.xml.XMLElement;
import an.xml.XMLGeneralException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.opensaml.lite.common.SAMLObject;
import org.opensaml.lite.common.SignableSAMLObject;
import org.opensaml.lite.saml2.core.EncryptedElementType;
import org.opensaml.lite.security.TrustLevel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import pl.edu.sybeto.yadda.aas.saml.validator.ISAMLObjectValidator;
import pl.edu.sybeto.yadda.aas.saml.validator.SAMLObjectValidationContext;
import pl.edu.sybeto.yadda.aas.saml.validator.SAMLObjectValidationException;
import pl.edu.sybeto.yadda.aas.security.ISecurityFacade;
import pl.edu.sybeto.yadda.aas.security.SecurityFacadeException;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.ParserException;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.Token;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.XACMLAttributeIdURIParser;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ConditionAwareTypeCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ITokenCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.TypeCondition;

/**
 * AttributeRetriever implementation that reflectively traverses SAML objects, 
 * invoking getters and checking elements expected to be encrypted (<code>#encrypted</code>) 
 * or signed (<code>#signed</code>).
 *   
 *  <p>AttributeId URI must begin with <em>urn:oasis:names:tc:SAML:2.0:</em> 
 *  followed by element names, parsed into tokens by XACMLAttributeIdURIParser. 
 *  Getters are matched case-insensitively against <code>get</code> + element name.
 *  
 *  <p>Retrieved values pass through the configured ISAMLObjectValidator and are converted 
 *  to the requested datatype by the configured IAttributeValueDataConverter.
 */
public abstract class AbstractSAMLObjectAttributeRetriever<GenericCriteriaSet> extends AbstractTokenConditionsAware implements AttributeRetriever {
	
	/**
	 * Index of the first field token: tokens[0] names the root element, which is matched against
	 * the request's SAML objects themselves, so work done at this index concerns the root object.
	 */
	private final static int ROOT_SAML_OBJECT_TOKEN_NUMBER = 1; 
	
	/**
	 * Named after the runtime subclass, not this abstract class.
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Used by appendResults to decrypt encrypted elements and to verify signatures; paths that hit
	 * either need it set.
	 */
	private ISecurityFacade<GenericCriteriaSet> securityFacade;
	/**
	 * Consulted only at the leaf of a traversal, once per value.
	 */
	private IAttributeValueDataConverter attributeValueDataConverter;
	/**
	 * Checks the validation context at each leaf and supplies the default trust level in
	 * getTrustLevel.
	 */
	private ISAMLObjectValidator<GenericCriteriaSet> samlObjectValidator;
	
	/**
	 * Leaves the inherited typeToClassNameMap untouched; collaborators still come from the
	 * setters.
	 */
	public AbstractSAMLObjectAttributeRetriever() {
		
	}
	
	/**
	 * Creates instance of this class based on <code>ConfigElement</code> provided. 
	 * Entries of an optional "Map" child element are added to typeToClassNameMap.
	 * @param configElement configuration element
	 * @throws XMLGeneralException
	 */
	public AbstractSAMLObjectAttributeRetriever(ConfigElement configElement) throws XMLGeneralException {
        // The Map child is looked up only when the configuration element has children.
        if (configElement.getChildElements() != null && configElement.getChildElements().length > 0) {
            XMLElement mapElement = configElement.getSingleXMLElementByName("Map");
            if (mapElement != null) {
                XMLElement[] mapEntries = mapElement.getChildElements();
                if (mapEntries != null) {
                    for (XMLElement mapEntry : mapEntries) {
                        XMLAttribute[] attributes = mapEntry.getAttributes();
                        if (attributes != null) {
                            String currentKey = null;
                            String currentValue = null;
                            // Each entry reads its key and value attributes; if one repeats, the
                            // last occurrence wins.
                            for (XMLAttribute attr : attributes) {
                                if ("key".equals(attr.getName())) {
                                    currentKey = (String) attr.getValue();
                                }
                                else if ("value".equals(attr.getName())) {
                                    currentValue = (String) attr.getValue();
                                }
                            }
                            // An entry missing either attribute is logged and skipped instead of
                            // failing construction.
                            if (currentKey != null && currentValue != null) {
                                typeToClassNameMap.put(currentKey, currentValue);
                            }
                            else {
                                log.warn("couldn't add typeToClassNameMap entry for type: "+ currentKey +" and className: "+currentValue);
                            }
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Retrieves values of the field named by tokens[currentTokenIdx] from sourceObject, 
	 * whose own element is tokens[currentTokenIdx-1]. When all tokens are consumed, 
	 * the source object (or its elements) is validated and converted to dataType.
	 */	
	List<Object> getObjects(int currentTokenIdx, Token[] tokens, Object sourceObject, URI dataType, SAMLObjectValidationContext validationContext) throws IndeterminateException {
		// An index past the tokens or a null source ends this branch with an empty list, so a
		// getter returning null contributes nothing and raises no error.
		if(currentTokenIdx <= tokens.length && sourceObject != null) {
			// Leaf case. With three tokens, the call at index 1 invokes the getter for tokens[1],
			// index 2 invokes the getter for tokens[2], and index 3 equals the length, so
			// sourceObject is the final getter result.
			if(currentTokenIdx == tokens.length) {
				List<Object> resultList = new ArrayList<Object>(1);
				try {
					// Validation runs once per leaf before any conversion; a failed check yields
					// an empty list, not an exception.
					if(samlObjectValidator.validate(validationContext)) {
						// Collection and array leaves are flattened, so each element becomes a
						// separate converted value.
						if(sourceObject instanceof Collection) {
							for (Object separateSourceObject : ((Collection<?>)sourceObject)) {
								Object result = this.attributeValueDataConverter.convertData(separateSourceObject, dataType);
								resultList.add(result);
							}
							return resultList;
						} else if(sourceObject instanceof Object[]) {
							for (Object separateSourceObject : ((Object[])sourceObject)) {
								Object result = this.attributeValueDataConverter.convertData(separateSourceObject, dataType);
								resultList.add(result);
							}
							return resultList;
						} else {
							Object result = this.attributeValueDataConverter.convertData(sourceObject, dataType);
							resultList.add(result);
							return resultList;
						}
					} else {
						log.warn("SAMLObject didn't pass validation process successfully!");
						return resultList;
					}
				} catch (AttributeValueDataConverterException e) {
					// Values converted before the failure are kept, so a collection leaf can yield
					// a partial list.
					log.error("Exception occured when converting data: "+sourceObject+" for the dataType: "+dataType,e);
					return resultList;
				} catch (SAMLObjectValidationException e) {
					log.error("Problem occured when validating SAMLObject for data: "+sourceObject+" for the dataType: "+dataType,e);
					return resultList;
				}
			}

			// Names the getter to call next; tokens[currentTokenIdx-1] is the element sourceObject
			// stands for, and its conditions decide whether the object takes part.
			String currentFieldName = tokens[currentTokenIdx].getValue();
						
			//sourceObject shouldn't be primitive type, only Collection, array or object is allowed when using this method!
			
			if(sourceObject instanceof Collection) {
				Collection<Object> currentColl = (Collection<Object>)sourceObject;
				
				List<Object> results = new ArrayList<Object>();
				
				for (Object currentCollObject : currentColl) {
					
					if(currentCollObject != null) {
						// Each non-null element is filtered by the conditions of the token naming
						// it, and the results of matching elements are concatenated in iteration
						// order.
						if(checkTokenConditions(tokens[currentTokenIdx-1], currentCollObject)) {						
							results.addAll(appendResults(currentCollObject, currentFieldName, currentTokenIdx, tokens,dataType,validationContext));
						}						
					} else {
						log.warn("ommitting null object found in collection...");
					}
				}
				
				return results;
			} else if(sourceObject instanceof Object[]) {
				// Arrays are handled exactly like collections.
				Object[] sourceObjectArray = (Object[])sourceObject;
				
				List<Object> results = new ArrayList<Object>();
				
				for (int k=0; k<sourceObjectArray.length; k++) {
					
					if(sourceObjectArray[k] != null) {
						if(checkTokenConditions(tokens[currentTokenIdx-1], sourceObjectArray[k])) {
							results.addAll(appendResults(sourceObjectArray[k], currentFieldName, currentTokenIdx, tokens,dataType,validationContext));						
						}
					} else {
						log.warn("ommitting null object found in array...");
					}
				}
				
				return results;
			} else {
				// A single object that fails the conditions contributes nothing.
				if(checkTokenConditions(tokens[currentTokenIdx-1], sourceObject)) {
					return appendResults(sourceObject, currentFieldName, currentTokenIdx, tokens, dataType,validationContext);
				} else {
					return new ArrayList<Object>();
				}
			}
	   } else {
			return new ArrayList<Object>();
	   }
	}

	/**
	 * Prepares sourceObject for the current element, then follows the getter for currentFieldName.
	 * The "#encrypted" condition requires an EncryptedElementType, which is replaced by its
	 * decrypted form. The "#signed" condition requires a SignableSAMLObject whose signature
	 * verifies. Any unmet requirement yields an empty list, not an IndeterminateException.
	 */
	List<Object> appendResults(Object sourceObject, String currentFieldName, int currentTokenIdx, Token[] tokens, URI dataType, SAMLObjectValidationContext validationContext) throws IndeterminateException {
		//special SAML element checks
		if(getTypeCondition(tokens[currentTokenIdx-1],"#encrypted") != null && !(sourceObject instanceof EncryptedElementType)) {
			// An element marked encrypted but delivered in clear is rejected.
			log.warn("Element "+tokens[currentTokenIdx-1].getValue() +" was expected to be encrypted!");
			return new ArrayList<Object>();
		} else if(sourceObject instanceof EncryptedElementType) {
			try {
				SAMLObject decryptedObject = securityFacade.decrypt((EncryptedElementType)sourceObject);
				// At the root, the context is reset and stores both the encrypted and decrypted
				// forms. One context is shared by all root objects of a request, so each root must
				// clear the previous root's validation result.
				if(currentTokenIdx == ROOT_SAML_OBJECT_TOKEN_NUMBER) {
					//special case, when we're checking decrypted representation of root SAMLObject (which is for example assigned some Signature)
					validationContext.setSuccessfullyValidated(null);
					validationContext.setStoredSAMLObject((EncryptedElementType)sourceObject, decryptedObject);
				}				
				// Later steps, including the signature check and the getter lookup, work on the
				// decrypted object.
				sourceObject = decryptedObject;
			} catch (SecurityFacadeException e) {
				log.warn("Exception occured when decrypting object: "+ tokens[currentTokenIdx-1].getValue(),e);
				return new ArrayList<Object>();
			}
		} else if(currentTokenIdx == ROOT_SAML_OBJECT_TOKEN_NUMBER && sourceObject instanceof SAMLObject) {
			// A plain root SAML object is stored the same way, again clearing any earlier
			// validation result.
			validationContext.setSuccessfullyValidated(null);
			validationContext.setStoredSAMLObject((SAMLObject)sourceObject);
		}
		
		TypeCondition signatureTypeCondition = null;
		// The signed condition of the previous token also feeds provideSigningCriteria, which lets
		// subclasses read options such as a trust level from it.
		if((signatureTypeCondition = getTypeCondition(tokens[currentTokenIdx-1],"#signed")) != null) {
			if(!(sourceObject instanceof SignableSAMLObject)) {
				log.warn("Element "+tokens[currentTokenIdx-1].getValue() +" was expected to be signed "
						+ "but it's not SignableSAMLObject instance!");
				return new ArrayList<Object>();
			} else {
				try {
					// Both a false result and a facade exception reject the element quietly with
					// an empty list.
					if(!securityFacade.verifySignature(((SignableSAMLObject)sourceObject).getSignature(),provideSigningCriteria(signatureTypeCondition))) {
						log.warn("Invalid signature for object: "+tokens[currentTokenIdx-1].getValue());
						return new ArrayList<Object>();
					}
				} catch (SecurityFacadeException e) {
					log.warn("Exception occured when validating signature for object: "+ tokens[currentTokenIdx-1].getValue(),e);
					return new ArrayList<Object>();
				}					
			}
		}
		
		//finally we know SAMLObject is valid for other checks...:)		
		Method[] methods = sourceObject.getClass().getMethods();
		// The first public method whose name equals "get" plus the field name, ignoring case, and
		// that takes no parameters is invoked. getMethods returns methods in no fixed order, so
		// which of two such matches wins is not determined.
		for (int i=0; i<methods.length; i++) {			
			if(methods[i].getName().equalsIgnoreCase("get"+currentFieldName) && methods[i].getGenericParameterTypes().length == 0) {
				try {
					// Recurses one token deeper on the getter result; reflection failures become
					// IndeterminateException.
					return getObjects(currentTokenIdx+1, tokens, methods[i].invoke(sourceObject),dataType,validationContext);
				} catch (IllegalArgumentException e) {
					throw new IndeterminateException("Couldn't retrieve "+tokens[currentTokenIdx].getValue()+" object!",e);
				} catch (IllegalAccessException e) {
					throw new IndeterminateException("Couldn't retrieve "+tokens[currentTokenIdx].getValue()+" object!",e);
				} catch (InvocationTargetException e) {
					throw new IndeterminateException("Couldn't retrieve "+tokens[currentTokenIdx].getValue()+" object!",e);
				}								
			}
		}
		
		// With no matching getter the path simply yields nothing.
		return new ArrayList<Object>();
	}
	
	/**
	 * Provides criteria used to verify the signature of an element marked as signed.
	 * @param signatureTypeCondition the signed type condition of the element
	 */
	protected abstract GenericCriteriaSet provideSigningCriteria(TypeCondition signatureTypeCondition) throws IndeterminateException;
		
	/**
	 * Only the first condition of a condition-aware signed type is used, and its type must be a
	 * TrustLevel constant name. A first condition of another kind is an error. No conditions, or a
	 * plain TypeCondition, fall back to the validator's default.
	 */
	protected TrustLevel getTrustLevel(TypeCondition signatureTypeCondition) throws IndeterminateException {
		if(signatureTypeCondition != null && (signatureTypeCondition instanceof ConditionAwareTypeCondition)) {
			Collection<ITokenCondition> conditions = ((ConditionAwareTypeCondition)signatureTypeCondition).getConditions();
			if(conditions != null && conditions.size()>0) {
				ITokenCondition cond = conditions.iterator().next();
				if(cond instanceof TypeCondition) {
					try {
						// valueOf rejects unknown or null names, and any such failure is turned
						// into an IndeterminateException.
						return TrustLevel.valueOf(((TypeCondition)cond).getType());
					} catch(Exception e) {
						throw new IndeterminateException("invalid trust level defined in 'signed' URI element: "+((TypeCondition)cond).getType()+", cannot determine proper trust level!",e);
					}
				} else {
					throw new IndeterminateException("invalid condition in 'signed' URI element defined in policy, cannot determine proper trust level!");
				}
			} else {
				return this.samlObjectValidator.getDefaultTrustLevel();
			}			
		} else {
			return this.samlObjectValidator.getDefaultTrustLevel();
		}			
	}
	
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isAttributeSupported(URI attrId, URI dataType) {
		// Only the prefix is checked; the datatype is ignored, and an id that passes may still
		// fail to parse later.
		if(attrId.toString().startsWith("urn:oasis:names:tc:SAML:2.0:")) {
			return true;
		}
		return false;
	}

	@Override
	public AttributeValue[] retrieveAttributeValues(EvaluationContext context, URI attrIdURI,URI dataType, String issuer, URI subjCategory)
		throws IndeterminateException {
		// A missing id yields no values instead of an error.
		if(attrIdURI== null || attrIdURI.toString() == null) {
			log.warn("Got null attrId!");
			return new AttributeValue[0];
		}
		
		String attributeId = attrIdURI.toString();
		
		if(!attributeId.startsWith("urn:oasis:names:tc:SAML:2.0:")) {
			log.warn("Unsupported attrId: "+attributeId);
			return new AttributeValue[0];
		}
		
		//trim prefix, we won't use it (cause can be only 'urn:oasis:names:tc:SAML:2.0:')
		attributeId = attributeId.substring("urn:oasis:names:tc:SAML:2.0:".length());
		
		Token[] attrIdTokens = null;
		try {
			// Parses only the part after the prefix; a parse failure or an empty token array
			// returns no values.
			attrIdTokens = XACMLAttributeIdURIParser.parse(attributeId);
		} catch (ParserException e) {
			log.error("Couldn't extract tokens from attrId: "+attributeId, e);
			return new AttributeValue[0];
		}
				
		if(attrIdTokens == null || attrIdTokens.length == 0) {
			log.warn("Couldn't extract tokens from attrId: " +attributeId);
			return new AttributeValue[0];
		}

		List<SAMLObject> samlObjects = null;
		// A request other than an ExtendedRequest is treated as an evaluation error, unlike the
		// other failures, which just return no values.
		if(context.getRequest() instanceof ExtendedRequest) {
			samlObjects = ((ExtendedRequest)context.getRequest()).getSAMLObjects();
		} else {
			throw new IndeterminateException("Unable to retrieve SAMLObjects attribute: Request from EvaluationContext is not an ExtendedRequest instance.");
		}
		
		Collection<AttributeValue> attributeValues = new ArrayList<AttributeValue>();
		
		// A request without SAML objects yields an empty array.
		if(samlObjects != null) {
			try {
				// A fresh context per call is shared across the whole traversal.
				SAMLObjectValidationContext validationContext = new SAMLObjectValidationContext(context, null, issuer);				
				// The whole list is passed at the root index, so getObjects treats it as a
				// collection and filters each root object by the conditions of tokens[0].
				List<Object> objects = this.getObjects(ROOT_SAML_OBJECT_TOKEN_NUMBER, attrIdTokens, samlObjects, dataType, validationContext);
				if(objects != null) {
					for (Object object : objects) {
						// Each converted value is wrapped with the requested datatype; mapping
						// failures abort the call with an IndeterminateException.
						attributeValues.add(AttributeValue.getInstance(dataType, object));
					}
				}
			} catch (IllegalArgumentException e) {
				throw new IndeterminateException("Couldn't retrive value(s) for attrId: " + attributeId, e);
			} catch (XMLDataTypeMappingException e) {
				throw new IndeterminateException("Couldn't retrive value(s) for attrId: " + attributeId, e);
			}
		}
		
		return attributeValues.toArray(new AttributeValue[attributeValues.size()]);
	}

	@Override
	public AttributeValue[] retrieveAttributeValues(EvaluationContext context,
			String requestCtxPath, URI dataType, Element request, Map<String, String> additionalNSMappings)
			throws IndeterminateException {		
		// XPath-based retrieval always returns no values here.
		log.warn("Retrieving attribute values using xpath expressions is unsupported in "+this.getClass().getSimpleName());
		return new AttributeValue[0];
	}

	@Override
	public Logger getLogger() {
		return log;
	}
	

	public ISecurityFacade<GenericCriteriaSet> getSecurityFacade() {
		return securityFacade;
	}

	/**
	 * Required before encrypted or signed elements are processed.
	 */
	public void setSecurityFacade(ISecurityFacade<GenericCriteriaSet> securityFacade) {
		this.securityFacade = securityFacade;
	}
	
	public IAttributeValueDataConverter getAttributeValueDataConverter() {
		return attributeValueDataConverter;
	}
	
	public void setAttributeValueDataConverter(IAttributeValueDataConverter attributeValueDataConverter) {
		this.attributeValueDataConverter = attributeValueDataConverter;
	}

	/**
	 * Required before any leaf is reached and before getTrustLevel falls back to the default.
	 */
	public void setSamlObjectValidator(ISAMLObjectValidator<GenericCriteriaSet> samlObjectValidator) {
		this.samlObjectValidator = samlObjectValidator;
	}

	public ISAMLObjectValidator<GenericCriteriaSet> getSamlObjectValidator() {
		return samlObjectValidator;
	}

	
}

/*
 * Returns a user's effective roles or groups as an array of string attributes. invoke reads the
 * user id and the wanted kind, then picks a domain with getDomain. It first tries the request
 * cache through getSingleCachedUserData and, on a miss, queries userCatalog: by an email search
 * when identifyByEmail is set, or by id otherwise. prepareRoleResults or prepareGroupResults turns
 * the returned set into attributes. userCatalog must be set before invoke is called.
 */
package an.xacml.policy.function.userdb;

import an.xacml.CachedDataObjectHolder;
import an.xacml.Constants;
import an.xacml.ExtendedRequest;
import an.xacml.IndeterminateException;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xacml.policy.function.BuiltInFunction;
import an.xml.XMLDataTypeMappingException;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.aas.retrievers.AttributeRetrieverHelper;
import pl.edu.sybeto.yadda.aas.retrievers.UserDataPartAwareCachedDataObjectHolder;
import pl.edu.sybeto.yadda.common.pagination.PaginationResult;
import pl.edu.sybeto.yadda.service2.user.UserCatalog;
import pl.edu.sybeto.yadda.service2.user.exception.DomainNotSpecifiedException;
import pl.edu.sybeto.yadda.service2.user.model.GroupName;
import pl.edu.sybeto.yadda.service2.user.model.UserData;

/**
 * Function that retrieve data from user database.<br />
 * The data must be a record of part of single record in the user database (I.e. roles for users).<br />
 * 
 *
 */
public class QueryEffectiveUserDBFunction implements BuiltInFunction {

  public static final URI FUNCTION_ID = URI.create("urn:yadda:function:userdb:query-effective");
    
  /**
   * Used only when the request cache has no usable entry.
   */
  protected UserCatalog userCatalog;

  protected final Logger log = LoggerFactory.getLogger(getClass());

  /** Predefined domain name to use in single-domain implementations. */
  protected String predefinedDomain;

  /** Identifies that the passed id is email to identify. */
  protected boolean identifyByEmail = false;

  /** Data type used as suffix in cached data name for user data. */
  protected String securityDataType = "user";

  @Override
  public URI getFunctionId() {
    return FUNCTION_ID;
  }

  /**
   * Gets the value of domain.
   * 
   * @param ctx context to get the domain from
   * @param params parameters to get the domain from
   * @return domain from request if present, otherwise domain from params if provided, otherwise predefined domain
   */
  protected String getDomain(EvaluationContext ctx, Object[] params) throws IndeterminateException {
    // A domain in the request always wins. Without one, a third parameter is used; with only two
    // parameters predefinedDomain is used, which may be null.
    String reqDomain = AttributeRetrieverHelper.getDomainFromRequest(ctx.getRequest());
    if (reqDomain != null) {
        return reqDomain;
    } else {
      return params.length > 2 ? (String) ((AttributeValue)params[2]).getValue() : predefinedDomain;
    }
  }

  /**
   * Returns effective roles or groups of the user.<br />
   * params[0] = user id (or email when identifyByEmail is set),
   * params[1] = 'roles' or 'groups', optional params[2] = domain.
   * 
   * @param ctx evaluation context
   * @param params function parameters
   */
  @Override
  public Object invoke(EvaluationContext ctx, Object[] params) throws Exception {
    // Only two parameters are needed; the third, the domain, is optional.
    if (params != null && params.length >= 2) {
      String objectId = (String) ((AttributeValue)params[0]).getValue();
      String effectType = (String) ((AttributeValue)params[1]).getValue();
      String domain = getDomain(ctx, params);
      UserData userData = null;
      // retrieve from userdb and return
      if ("roles".equals(effectType)) {
          // A cache hit counts only if the cached entry was stored with the EFFECTIVE_ROLES part;
          // otherwise the catalog is queried.
          userData = getSingleCachedUserData(objectId, ctx, securityDataType, UserData.UserDataParts.EFFECTIVE_ROLES);
          if (userData == null) {
              if (identifyByEmail) {
                try {
                  Map<String, String> attributes = new HashMap<String, String>();
                  attributes.put("email", objectId);
                  // The email is the only search attribute, and only the EFFECTIVE_ROLES part is
                  // requested.
                  PaginationResult<UserData> results = userCatalog.searchUsers(domain, null, null, attributes, null, 0, Integer.MAX_VALUE, new UserData.UserDataParts[]{UserData.UserDataParts.EFFECTIVE_ROLES});
                  if (results != null && results.getResults() != null && results.getResults().size() > 0) {
                    // Exactly one user must match: no match or several users sharing an email both
                    // give Indeterminate, since neither can be resolved to one user.
                    if (results.getResults().size() == 1) {
                      userData = results.getResults().iterator().next();
                    } else {
                      throw new IndeterminateException("got " + results.getResults().size() + " users for email: " + objectId + " in domain: " + domain);
                    }
                  } else {
                    throw new IndeterminateException("unable to find user for email: " + objectId + " in domain: " + domain);
                  }
                } catch (DomainNotSpecifiedException e) {
                  throw new IndeterminateException("domain was not specified but this implementation requires one", e);
                }
              } else {
                userData = userCatalog.loadUser(objectId, domain, new UserData.UserDataParts[]{UserData.UserDataParts.EFFECTIVE_ROLES});
              }
          }
         
          // A null user or a null role set gives an empty array rather than Indeterminate, so the
          // user is treated as having no roles.
          return prepareRoleResults(userData != null ? userData.getEffectiveRoles() : null);
      } else if ("groups".equals(effectType)) {
        // This branch mirrors the roles branch, with EFFECTIVE_GROUPS for the cache check and the
        // query; changes to one branch usually belong in both.
        userData = getSingleCachedUserData(objectId, ctx, securityDataType, UserData.UserDataParts.EFFECTIVE_GROUPS);
        if (userData == null) {
          if (identifyByEmail) {
            try {
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put("email", objectId);
                PaginationResult<UserData> results = userCatalog.searchUsers(domain, null, null, attributes, null, 0, Integer.MAX_VALUE, new UserData.UserDataParts[]{UserData.UserDataParts.EFFECTIVE_GROUPS});
                if (results != null && results.getResults() != null && results.getResults().size() > 0) {
                  if (results.getResults().size() == 1) {
                    userData = results.getResults().iterator().next();
                  } else {
                    throw new IndeterminateException("got " + results.getResults().size() + " users for email: " + objectId + " in domain: " + domain);
                  }
                } else {
                  throw new IndeterminateException("unable to find user for email: " + objectId + " in domain: " + domain);
                }
            } catch (DomainNotSpecifiedException e) {
              throw new IndeterminateException("domain was not specified but this implementation requires one", e);
            }
          } else {
            userData = userCatalog.loadUser(objectId, domain, new UserData.UserDataParts[]{UserData.UserDataParts.EFFECTIVE_GROUPS});
          }
        }        
        // Groups are returned by their names, not as GroupName objects.
        return prepareGroupResults(userData != null ? userData.getEffectiveGroups() : null);
      } else {
        throw new IndeterminateException("invalid effective data type " + effectType + ", only 'roles' and 'groups' are supported!");
      }
    } else {
      // A null params array is reported as length "0".
      throw new IndeterminateException("invalid number of parameters passed: " + (params != null ? params.length: "0") + "; Expected at least 2 parameters!");
    }
  }

  /**
   * Method creates array of results from retrieved roles. 
   * 
   * @param roles retrieved roles
   * @return array of results
   * @throws IndeterminateException when cannot create result values
   */
  protected AttributeValue[] prepareRoleResults(Set<String> roles) throws IndeterminateException {
    if(roles == null) {
      return new AttributeValue[0];
    }
    // The array is sized to the set. idx moves only after a value is built, and any failure
    // throws, so a returned array never has empty slots.
    AttributeValue[] result = new AttributeValue[roles.size()];
    int idx = 0;
    for (String current: roles) {
      try {
        result[idx] = AttributeValue.getInstance(Constants.TYPE_STRING, current);
        idx++;
      } catch (XMLDataTypeMappingException e) {
        throw new IndeterminateException("exception occurred when creating attribute value: " + current, e);
      }
    }  
    return result;
  }
  
  /**
   * Method creates array of results from retrieved groups. 
   * 
   * @param groups retrieved groups array to create result from
   * @return array of results
   * @throws IndeterminateException when cannot instantiate attribute value
   */
  protected AttributeValue[] prepareGroupResults(Set<GroupName> groups) throws IndeterminateException {
    if(groups == null) {
      return new AttributeValue[0];
    }
    AttributeValue[] result = new AttributeValue[groups.size()];
    int idx = 0;
    for (GroupName current: groups) {
      try {
        // Only the group name goes into the attribute, so groups that share a name give equal
        // values.
        result[idx] = AttributeValue.getInstance(Constants.TYPE_STRING, current.getName());
        idx++;
      } catch (XMLDataTypeMappingException e) {
        throw new IndeterminateException("exception occurred when creating attribute value: " + current.getName(), e);
      }
    }  
    return result;
  }

  /**
   * Method gets cached, single (assuming no double storing) data from request cache based on given parameters.<br />
   * The parameters must unambiguous (id...).
   * 
   * @param id data id
   * @param context evaluation context with request
   * @param dataTypeSuffix data type to get
   * @param requestedDataPart data part that should match the requested data part
   * @return single retrieved/cached data object or null if not found
   */
  private UserData getSingleCachedUserData(String id, EvaluationContext context, String dataTypeSuffix, UserData.UserDataParts requestedDataPart) {
    // A null id or context logs an error and returns null, which sends the caller to the catalog.
    if (context != null && id != null) {
      // Only an ExtendedRequest carries a request cache; any other request type is always a cache
      // miss.
      if(context.getRequest() instanceof ExtendedRequest) {
        ExtendedRequest request = (ExtendedRequest) context.getRequest();
        // With the default suffix the key is "data-cache:userdb:user", and the entry is looked up
        // by the user id.
        CachedDataObjectHolder holder = request.getRequestCache().getCachedData("data-cache:userdb:" + dataTypeSuffix, id);
        // The holder must record which parts it holds and must contain a UserData; any other
        // cached object is ignored.
        if (holder != null && holder instanceof UserDataPartAwareCachedDataObjectHolder && holder.getSingleDataObject() instanceof UserData) {
          UserDataPartAwareCachedDataObjectHolder udHolder = (UserDataPartAwareCachedDataObjectHolder) holder;
          if (udHolder.getUserDataParts() != null) {
            // For example, an entry cached with only EFFECTIVE_ROLES serves a roles query but
            // misses a groups query, which then goes to the catalog.
            for(UserData.UserDataParts currentPart: udHolder.getUserDataParts()) {
              if (currentPart.equals(requestedDataPart)) {
                return (UserData) udHolder.getSingleDataObject();
              }              
            }
          }
        }
      } else {
        log.error("Cannot get data from cache! Request is not an instance of ExtendedRequest.");
      }
    } else {
      log.error("Cannot get " + dataTypeSuffix + " data from cache! One of type, id, context is null!");
    }
    return null;
  }

  public Object[] getAllAttributes() {
    // This function exposes no attributes.
    return null;
  }

  public Object getAttribute(Object key) {
    return null;
  }

  /**
   * Method sets {@link QueryEffectiveUserDBFunction#userCatalog}.
   * 
   * @param userCatalog value to be set
   */
  @Required
  public void setUserCatalog(UserCatalog userCatalog) {
    // Marked required, so it must be set before the first cache miss reaches the catalog.
    this.userCatalog = userCatalog;
  }

  /**
   * Method sets {@link QueryEffectiveUserDBFunction#predefinedDomain}.
   * 
   * @param predefinedDomain value to be set
   */
  public void setPredefinedDomain(String predefinedDomain) {
    // Used only when neither the request nor a third parameter gives a domain.
    this.predefinedDomain = predefinedDomain;
  }
  
  /**
   * Sets {@link QueryEffectiveUserDBFunction#identifyByEmail}.<br />
   * @param identifyByEmail value to be set
   */
  public void setIdentifyByEmail(boolean identifyByEmail) {
    // When true, the first parameter is looked up as an email address instead of a user id.
    this.identifyByEmail = identifyByEmail;
  }
}

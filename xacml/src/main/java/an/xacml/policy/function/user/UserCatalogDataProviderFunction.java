package an.xacml.policy.function.user;

import an.xacml.IndeterminateException;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xml.XMLDataTypeMappingException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.aas.retrievers.AttributeRetrieverHelper;
import pl.edu.sybeto.yadda.service2.user.UserCatalog;
import pl.edu.sybeto.yadda.service2.user.model.GroupName;
import pl.edu.sybeto.yadda.service2.user.model.UserData;

/**
 * Base of the functions that read users' data from the user catalog, in the request's domain.
 */
public abstract class UserCatalogDataProviderFunction {

  protected UserCatalog userCatalog;

  /**
   * Reads a path of each user given by id.
   *
   * @param ctx evaluation context, whose request gives the domain
   * @param ids ids of the users
   * @param type data type of the values
   * @param path 'roles' for the effective roles, 'groups' for the names of the effective groups,
   * any other name for that attribute of the user
   * @return the values found, as attribute values of the type
   * @throws IndeterminateException when a value is not of the type
   */
  protected AttributeValue[] retrieve(EvaluationContext ctx, List<String> ids, URI type, String path) throws IndeterminateException {
    String domain = AttributeRetrieverHelper.getDomainFromRequest(ctx.getRequest());
    UserData.UserDataParts part = "roles".equals(path) ? UserData.UserDataParts.EFFECTIVE_ROLES
        : "groups".equals(path) ? UserData.UserDataParts.EFFECTIVE_GROUPS : UserData.UserDataParts.ATTRIBUTES;
    List<AttributeValue> results = new ArrayList<AttributeValue>();
    for (String id : ids) {
      UserData user = userCatalog.loadUser(id, domain, new UserData.UserDataParts[]{part});
      if (user != null) {
        for (Object value : getValues(user, part, path)) {
          try {
            results.add(AttributeValue.getInstance(type, value));
          } catch (XMLDataTypeMappingException e) {
            throw new IndeterminateException("value " + value + " at path " + path + " of user " + id + " is not a " + type, e);
          }
        }
      }
    }
    return results.toArray(new AttributeValue[results.size()]);
  }

  private static Collection<?> getValues(UserData user, UserData.UserDataParts part, String path) {
    if (part == UserData.UserDataParts.EFFECTIVE_ROLES) {
      return user.getEffectiveRoles() != null ? user.getEffectiveRoles() : Collections.emptySet();
    } else if (part == UserData.UserDataParts.EFFECTIVE_GROUPS) {
      List<String> names = new ArrayList<String>();
      if (user.getEffectiveGroups() != null) {
        for (GroupName group : user.getEffectiveGroups()) {
          names.add(group.getName());
        }
      }
      return names;
    } else {
      String value = user.getAttributes().get(path);
      return value != null ? Collections.singletonList(value) : Collections.emptyList();
    }
  }

  /**
   * Gives the values of results as strings, to be used as ids.
   *
   * @param results retrieved values
   * @return their values as strings, in order
   */
  protected List<String> retrieveIds(AttributeValue[] results) {
    List<String> ids = new ArrayList<String>(results.length);
    for (AttributeValue result : results) {
      ids.add(String.valueOf(result.getValue()));
    }
    return ids;
  }

  /**
   * Method sets {@link UserCatalogDataProviderFunction#userCatalog}.
   *
   * @param userCatalog value to be set
   */
  @Required
  public void setUserCatalog(UserCatalog userCatalog) {
    this.userCatalog = userCatalog;
  }
}

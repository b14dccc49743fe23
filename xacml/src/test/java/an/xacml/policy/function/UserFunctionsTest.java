/*
 * Tests the user catalog functions against one catalog of four users in domain "d". Helpers build
 * users and turn a function result into a sorted, space-joined string. The first test covers
 * QueryEffectiveUserDBFunction: explicit and predefined domains, an entry already in the request
 * cache, and lookup by email. The second test runs both IsInForAll functions on the same cases,
 * with joins across user attributes and the request's main object ids.
 */
package an.xacml.policy.function;

import static org.junit.Assert.*;

import an.xacml.Constants;
import an.xacml.ExtendedRequest;
import an.xacml.IndeterminateException;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xacml.policy.function.user.UserCatalogIsInForAllFunction;
import an.xacml.policy.function.userdb.QueryEffectiveUserDBFunction;
import an.xacml.policy.function.userdb.UserDBIsInForAllFunction;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import pl.edu.sybeto.yadda.aas.retrievers.AttributeRetrieverHelper;
import pl.edu.sybeto.yadda.aas.retrievers.UserDataPartAwareCachedDataObjectHolder;
import pl.edu.sybeto.yadda.service2.user.UserCatalog;
import pl.edu.sybeto.yadda.service2.user.model.GroupName;
import pl.edu.sybeto.yadda.service2.user.model.UserData;

public class UserFunctionsTest {

  /**
   * JUnit makes a new instance for each test, so each test gets a fresh catalog filled by the
   * constructor.
   */
  final UserCatalog catalog = new UserCatalog();

  static AttributeValue s(String value) throws Exception {
    return AttributeValue.getInstance(Constants.TYPE_STRING, value);
  }

  /**
   * Roles and groups are given as space-separated lists and split into sets; email and manager
   * become plain attributes.
   */
  static UserData user(String id, String email, String manager, String roles, String groups) {
    UserData user = new UserData(id);
    user.getAttributes().put("email", email);
    user.getAttributes().put("manager", manager);
    user.setEffectiveRoles(new HashSet<String>(Arrays.asList(roles.split(" "))));
    user.setEffectiveGroups(new HashSet<GroupName>());
    for (String group : groups.split(" ")) {
      user.getEffectiveGroups().add(new GroupName(group));
    }
    return user;
  }

  /**
   * Sorting through a TreeSet makes results independent of set order; an empty result gives "".
   */
  static String values(Object result) {
    Set<String> values = new TreeSet<String>();
    for (AttributeValue value : (AttributeValue[]) result) {
      values.add((String) value.getValue());
    }
    return String.join(" ", values);
  }

  public UserFunctionsTest() {
    catalog.addUser("d", user("al", "al@x", "bo", "reader editor", "staff"));
    catalog.addUser("d", user("bo", "bo@x", null, "boss", "staff board"));
    catalog.addUser("d", user("b2", "bo@x", null, "c", "staff"));
    catalog.addUser("d", user("cy", "cy@x", "bo", "reader", "staff"));
  }

  @Test
  public void queriesEffectiveRolesAndGroups() throws Exception {
    QueryEffectiveUserDBFunction function = new QueryEffectiveUserDBFunction();
    function.setUserCatalog(catalog);
    ExtendedRequest request = new ExtendedRequest(null);
    EvaluationContext ctx = new EvaluationContext(request);
    // Arguments are user id, part name, then domain; al's roles sort to "editor reader".
    assertEquals("editor reader", values(function.invoke(ctx, new Object[] { s("al"), s("roles"), s("d") })));
    assertEquals("board staff", values(function.invoke(ctx, new Object[] { s("bo"), s("groups"), s("d") })));
    // An unknown part name such as "friends" makes the call indeterminate.
    assertThrows(IndeterminateException.class, () -> function.invoke(ctx, new Object[] { s("al"), s("friends"), s("d") }));
    // With a predefined domain the domain argument may be left out.
    function.setPredefinedDomain("d");
    assertEquals("boss", values(function.invoke(ctx, new Object[] { s("bo"), s("roles") })));
    // An explicit domain wins over the predefined one; nobody is in "e", so the result is empty.
    assertEquals("", values(function.invoke(ctx, new Object[] { s("bo"), s("roles"), s("e") })));

    // The holder records that it carries only effective roles, so a lookup of "zed" (absent from
    // the catalog) finds its roles in the cache.
    request.getRequestCache().putCachedData("data-cache:userdb:user", "zed", new UserDataPartAwareCachedDataObjectHolder(
        user("zed", null, null, "cached", "hidden"), new UserData.UserDataParts[] { UserData.UserDataParts.EFFECTIVE_ROLES }));
    assertEquals("cached", values(function.invoke(ctx, new Object[] { s("zed"), s("roles") })));
    // The cached groups are not returned, because the holder does not list groups among its parts.
    assertEquals("", values(function.invoke(ctx, new Object[] { s("zed"), s("groups") })));

    function.setIdentifyByEmail(true);
    assertEquals("staff", values(function.invoke(ctx, new Object[] { s("al@x"), s("groups") })));
    assertThrows(IndeterminateException.class, () -> function.invoke(ctx, new Object[] { s("bo@x"), s("roles") }));
    // One email matching two users, or none, makes the call indeterminate.
    assertThrows(IndeterminateException.class, () -> function.invoke(ctx, new Object[] { s("no@x"), s("roles") }));
    request.addAttribute(AttributeRetrieverHelper.DOMAIN_ID, s("e"));
    // Once the request's domain attribute says "e", a call naming "d" is expected to fail.
    assertThrows(IndeterminateException.class, () -> function.invoke(ctx, new Object[] { s("al@x"), s("roles"), s("d") }));
    function.setPredefinedDomain(null);
    // No predefined domain, no domain argument and no request domain leaves the call
    // indeterminate.
    assertThrows(IndeterminateException.class, () -> function.invoke(new EvaluationContext(new ExtendedRequest(null)),
        new Object[] { s("al@x"), s("roles") }));
  }

  @Test
  public void findsValueThroughJoinsForAllMainObjects() throws Exception {
    UserCatalogIsInForAllFunction user = new UserCatalogIsInForAllFunction();
    UserDBIsInForAllFunction userDB = new UserDBIsInForAllFunction();
    user.setUserCatalog(catalog);
    userDB.setUserCatalog(catalog);
    ExtendedRequest request = new ExtendedRequest(null);
    request.addAttribute(AttributeRetrieverHelper.RESOURCE_ID, s("al"));
    // al and cy are the main objects; the check must hold for both.
    request.addAttribute(AttributeRetrieverHelper.RESOURCE_ID, s("cy"));
    request.addAttribute(AttributeRetrieverHelper.DOMAIN_ID, s("d"));
    EvaluationContext ctx = new EvaluationContext(request);
    // The second argument gives the string data type as an anyURI value.
    AttributeValue type = AttributeValue.getInstance(URI.create("http://www.w3.org/2001/XMLSchema#anyURI"), Constants.TYPE_STRING);
    for (BuiltInFunction function : new BuiltInFunction[] { user, userDB }) {
      // Trace: al and cy both have manager bo, and bo's roles contain boss, so the result is TRUE.
      assertSame(AttributeValue.TRUE, function.invoke(ctx, new Object[] { s("boss"), type, s("manager"), s("roles") }));
      assertSame(AttributeValue.TRUE, function.invoke(ctx, new Object[] { s("reader"), type, s("roles") }));
      // Only al has editor, so the result is FALSE for all main objects together.
      assertSame(AttributeValue.FALSE, function.invoke(ctx, new Object[] { s("editor"), type, s("roles") }));
      assertSame(AttributeValue.TRUE, function.invoke(ctx, new Object[] { s("staff"), type, s("groups") }));
      // A missing attribute on the path gives FALSE, not an error.
      assertSame(AttributeValue.FALSE, function.invoke(ctx, new Object[] { s("boss"), type, s("mentor"), s("roles") }));
      // With no path after the type the call is indeterminate.
      assertThrows(IndeterminateException.class, () -> function.invoke(ctx, new Object[] { s("boss"), type }));
    }
  }
}

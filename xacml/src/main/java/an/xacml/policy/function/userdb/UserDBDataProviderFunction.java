package an.xacml.policy.function.userdb;

import an.xacml.policy.function.user.UserCatalogDataProviderFunction;

/**
 * The user database version of {@link UserCatalogDataProviderFunction}: user database data is read
 * through the same user catalog.
 */
public abstract class UserDBDataProviderFunction extends UserCatalogDataProviderFunction {
}

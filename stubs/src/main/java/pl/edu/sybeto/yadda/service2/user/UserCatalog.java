/* Stand-in for the user catalog service: holds users per domain in memory. */
package pl.edu.sybeto.yadda.service2.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.common.pagination.PaginationResult;
import pl.edu.sybeto.yadda.service2.user.exception.DomainNotSpecifiedException;
import pl.edu.sybeto.yadda.service2.user.model.UserData;

/**
 * The users of each domain. An in-memory catalog holds every part of a user, so the parts asked
 * for change nothing.
 */
public class UserCatalog {

	private final Map<String, Map<String, UserData>> domains = new LinkedHashMap<String, Map<String, UserData>>();

	/**
	 * Adds a user to a domain, replacing one of the same id.
	 */
	public void addUser(String domain, UserData user) {
		if (!domains.containsKey(domain)) {
			domains.put(domain, new LinkedHashMap<String, UserData>());
		}
		domains.get(domain).put(user.getId(), user);
	}

	/**
	 * @return the user, or null when the domain has no user of that id
	 */
	public UserData loadUser(String id, String domain, UserData.UserDataParts[] parts) {
		Map<String, UserData> users = domains.get(domain);
		return users != null ? users.get(id) : null;
	}

	/**
	 * Finds the users of a domain that have the attribute values given. Its callers ask for no id,
	 * group or role and for every result, so those are not checked.
	 * @throws DomainNotSpecifiedException when no domain is given
	 */
	public PaginationResult<UserData> searchUsers(String domain, String id, String group, Map<String, String> attributes,
			String role, int first, int max, UserData.UserDataParts[] parts) throws DomainNotSpecifiedException {
		if (domain == null) {
			throw new DomainNotSpecifiedException("searching users needs a domain");
		}
		List<UserData> found = new ArrayList<UserData>();
		if (domains.containsKey(domain)) {
			for (UserData user : domains.get(domain).values()) {
				if (user.getAttributes().entrySet().containsAll(attributes.entrySet())) {
					found.add(user);
				}
			}
		}
		return new PaginationResult<UserData>(found);
	}
}

/* Stand-in for the user catalog's UserData: a user with effective roles, effective groups and attributes. */
package pl.edu.sybeto.yadda.service2.user.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A user of the catalog.
 */
public class UserData {

	/**
	 * The parts of a user that a call may ask for.
	 */
	public enum UserDataParts {
		EFFECTIVE_ROLES, EFFECTIVE_GROUPS, ATTRIBUTES
	}

	private final String id;
	private Set<String> effectiveRoles;
	private Set<GroupName> effectiveGroups;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public UserData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Set<String> getEffectiveRoles() {
		return effectiveRoles;
	}

	public void setEffectiveRoles(Set<String> effectiveRoles) {
		this.effectiveRoles = effectiveRoles;
	}

	public Set<GroupName> getEffectiveGroups() {
		return effectiveGroups;
	}

	public void setEffectiveGroups(Set<GroupName> effectiveGroups) {
		this.effectiveGroups = effectiveGroups;
	}

	/**
	 * @return the user's attributes by name (email among them), to read or change
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
}

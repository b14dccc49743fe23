/* Stand-in for the user catalog's GroupName: the name of a group of users. */
package pl.edu.sybeto.yadda.service2.user.model;

/**
 * The name of a group.
 */
public class GroupName {

	private final String name;

	public GroupName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package pl.edu.sybeto.yadda.aas.ipparser.model;

import java.util.Map;

/**
 * A node in the tree of domain name parts, one level per label, from the right.
 */
public interface IDomainPart {

	/**
	 * @return whether every name below this part belongs to its organization
	 */
	boolean isAllChildrenAllowed();

	/**
	 * @return the organization of this part, or null when it names none
	 */
	String getOrganizationName();

	/**
	 * @return the parts of the next label to the left, by label, or null
	 */
	Map<String, IDomainPart> getChildren();

	/**
	 * @return whether a name may end at this part
	 */
	boolean isEndOfAllowedDomainPath();
}

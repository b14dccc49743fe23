package pl.edu.sybeto.yadda.aas.ipparser.model;

/**
 * A node in the tree of IP address parts, one level per octet.
 */
public interface IIPPart {

	/**
	 * @return whether every address below this part belongs to its organization
	 */
	boolean isAllChildrenAllowed();

	/**
	 * @return the organization of this part, or null when it names none
	 */
	String getOrganizationName();

	/**
	 * @return the parts of the next octet, indexed by its value, or null
	 */
	IIPPart[] getChildren();
}

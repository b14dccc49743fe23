/* Stand-in for the archive's ArchiveObjectFacade: an archive object with its parts and its children. */
package pl.edu.sybeto.yadda.service3;

import java.util.Collection;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.ArchiveContentPartFacade;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * An archive object: its parts by name and its children by relation name.
 */
public class ArchiveObjectFacade {

	private final String parentRelationName;
	private final Map<String, ArchiveContentPartFacade> parts;
	private final Map<String, Collection<YaddaObjectID>> children;

	public ArchiveObjectFacade(String parentRelationName, Map<String, ArchiveContentPartFacade> parts,
			Map<String, Collection<YaddaObjectID>> children) {
		this.parentRelationName = parentRelationName;
		this.parts = parts;
		this.children = children;
	}

	/**
	 * @return the part, or null when the object has no such part or it was not fetched
	 */
	public ArchiveContentPartFacade getPart(String name) {
		return parts.get(name);
	}

	/**
	 * @return the ids of the children by relation name, or null when the object has none
	 */
	public Map<String, Collection<YaddaObjectID>> getChildren() {
		return children;
	}

	/**
	 * @return the name of the relation under which the parent holds this object
	 */
	public String getParentRelationName() {
		return parentRelationName;
	}
}

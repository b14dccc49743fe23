/* Stand-in for the archive's ArchiveObject2Meta: what a query tells of an archive object. */
package pl.edu.sybeto.yadda.service3;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * The description of an archive object.
 */
public class ArchiveObject2Meta {

	private final YaddaObjectID id;

	public ArchiveObject2Meta(YaddaObjectID id) {
		this.id = id;
	}

	public YaddaObjectID getId() {
		return id;
	}
}

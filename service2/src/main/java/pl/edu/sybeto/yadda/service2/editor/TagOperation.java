/*
 * Holds one tag edit for the editor: the id of the object, the tags to add and the tags to remove.
 */
package pl.edu.sybeto.yadda.service2.editor;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Adds tags to and removes tags from an object.
 */
public class TagOperation extends EditorOperation {

	private final YaddaObjectID object;
	private final String[] tagsToAdd;
	private final String[] tagsToRemove;

	/**
	 * The arrays are stored as given and not copied. The editor tests pass null for tagsToRemove
	 * when no tag is removed.
	 */
	public TagOperation(YaddaObjectID object, String[] tagsToAdd, String[] tagsToRemove) {
		super("tag");
		this.object = object;
		this.tagsToAdd = tagsToAdd;
		this.tagsToRemove = tagsToRemove;
	}

	public YaddaObjectID getObject() {
		return object;
	}

	public String[] getTagsToAdd() {
		return tagsToAdd;
	}

	public String[] getTagsToRemove() {
		return tagsToRemove;
	}
}

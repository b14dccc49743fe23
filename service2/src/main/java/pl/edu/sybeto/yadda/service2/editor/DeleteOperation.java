/*
 * Names the one object, by id, that the editor is asked to delete, under the operation name
 * delete.
 */
package pl.edu.sybeto.yadda.service2.editor;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Marks an object deleted.
 */
public class DeleteOperation extends EditorOperation {

	private final YaddaObjectID object;

	public DeleteOperation(YaddaObjectID object) {
		// "delete" is the name getOperation returns for every operation of this kind.
		super("delete");
		this.object = object;
	}

	public YaddaObjectID getObject() {
		return object;
	}
}

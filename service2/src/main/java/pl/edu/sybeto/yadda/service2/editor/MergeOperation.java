package pl.edu.sybeto.yadda.service2.editor;

import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Merges an object from another catalog.
 * @param <T> type of the parts' data
 */
public class MergeOperation<T> extends EditorOperation {

	private final YaddaObjectID oldObject;
	private final CatalogObject<T> newObject;

	/**
	 * @param oldObject id in this catalog (without a version for new objects)
	 * @param newObject object to merge
	 */
	public MergeOperation(YaddaObjectID oldObject, CatalogObject<T> newObject) {
		super("merge");
		this.oldObject = oldObject;
		this.newObject = newObject;
	}

	public YaddaObjectID getOldObject() {
		return oldObject;
	}

	public CatalogObject<T> getNewObject() {
		return newObject;
	}
}

package pl.edu.sybeto.yadda.service2.editor;

import pl.edu.sybeto.yadda.service2.CatalogObject;

/**
 * Saves an object, as a new object, a new version or in place.
 * @param <T> type of the parts' data
 */
public class SaveOperation<T> extends EditorOperation {

	private final CatalogObject<T> object;
	private String[] typesToDrop = new String[0];
	private boolean preservingTags;

	public SaveOperation(CatalogObject<T> object) {
		super("save");
		this.object = object;
	}

	public CatalogObject<T> getObject() {
		return object;
	}

	/**
	 * @return types of the parts to drop from the current object
	 */
	public String[] getTypesToDrop() {
		return typesToDrop;
	}

	public void setTypesToDrop(String[] typesToDrop) {
		this.typesToDrop = typesToDrop;
	}

	/**
	 * @return whether the current object's tags are kept beside the saved ones
	 */
	public boolean isPreservingTags() {
		return preservingTags;
	}

	public void setPreservingTags(boolean preservingTags) {
		this.preservingTags = preservingTags;
	}
}

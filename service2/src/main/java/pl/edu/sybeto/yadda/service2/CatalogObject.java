package pl.edu.sybeto.yadda.service2;

import java.util.HashSet;
import java.util.Set;

/**
 * A catalog object: its metadata and its parts.
 * @param <T> type of the parts' data
 */
public class CatalogObject<T> extends CatalogObjectMeta {

	private Set<CatalogObjectPart<T>> parts = new HashSet<CatalogObjectPart<T>>();

	public CatalogObject() {
	}

	/**
	 * Creates an object without parts from the given metadata.
	 * @param meta metadata to copy
	 */
	public CatalogObject(CatalogObjectMeta meta) {
		super(meta);
	}

	public Set<CatalogObjectPart<T>> getParts() {
		return parts;
	}

	public void setParts(Set<CatalogObjectPart<T>> parts) {
		this.parts = parts;
	}
}

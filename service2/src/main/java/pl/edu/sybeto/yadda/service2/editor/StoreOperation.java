package pl.edu.sybeto.yadda.service2.editor;

import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;

/**
 * Stores an object's metadata in the history catalog.
 */
public class StoreOperation extends EditorOperation {

	private final CatalogObjectMeta meta;

	public StoreOperation(CatalogObjectMeta meta) {
		super("store");
		this.meta = meta;
	}

	public CatalogObjectMeta getMeta() {
		return meta;
	}
}

package pl.edu.sybeto.yadda.service2.editor.recorddb;

import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.CatalogDAO;
import pl.edu.sybeto.yadda.service2.editor.AlreadyExistsException;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.editor.ObjectNotFoundException;
import pl.edu.sybeto.yadda.service2.editor.VersionNotFoundException;

/**
 * Catalog editor working on the current and history catalog DAOs.
 */
public class RecorddbEditor {

	private final RecorddbEditorBackend backend = new RecorddbEditorBackend();

	/**
	 * @param dao DAO of the current catalog
	 */
	public void setCurrentDAO(CatalogDAO dao) {
		backend.setCurrentDAO(dao);
	}

	/**
	 * @param dao DAO of the history catalog; without it the store operation is unsupported
	 */
	public void setHistoryDAO(CatalogDAO dao) {
		backend.setHistoryDAO(dao);
	}

	/**
	 * @param prefix prefix of the tags whose changes don't make a new version
	 */
	public void setTransientTagPrefix(String prefix) {
		backend.setTransientTagPrefix(prefix);
	}

	/**
	 * Runs an editor operation.
	 * @param op operation to run
	 * @return metadata of the resulting object
	 */
	public CatalogObjectMeta execute(EditorOperation op) throws VersionNotFoundException, AlreadyExistsException, ObjectNotFoundException {
		return backend.execute(op);
	}

	/**
	 * Runs a batch of operations in order.
	 * @param tid batch transaction ID
	 * @param ops operations to run
	 * @return metadata of the resulting objects
	 */
	public CatalogObjectMeta[] batch(String tid, EditorOperation[] ops) throws VersionNotFoundException, AlreadyExistsException, ObjectNotFoundException {
		return backend.batch(tid, ops);
	}
}

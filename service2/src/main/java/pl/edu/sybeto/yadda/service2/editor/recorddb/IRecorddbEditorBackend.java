/*
 * Declares what the editor needs from its backend. The DAO of the current catalog and the DAO of
 * the history catalog are set first, then operations are run singly or as a batch, and each run
 * returns the metadata it produced.
 */
package pl.edu.sybeto.yadda.service2.editor.recorddb;

import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.CatalogDAO;
import pl.edu.sybeto.yadda.service2.editor.AlreadyExistsException;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.editor.ObjectNotFoundException;
import pl.edu.sybeto.yadda.service2.editor.VersionNotFoundException;

/**
 * Backend executing editor operations on catalog DAOs.
 */
interface IRecorddbEditorBackend {

	void setCurrentDAO(CatalogDAO dao);

	void setHistoryDAO(CatalogDAO dao);

	CatalogObjectMeta execute(EditorOperation op) throws VersionNotFoundException, AlreadyExistsException, ObjectNotFoundException;

	/**
	 * As the editor tests show, the returned array has one result per operation, in the order of
	 * ops.
	 */
	CatalogObjectMeta[] batch(String tid, EditorOperation[] ops) throws VersionNotFoundException, AlreadyExistsException, ObjectNotFoundException;
}

package pl.edu.sybeto.yadda.service2.editor;

/**
 * Thrown when an object's id is already in the catalog.
 */
public class AlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlreadyExistsException(String id) {
		super("Object already exists: " + id);
	}
}

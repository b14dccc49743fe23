package pl.edu.sybeto.yadda.service2.editor;

/**
 * Thrown when an object's id is not in the catalog.
 */
public class ObjectNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String id) {
		super("Object not found: " + id);
	}
}

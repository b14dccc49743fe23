package pl.edu.sybeto.yadda.service2.editor;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Thrown when the given version of an object is not the current one in the catalog.
 */
public class VersionNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public VersionNotFoundException(YaddaObjectID id) {
		super("Version not found: " + id);
	}
}

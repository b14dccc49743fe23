package pl.edu.sybeto.yadda.service2.editor;

/**
 * An operation run by the catalog editor.
 */
public abstract class EditorOperation {

	private final String operation;

	protected EditorOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * @return name of the operation
	 */
	public String getOperation() {
		return operation;
	}
}

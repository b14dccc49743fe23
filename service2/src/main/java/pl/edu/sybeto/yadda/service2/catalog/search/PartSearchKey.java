package pl.edu.sybeto.yadda.service2.catalog.search;

/**
 * A condition on the search key extracted from the objects' parts.
 */
public class PartSearchKey {

	/**
	 * Operation comparing the part search key with the value.
	 */
	public enum PartSearchOperation {
		EQ
	}

	private final PartSearchOperation operation;
	private final String value;

	public PartSearchKey(PartSearchOperation operation, String value) {
		this.operation = operation;
		this.value = value;
	}

	public PartSearchOperation getOperation() {
		return operation;
	}

	public String getValue() {
		return value;
	}
}

package pl.edu.sybeto.yadda.service2;

/**
 * Metadata of a Yadda object; holds the statuses an object can have.
 */
public class YaddaObjectMeta {

	/**
	 * Status of an object in the catalog.
	 */
	public enum STATUS {
		READY, DELETED, MERGED, MERGED_DELETED
	}
}

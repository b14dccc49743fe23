package an.xacml;

/**
 * A data object kept in a request's cache.
 */
public class CachedDataObjectHolder {

	private final Object dataObject;

	public CachedDataObjectHolder(Object dataObject) {
		this.dataObject = dataObject;
	}

	public Object getSingleDataObject() {
		return dataObject;
	}
}

/* Stand-in for the XACML engine's DataAdapter: a policy in its store's form and in the engine's. */
package an.xacml.adapter;

import an.xacml.XACMLElement;

/**
 * Joins an element of the engine to the object it is stored as.
 */
public class DataAdapter {

	private final Object dataStoreObject;
	private final XACMLElement engineElement;

	public DataAdapter(Object dataStoreObject, XACMLElement engineElement) {
		this.dataStoreObject = dataStoreObject;
		this.engineElement = engineElement;
	}

	/**
	 * Adapts an engine element, stored as the XML element it was read from.
	 */
	public DataAdapter(XACMLElement engineElement) {
		this(engineElement.getElement(), engineElement);
	}

	public XACMLElement getEngineElement() {
		return engineElement;
	}

	public Object getDataStoreObject() {
		return dataStoreObject;
	}
}

package an.xacml;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data cached for one request, by data type and id.
 */
public class RequestCache {

	private final Map<List<String>, CachedDataObjectHolder> holders = new HashMap<List<String>, CachedDataObjectHolder>();

	/**
	 * @return the data cached under the data type and id, or null when there is none
	 */
	public CachedDataObjectHolder getCachedData(String dataType, String id) {
		return holders.get(Arrays.asList(dataType, id));
	}

	public void putCachedData(String dataType, String id, CachedDataObjectHolder holder) {
		holders.put(Arrays.asList(dataType, id), holder);
	}
}

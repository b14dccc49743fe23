/* Stand-in for the XACML engine's DataStore: where the engine loads its policies from. */
package an.xacml.engine;

import an.xacml.adapter.DataAdapter;
import an.xacml.adapter.DataAdapterException;

/**
 * A store of policies.
 */
public interface DataStore {

	DataAdapter[] load() throws DataAdapterException;

	void save() throws DataAdapterException;

	void update(DataAdapter[] toBeUpdated, DataAdapter[] toBeDeleted) throws DataAdapterException;

	void shutdown();
}

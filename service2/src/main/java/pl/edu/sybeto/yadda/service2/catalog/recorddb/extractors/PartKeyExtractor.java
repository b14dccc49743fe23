package pl.edu.sybeto.yadda.service2.catalog.recorddb.extractors;

import pl.edu.sybeto.yadda.service2.CatalogObjectPart;

/**
 * Extracts the search key of a part; the deployment registers one per part type.
 */
public interface PartKeyExtractor {

	/**
	 * @param part part to extract the key from
	 * @return the part's search key, or null
	 */
	String extract(CatalogObjectPart<String> part);
}

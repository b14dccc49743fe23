/*
 * Supplies the part search key logic shared by the Postgres and SQLite part search DAOs. On save
 * or update it derives a SEARCH_KEY value from a part, using the extractor registered for the
 * part's type. When searching, it turns an equality search key from the criteria into a
 * parameterised SEARCH_KEY condition.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.extractors.PartKeyExtractor;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;
import pl.edu.sybeto.yadda.service2.catalog.search.PartSearchKey;

/**
 * Support class utilized by
 * {@link PartSearchPostgresCatalogDAO} and
 * {@link PartSearchSqliteCatalogDAO}.
 */
class PartSearchDAOSupport {
    private static final String PART_SEARCH_KEY = "SEARCH_KEY";
    
    /**
     * Keyed by part type. It starts empty, so until setExtractors runs every part gets a null key.
     */
    private Map<String, PartKeyExtractor> extractors = new HashMap<>();
    
    void setExtractors(Map<String, PartKeyExtractor> extractors) {
        this.extractors = extractors;
    }
    
    Map<String, Object> extractExtraField(CatalogObjectPart<String> part) {
        String value = null;
        PartKeyExtractor extractor = extractors.get(part.getType());
        if (extractor != null) {
            value = extractor.extract(part);
        }
        // The key is always present and holds null when no extractor matches, so the column is
        // written as null rather than left out.
        return Collections.singletonMap(PART_SEARCH_KEY, value);
    }
    
    String whereExtra(String sep, MatchCriteria spec, StringBuilder where, List<Object> params) {
        PartSearchKey searchKey = spec.getPartSearchKey();
        if (searchKey != null) {
            PartSearchKey.PartSearchOperation op = searchKey.getOperation();
            switch (op) {
                case EQ :
                    where.append(sep).append(PART_SEARCH_KEY).append("=?");
                    params.add(searchKey.getValue());
                    // Once a condition is written, the next one must be joined with AND. With no
                    // search key, sep comes back unchanged.
                    sep = " AND ";
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported match operation: " + op);
            }
        }
        return sep;
    }
}

/*
 * SQLite catalog DAO adding the part search key without part stamps, delegating to its own
 * PartSearchDAOSupport. Part saves and updates both store only the extracted SEARCH_KEY, and
 * searches append the key condition to those of the parent.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.extractors.PartKeyExtractor;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;

/**
 * An extension of the {@link SqliteCatalogDAO} which introduces
 * support of part search key, but not part stamps.
 */
public class PartSearchSqliteCatalogDAO
        extends SqliteCatalogDAO {

    private PartSearchDAOSupport support;
    
    public PartSearchSqliteCatalogDAO() {
        super();
        providedFeatures.add("pl.edu.sybeto.yadda.services.catalog.features#part-search-key");
        
        support = new PartSearchDAOSupport();
    }
    
    /**
     * Registers extractors per type mappings.
     * @param extractors extractors per type mappings
     */
    public void setExtractors(Map<String, PartKeyExtractor> extractors) {
        support.setExtractors(extractors);
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartSave(CatalogObjectPart<String> part) {
        // Returns just SEARCH_KEY, which is null when no extractor is registered for the part's
        // type.
        return support.extractExtraField(part);
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        return support.extractExtraField(part);
    }
    
    @Override
    protected String whereExtra(String sep, MatchCriteria spec,
            StringBuilder where, List<Object> params) {
        // Order matters: the parent's conditions are built first and its returned separator is
        // passed on. The key condition is therefore joined with AND only when something precedes
        // it.
        return support.whereExtra(
            super.whereExtra(sep, spec, where, params), spec, where, params);
    }
}

/*
 * Postgres catalog DAO with the part search key. When parts are written, it stores a SEARCH_KEY
 * worked out by a per-type extractor. Searches add a SEARCH_KEY equality condition after whatever
 * conditions the parent class builds. All of this is delegated to one PartSearchDAOSupport
 * instance owned by the DAO.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.extractors.PartKeyExtractor;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;

/**
 * An extension of the {@link JoinTagsPostgresCatalogDAO} which introduces
 * support of part search key.
 */
public class PartSearchPostgresCatalogDAO
        extends JoinTagsPostgresCatalogDAO {

    private PartSearchDAOSupport support;
    
    public PartSearchPostgresCatalogDAO() {
        super();        
        providedFeatures.add("pl.edu.sybeto.yadda.services.catalog.features#part-search-key");
        
        support = new PartSearchDAOSupport();
    }

    /**
     * Registers extractors per type mappings.
     * @param extractors extractors per type mappings
     */
    public void setExtractors(Map<String, PartKeyExtractor> extractors) {
        // The map is kept by the support object and consulted on every later save or update.
        support.setExtractors(extractors);
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartSave(CatalogObjectPart<String> part) {
        return support.extractExtraField(part);
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        return support.extractExtraField(part);
    }
    
    @Override
    protected String whereExtra(String sep, MatchCriteria spec,
            StringBuilder where, List<Object> params) {
        // The parent writes its conditions first, and the separator it returns tells the support
        // whether SEARCH_KEY needs a leading AND.
        return support.whereExtra(
            super.whereExtra(sep, spec, where, params), spec, where, params);
    }
}

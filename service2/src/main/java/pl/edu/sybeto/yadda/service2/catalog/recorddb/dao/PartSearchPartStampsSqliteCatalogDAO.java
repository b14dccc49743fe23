/*
 * SQLite catalog DAO carrying both part stamps and the part search key. Parts are saved and
 * updated with a fresh PARTSTAMP plus the SEARCH_KEY computed by the parent, and are read back
 * including that stamp. Searches may be limited to objects owning parts of chosen types whose
 * stamps fall between optional bounds. Constructing it advertises both features, the search key
 * one through super().
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

import pl.edu.sybeto.yadda.service2.CatalogObjectPart;

/**
 * An extension of the {@link PartSearchSqliteCatalogDAO} which introduces
 * support of part stamps and part search key.
 */
public class PartSearchPartStampsSqliteCatalogDAO
        extends PartSearchSqliteCatalogDAO {

    public PartSearchPartStampsSqliteCatalogDAO() {
        super();
        providedFeatures.add("pl.edu.sybeto.yadda.services.catalog.features#part-stamps");
        
        // Set after super() so reads map PARTSTAMP into each part. Every row needs a non-null
        // PARTSTAMP because getTime is called on it unchecked.
        partRowMapper = new ParameterizedRowMapper<CatalogObjectPart<String>>() {
            public CatalogObjectPart<String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new CatalogObjectPart<String>(
                    rs.getString("TYPE"),
                    new Date(rs.getTimestamp("PARTSTAMP").getTime()),
                    rs.getString("DATA")
                );
            }
        };
    }

    @Override
    protected Map<String, Object> extraFieldsForPartSave(CatalogObjectPart<String> part) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Current time first, then the parent's SEARCH_KEY entry is merged in, giving a two-entry
        // map.
        result.putAll(Collections.singletonMap("PARTSTAMP", new Date()));
        result.putAll(super.extraFieldsForPartSave(part));
        return result;
    }
    
    @Override
    protected String wherePartStamps(String sep, String[] types, Date from, Date until,
            StringBuilder where, List<Object> params) {
        // Skipped entirely, returning sep unchanged, when types is null or empty or both bounds
        // are null.
        if ((types != null) && (types.length > 0) && ((from != null) || (until != null))) {
            List<String> tl = Arrays.asList(types);
            where.append(sep).append("(").append("_ID");
            where.append(" IN(SELECT ").append("_ID").append(" FROM ").append(tablePrefix).append("OBJECT_METADATA");
            where.append(" JOIN ").append(tablePrefix).append("OBJECT_PARTS").append(" ON ").append("_ID").append("=").append("_META_ID");
            where.append(" WHERE ").append("TYPE").append(" IN(?").append(StringUtils.repeat(",?", types.length - 1)).append(")");
            params.addAll(tl);
            if (from != null) {
                where.append(" AND ").append("PARTSTAMP").append(">=?");
                params.add(from);
            }
            if (until != null) {
                where.append(" AND ").append("PARTSTAMP").append("<=?");
                params.add(until);
            }
            where.append("))");
            // The extra parenthesis closes the subquery, so later conditions must join with AND.
            return " AND ";
        } else
            return sep;
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.putAll(Collections.singletonMap("PARTSTAMP", new Date()));
        result.putAll(super.extraFieldsForPartUpdate(part));
        return result;
    }
}

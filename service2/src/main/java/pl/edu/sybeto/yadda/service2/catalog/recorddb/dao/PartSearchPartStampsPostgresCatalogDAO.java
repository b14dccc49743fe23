/*
 * Postgres catalog DAO that combines part stamps with the part search key. Each saved or updated
 * part is written with the current time in PARTSTAMP, alongside the SEARCH_KEY from the parent
 * class. Rows are read back with that stamp, and object searches can be narrowed to objects having
 * parts of given types stamped within a date range. The parent constructor advertises the part
 * search key feature, and this constructor adds the part stamps one.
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
 * An extension of the {@link PartSearchPostgresCatalogDAO} which introduces
 * support of part stamps and part search key.
 */
public class PartSearchPartStampsPostgresCatalogDAO extends PartSearchPostgresCatalogDAO {
    public PartSearchPartStampsPostgresCatalogDAO() {
        super();
        providedFeatures.add("pl.edu.sybeto.yadda.services.catalog.features#part-stamps");
        
        // Replaces the row mapper after super() so parts are read with their PARTSTAMP. The column
        // must be non-null, since getTime is called on it directly.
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
    protected String wherePartStamps(String sep, String[] types, Date from, Date until,
            StringBuilder where, List<Object> params) {
        // A clause is added only when at least one type and at least one bound are given. For
        // example, types {a,b} with only from builds _ID IN(SELECT ... WHERE TYPE IN(?,?) AND
        // PARTSTAMP>=?) with params a, b, from.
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
            return " AND ";
        } else
            return sep;
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartSave(CatalogObjectPart<String> part) {
        Map<String, Object> result = new HashMap<>();
        // The stamp goes in first and the parent's SEARCH_KEY entry is merged after it, giving a
        // two-entry map.
        result.putAll(Collections.singletonMap("PARTSTAMP", new Date()));
        result.putAll(super.extraFieldsForPartSave(part));
        return result;
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        Map<String, Object> result = new HashMap<>();
        result.putAll(Collections.singletonMap("PARTSTAMP", new Date()));
        result.putAll(super.extraFieldsForPartUpdate(part));
        return result;
    }
}

/*
 * Postgres catalog DAO that records when each part was last written. Save and update both supply
 * the current time as the only extra column, PARTSTAMP, and the row mapper reads that stamp back
 * into each part. Searches can restrict results to objects that own parts of listed types stamped
 * inside a from/until range. It advertises the part stamps feature once construction ends.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

import pl.edu.sybeto.yadda.service2.CatalogObjectPart;

/**
 * An extension of the {@link JoinTagsPostgresCatalogDAO} which introduces
 * support of part stamps.
 *
 * This is a simple example of an implementation with an extra attributes
 * per catalog object parts (in this case a timestamp value).
 */
public class PartStampsPostgresCatalogDAO extends JoinTagsPostgresCatalogDAO {
    

    public PartStampsPostgresCatalogDAO() {
        
        super();        
        // Installed after super() so it is the mapper in effect. PARTSTAMP must be non-null in
        // every row read, since getTime is called on it directly.
        partRowMapper = new ParameterizedRowMapper<CatalogObjectPart<String>>() {
            public CatalogObjectPart<String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new CatalogObjectPart<String>(
                    rs.getString("TYPE"),
                    new Date(rs.getTimestamp("PARTSTAMP").getTime()),
                    rs.getString("DATA")
                );
            }
        };
        
        providedFeatures.add("pl.edu.sybeto.yadda.services.catalog.features#part-stamps");
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartSave(CatalogObjectPart<String> part) {
        // A new Date is made per call, so every saved part carries the moment of its own write.
        return Collections.singletonMap("PARTSTAMP", new Date());
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        return Collections.singletonMap("PARTSTAMP", new Date());
    }
    
    @Override
    protected String wherePartStamps(String sep, String[] types, Date from, Date until,
                                     StringBuilder where, List<Object> params) {
        // Both bounds are inclusive. For example, types {x}, from F and until U give _ID IN(SELECT
        // _ID FROM ...OBJECT_METADATA JOIN ...OBJECT_PARTS ON _ID=_META_ID WHERE TYPE IN(?) AND
        // PARTSTAMP>=? AND PARTSTAMP<=?) with params x, F, U.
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
}

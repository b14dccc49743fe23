/*
 * SQLite catalog DAO with part stamps. It overrides the part insert to write PARTSTAMP itself,
 * supplies it as the extra column of a part update, and reads it back through its own row mapper.
 * Searches can keep only objects with parts of given types stamped within an inclusive range. It
 * advertises the part stamps feature.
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
 * An extension of the {@link SqliteCatalogDAO} which introduces
 * support of part stamps.
 */
public class PartStampsSqliteCatalogDAO extends SqliteCatalogDAO {    
    
    public PartStampsSqliteCatalogDAO() {
        super();
        // Set after super() so reads include the stamp. Every row must have a non-null PARTSTAMP
        // because getTime is called on it unchecked.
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
    protected void savePart(long fk, CatalogObjectPart<String> part) {
        // Writes the part under its metadata key fk, with the current time as its stamp, in one
        // statement whose four placeholders follow the column order.
        jdbc.update("INSERT INTO " + tablePrefix + "OBJECT_PARTS(_META_ID,TYPE,DATA,PARTSTAMP) VALUES (?,?,?,?)",
            new Object[]{fk, part.getType(), part.getData(), new Date()});
        
    }
    
    @Override
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        return Collections.singletonMap("PARTSTAMP", new Date());
    }
    
    @Override
    protected String wherePartStamps(String sep, String[] types, Date from, Date until, StringBuilder where, List<Object> params) {
        // With no types or no bound, nothing is appended and sep is returned unchanged. Otherwise
        // the clause is added and AND is returned for the next condition.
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

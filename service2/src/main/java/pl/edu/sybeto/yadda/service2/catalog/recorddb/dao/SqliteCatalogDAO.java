/*
 * SQLite variant of the join-tags catalog DAO, adapting booleans, generated keys and result
 * ordering to SQLite.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.util.List;

public class SqliteCatalogDAO extends JoinTagsCatalogDAO {
    
    @Override
    protected Object toDbBoolean(boolean value) {
        // Booleans are stored as the strings 1 and 0.
        return value?"1":"0";
    }
    
    @Override
    protected long lastPK() {
        return jdbc.queryForLong("SELECT last_insert_rowid()", new Object[0]);
    }

    protected void addOrderAndLimit(int limit, StringBuilder query, List<Object> params) {
        // Results are ordered by TIMESTAMP, with ties broken by _ID.
        query.append(" ORDER BY ").append("TIMESTAMP").append(",").append("_ID");
    }
}

/*
 * PostgreSQL variant of the join-tags catalog DAO.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

/**
 * Catalog DAO for PostgreSQL; tags are kept in a joined table.
 */
public class JoinTagsPostgresCatalogDAO extends JoinTagsCatalogDAO {

    @Override
    protected long lastPK() {
        // lastval() belongs to the session, so it must run on the connection of the insert.
        return jdbc.queryForLong("SELECT lastval()", new Object[0]);
    }
}

/*
 * Each instance owns one database and one JdbcTemplate on a single connection. open connects a DAO
 * to it, and close removes it when the test ends. The static id and object helpers build test ids
 * and objects with string parts.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * A fresh catalog database for one test: SQLite in memory, or a new schema on the PostgreSQL
 * server named by the pg.url system property. One connection serves every call, as lastPK needs.
 */
public class TestDatabase {

    public final boolean postgres;
    public final SingleConnectionDataSource dataSource;
    public final JdbcTemplate jdbc;

    public TestDatabase(boolean postgres) {
        this.postgres = postgres;
        // The true flag makes the data source ignore close calls. The one connection therefore
        // stays open across JdbcTemplate calls, which the in-memory SQLite database needs to keep
        // its data.
        dataSource = new SingleConnectionDataSource(postgres ? System.getProperty("pg.url") : "jdbc:sqlite::memory:", true);
        jdbc = new JdbcTemplate(dataSource);
        if (postgres) {
            // nanoTime keeps schema names apart between instances. Setting search_path on the only
            // connection makes the script and every later query use the new schema.
            String schema = "test_" + System.nanoTime();
            jdbc.execute("CREATE SCHEMA " + schema);
            jdbc.execute("SET search_path TO " + schema);
        }
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
        // The script runs after the schema is chosen, so on PostgreSQL its tables are created
        // inside it.
        populator.addScript(new ClassPathResource(postgres ? "catalog-postgres.sql" : "catalog-sqlite.sql"));
        DatabasePopulatorUtils.execute(populator, dataSource);
    }

    /** Hands the DAO this database; the DAO of the other database is left unused. */
    public <T extends JoinTagsCatalogDAO> T open(T sqliteDao, T postgresDao) {
        T dao = postgres ? postgresDao : sqliteDao;
        dao.setDataSource(dataSource);
        return dao;
    }

    public void close() {
        if (postgres) {
            // current_schema() returns the schema set in the constructor. CASCADE drops the schema
            // together with its tables.
            jdbc.execute("DROP SCHEMA " + jdbc.queryForObject("SELECT current_schema()", String.class) + " CASCADE");
        }
        dataSource.destroy();
    }

    /**
     * Builds a full id, for example id("a", "b1", "1") for version 1 of a on branch b1.
     */
    public static YaddaObjectID id(String id, String branch, String version) {
        YaddaObjectID oid = new YaddaObjectID(id);
        oid.setBranch(branch);
        oid.setVersion(version);
        return oid;
    }

    /**
     * typesAndData alternates type and data, for example ("p1", "d1", "p2", "d2") gives two parts.
     * With an odd count, the last type has no data and reading it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CatalogObject<String> object(YaddaObjectID id, String[] tags, String... typesAndData) {
        CatalogObject<String> co = new CatalogObject<String>();
        co.setId(id);
        co.setTags(tags);
        for (int i = 0; i < typesAndData.length; i += 2) {
            co.getParts().add(new CatalogObjectPart<String>(typesAndData[i], typesAndData[i + 1]));
        }
        return co;
    }
}

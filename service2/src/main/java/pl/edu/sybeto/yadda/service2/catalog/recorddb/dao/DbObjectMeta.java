package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;

/**
 * Metadata of an object read from the database, with the key of its row.
 */
public class DbObjectMeta extends CatalogObjectMeta {

    private final long key;

    public DbObjectMeta(long key) {
        this.key = key;
    }

    public DbObjectMeta(long key, CatalogObjectMeta meta) {
        super(meta);
        this.key = key;
    }

    /**
     * @return key (_ID) of the object's row
     */
    public long getKey() {
        return key;
    }
}

package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.catalog.model.PartType;

/**
 * Access to the catalog's objects as the editor uses it.
 */
public interface CatalogDAO {

    /**
     * @param id object id
     * @return the object's current metadata, or null
     */
    DbObjectMeta findMeta(String id);

    /**
     * @param id object id, branch and version
     * @return metadata of exactly that version, or null
     */
    DbObjectMeta findMeta(YaddaObjectID id);

    /**
     * Saves a new object; a {@link pl.edu.sybeto.yadda.service2.CatalogObject} is saved with its
     * parts. Timestamps left null are set to now.
     * @param meta object to save
     * @return metadata of the saved object
     */
    CatalogObjectMeta save(CatalogObjectMeta meta);

    /**
     * Writes next into the row of cur: its ids, status, timestamp (now when null) and tags, and
     * inserts or updates its parts; parts of other types stay. cur is left holding the new state.
     * @param cur current object
     * @param next new state
     * @return metadata of the updated object
     */
    CatalogObjectMeta update(DbObjectMeta cur, CatalogObjectMeta next);

    /**
     * @param cur current object
     * @param type type of the part to drop
     * @return false when there was no such part
     */
    boolean delete(DbObjectMeta cur, String type);

    void deleteAllParts(DbObjectMeta cur);

    /**
     * @param name part type name
     * @return the registered part type, or null
     */
    PartType knownType(String name);
}

/*
 * Base of the catalog DAOs. Object metadata, parts and tags are kept in three tables, the tags
 * joined to the metadata by its _ID, and reached through Spring's JdbcTemplate. Subclasses supply
 * the database specifics, extra part columns and extra search conditions through the protected
 * hooks, each of which is called here where it belongs.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.YaddaObjectMeta.STATUS;
import pl.edu.sybeto.yadda.service2.catalog.model.PartType;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;

/**
 * Catalog DAO keeping the tags of an object in a joined table.
 *
 * <p>{@link #lastPK()} reads the key of the last insert on the current connection, so the data
 * source must hand every call of one DAO the same connection, e.g. a SingleConnectionDataSource,
 * or the calls must run in a transaction.</p>
 */
public abstract class JoinTagsCatalogDAO implements CatalogDAO {
    /**
     * The column order the metadata row mapper reads and each metadata SELECT lists; search
     * selects these columns under DISTINCT.
     */
    private static final String META_COLUMNS =
        "_ID,ID,BRANCH,VERSION,ALT_ID,ALT_BRANCH,ALT_VERSION,STATUS,TIMESTAMP,CREATION_TIMESTAMP";

    /**
     * Set by setDataSource; every method here throws NullPointerException if it runs first.
     */
    protected JdbcTemplate jdbc;

    /**
     * Put before each table name, so the prefix "T_" makes the DAO use T_OBJECT_METADATA,
     * T_OBJECT_PARTS, T_OBJECT_TAGS and T_PART_TYPES.
     */
    protected String tablePrefix = "";

    protected Collection<String> providedFeatures = new ArrayList<String>();

    /**
     * Protected so subclasses can read extra part columns; this default reads only TYPE and DATA
     * and leaves the part's timestamp null.
     */
    protected ParameterizedRowMapper<CatalogObjectPart<String>> partRowMapper =
        new ParameterizedRowMapper<CatalogObjectPart<String>>() {
            public CatalogObjectPart<String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new CatalogObjectPart<String>(rs.getString("TYPE"), rs.getString("DATA"));
            }
        };

    /**
     * Builds the id from three columns and sets the alternative id only when ALT_ID is not null.
     * Tags and part types come from later queries in queryMetas.
     */
    private final ParameterizedRowMapper<DbObjectMeta> metaRowMapper = new ParameterizedRowMapper<DbObjectMeta>() {
        public DbObjectMeta mapRow(ResultSet rs, int rowNum) throws SQLException {
            DbObjectMeta meta = new DbObjectMeta(rs.getLong("_ID"));
            meta.setId(toId(rs.getString("ID"), rs.getString("BRANCH"), rs.getString("VERSION")));
            if (rs.getString("ALT_ID") != null) {
                meta.setAlternativeId(toId(rs.getString("ALT_ID"), rs.getString("ALT_BRANCH"), rs.getString("ALT_VERSION")));
            }
            // STATUS.valueOf throws IllegalArgumentException for a name that is not one of the
            // enum constants.
            meta.setStatus(STATUS.valueOf(rs.getString("STATUS")));
            meta.setTimestamp(new Date(rs.getTimestamp("TIMESTAMP").getTime()));
            meta.setCreationTimestamp(new Date(rs.getTimestamp("CREATION_TIMESTAMP").getTime()));
            return meta;
        }
    };

    public void setDataSource(DataSource dataSource) {
        this.jdbc = new JdbcTemplate(dataSource);
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    /**
     * @return names of the features this DAO provides
     */
    public Collection<String> getProvidedFeatures() {
        return providedFeatures;
    }

    @Override
    public DbObjectMeta findMeta(String id) {
        // Rows are scanned from the highest _ID down and the first is kept, so the row inserted
        // last for that id wins.
        return first("ID=? ORDER BY _ID DESC", id);
    }

    @Override
    public DbObjectMeta findMeta(YaddaObjectID id) {
        // All three parts must match; first() returns the first row or null.
        return first("ID=? AND BRANCH=? AND VERSION=?", id.getId(), id.getBranch(), id.getVersion());
    }

    @Override
    public CatalogObjectMeta save(CatalogObjectMeta meta) {
        // Copies meta with key 0 as a placeholder; the real key is only known after the insert,
        // below.
        DbObjectMeta saved = new DbObjectMeta(0, meta);
        Date now = new Date();
        // Both timestamps are filled from the same now, so a new object's creation and
        // modification times match unless the caller set them.
        if (saved.getTimestamp() == null) {
            saved.setTimestamp(now);
        }
        if (saved.getCreationTimestamp() == null) {
            saved.setCreationTimestamp(now);
        }
        List<Object> params = metaParams(saved);
        // Appended after the eight values from metaParams, so it fills the ninth placeholder,
        // CREATION_TIMESTAMP.
        params.add(saved.getCreationTimestamp());
        jdbc.update("INSERT INTO " + tablePrefix + "OBJECT_METADATA (ID,BRANCH,VERSION,ALT_ID,ALT_BRANCH,ALT_VERSION,"
            + "STATUS,TIMESTAMP,CREATION_TIMESTAMP) VALUES (?,?,?,?,?,?,?,?,?)", params.toArray());
        // lastPK must run on the connection of the insert above, which is why the data source must
        // hand out one connection. Tags and parts go in after this, because they need the new key.
        saved = new DbObjectMeta(lastPK(), saved);
        saveTags(saved.getKey(), saved.getTags());
        // Plain metadata is saved without parts; only a CatalogObject's parts are inserted.
        if (meta instanceof CatalogObject) {
            @SuppressWarnings("unchecked")
            CatalogObject<String> co = (CatalogObject<String>) meta;
            for (CatalogObjectPart<String> part : co.getParts()) {
                savePart(saved.getKey(), part);
            }
        }
        // Part types are read back from the table, so the result lists the types actually stored.
        readPartTypes(saved);
        return saved;
    }

    @Override
    public CatalogObjectMeta update(DbObjectMeta cur, CatalogObjectMeta next) {
        // Works on a copy so that filling in a missing timestamp leaves the caller's next
        // unchanged.
        CatalogObjectMeta updated = new CatalogObjectMeta(next);
        if (updated.getTimestamp() == null) {
            updated.setTimestamp(new Date());
        }
        List<Object> params = metaParams(updated);
        // The key goes last, after the eight metadata values, to match WHERE _ID=?;
        // CREATION_TIMESTAMP is not in the SET list, so it keeps its first value.
        params.add(cur.getKey());
        jdbc.update("UPDATE " + tablePrefix + "OBJECT_METADATA SET ID=?,BRANCH=?,VERSION=?,ALT_ID=?,ALT_BRANCH=?,"
            + "ALT_VERSION=?,STATUS=?,TIMESTAMP=? WHERE _ID=?", params.toArray());
        // Tags are replaced, not merged: every old tag row is dropped and next's tags are
        // inserted, so an empty tag array clears them all.
        jdbc.update("DELETE FROM " + tablePrefix + "OBJECT_TAGS WHERE _META_ID=?", new Object[]{cur.getKey()});
        saveTags(cur.getKey(), updated.getTags());
        if (next instanceof CatalogObject) {
            @SuppressWarnings("unchecked")
            CatalogObject<String> co = (CatalogObject<String>) next;
            for (CatalogObjectPart<String> part : co.getParts()) {
                // Each part is updated by type or inserted if missing; parts of types that next
                // lacks stay stored.
                updatePart(cur.getKey(), part);
            }
        }
        // cur is changed in place so the caller's handle matches the row, but only the fields the
        // UPDATE wrote; creation timestamp and key stay.
        cur.setId(updated.getId());
        cur.setAlternativeId(updated.getAlternativeId());
        cur.setStatus(updated.getStatus());
        cur.setTimestamp(updated.getTimestamp());
        cur.setTags(updated.getTags());
        readPartTypes(cur);
        // Returns a copy, so later changes to the result leave cur alone.
        return new CatalogObjectMeta(cur);
    }

    @Override
    public boolean delete(DbObjectMeta cur, String type) {
        int deleted = jdbc.update("DELETE FROM " + tablePrefix + "OBJECT_PARTS WHERE _META_ID=? AND TYPE=?",
            new Object[]{cur.getKey(), type});
        // Part types are read again after the delete so cur stays in step with the table.
        readPartTypes(cur);
        return deleted > 0;
    }

    @Override
    public void deleteAllParts(DbObjectMeta cur) {
        jdbc.update("DELETE FROM " + tablePrefix + "OBJECT_PARTS WHERE _META_ID=?", new Object[]{cur.getKey()});
        // All part rows are gone, so the type list is set to empty without another query.
        cur.setPartTypes(new String[0]);
    }

    @Override
    public PartType knownType(String name) {
        List<PartType> types = jdbc.query("SELECT NAME,TRANSIENT FROM " + tablePrefix + "PART_TYPES WHERE NAME=?",
            new Object[]{name}, new ParameterizedRowMapper<PartType>() {
                public PartType mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return new PartType(rs.getString("NAME"), rs.getBoolean("TRANSIENT"));
                }
            });
        // Returns the first match, or null when the name was never registered.
        return types.isEmpty() ? null : types.get(0);
    }

    /**
     * Registers a part type, which {@link #knownType(String)} then gives.
     * @param type part type to register
     */
    public void registerType(PartType type) {
        // The flag goes through toDbBoolean so a subclass can store it in the form its database
        // needs.
        jdbc.update("INSERT INTO " + tablePrefix + "PART_TYPES (NAME,TRANSIENT) VALUES (?,?)",
            new Object[]{type.getName(), toDbBoolean(type.isTransient())});
    }

    /**
     * Finds the objects matching the criteria.
     * @param spec criteria to match
     * @param limit maximum number of objects
     * @return metadata of the matching objects, ordered by timestamp
     */
    public List<DbObjectMeta> search(MatchCriteria spec, int limit) {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        // Each hook appends its conditions after the separator it receives and returns the one to
        // use next. With both defaults nothing is appended and the query has no WHERE clause.
        String sep = wherePartStamps(" WHERE ", spec.getPartTypes(), spec.getFrom(), spec.getUntil(), where, params);
        whereExtra(sep, spec, where, params);
        // The LEFT JOIN keeps objects that have no parts, and DISTINCT folds an object with
        // several parts into one row.
        StringBuilder query = new StringBuilder("SELECT DISTINCT ").append(META_COLUMNS).append(" FROM ")
            .append(tablePrefix).append("OBJECT_METADATA LEFT JOIN ").append(tablePrefix)
            .append("OBJECT_PARTS ON _ID=_META_ID").append(where);
        addOrderAndLimit(limit, query, params);
        List<DbObjectMeta> result = queryMetas(query.toString(), params.toArray());
        // Cuts the list to limit in case a subclass's addOrderAndLimit does not bound the query.
        return result.size() > limit ? result.subList(0, limit) : result;
    }

    /**
     * @param meta object whose parts to read
     * @return the object's parts, as {@link #partRowMapper} reads them
     */
    public List<CatalogObjectPart<String>> findParts(DbObjectMeta meta) {
        // Sorted by TYPE, so an object's parts come back in the same order on each call.
        return jdbc.query("SELECT * FROM " + tablePrefix + "OBJECT_PARTS WHERE _META_ID=? ORDER BY TYPE",
            new Object[]{meta.getKey()}, partRowMapper);
    }

    /**
     * @return extra columns written with a part on insert
     */
    protected Map<String, Object> extraFieldsForPartSave(CatalogObjectPart<String> part) {
        // Hook for subclasses; each entry's key is a column name and its value is bound as a
        // parameter. The default adds nothing.
        return Collections.emptyMap();
    }

    /**
     * @return extra columns written with a part on update
     */
    protected Map<String, Object> extraFieldsForPartUpdate(CatalogObjectPart<String> part) {
        return Collections.emptyMap();
    }

    /**
     * Inserts a part of the object whose row has the key fk.
     */
    protected void savePart(long fk, CatalogObjectPart<String> part) {
        // The three fixed columns come first, then one column and one placeholder for each extra
        // field, so columns, values and params stay in step.
        StringBuilder columns = new StringBuilder("_META_ID,TYPE,DATA");
        StringBuilder values = new StringBuilder("?,?,?");
        List<Object> params = new ArrayList<Object>();
        params.add(fk);
        params.add(part.getType());
        params.add(part.getData());
        for (Map.Entry<String, Object> field : extraFieldsForPartSave(part).entrySet()) {
            columns.append(',').append(field.getKey());
            values.append(",?");
            params.add(field.getValue());
        }
        jdbc.update("INSERT INTO " + tablePrefix + "OBJECT_PARTS (" + columns + ") VALUES (" + values + ")",
            params.toArray());
    }

    /**
     * Appends extra search conditions, each preceded by sep.
     * @return the separator for the next condition
     */
    protected String whereExtra(String sep, MatchCriteria spec, StringBuilder where, List<Object> params) {
        // Default adds no condition and hands sep back unchanged.
        return sep;
    }

    /**
     * Appends the condition on the stamps of the parts of the given types.
     * @return the separator for the next condition
     */
    protected String wherePartStamps(String sep, String[] types, Date from, Date until,
            StringBuilder where, List<Object> params) {
        // Default ignores the types and dates, so search does not filter on them here.
        return sep;
    }

    /**
     * @return the value of a boolean column
     */
    protected Object toDbBoolean(boolean value) {
        // Default passes a Boolean to JDBC; a subclass can return another form for a database
        // without a boolean column.
        return Boolean.valueOf(value);
    }

    /**
     * @return key of the last row inserted on this connection
     */
    protected abstract long lastPK();

    protected void addOrderAndLimit(int limit, StringBuilder query, List<Object> params) {
        // _ID breaks ties between equal timestamps, so the order, and so the cut made by LIMIT, is
        // the same on each run.
        query.append(" ORDER BY ").append("TIMESTAMP").append(",").append("_ID").append(" LIMIT ?");
        params.add(limit);
    }

    private void updatePart(long fk, CatalogObjectPart<String> part) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(tablePrefix).append("OBJECT_PARTS SET DATA=?");
        List<Object> params = new ArrayList<Object>();
        params.add(part.getData());
        for (Map.Entry<String, Object> field : extraFieldsForPartUpdate(part).entrySet()) {
            sql.append(',').append(field.getKey()).append("=?");
            params.add(field.getValue());
        }
        sql.append(" WHERE _META_ID=? AND TYPE=?");
        params.add(fk);
        params.add(part.getType());
        // Zero rows updated means the object had no part of this type yet, so the part is inserted
        // instead; this is how update adds new part types.
        if (jdbc.update(sql.toString(), params.toArray()) == 0) {
            savePart(fk, part);
        }
    }

    private void saveTags(long fk, String[] tags) {
        // One row per tag; a duplicate in the array becomes a second row.
        for (String tag : tags) {
            jdbc.update("INSERT INTO " + tablePrefix + "OBJECT_TAGS (_META_ID,TAG) VALUES (?,?)", new Object[]{fk, tag});
        }
    }

    private void readPartTypes(DbObjectMeta meta) {
        // Lists one type per part row of the object, in no order the query fixes.
        List<String> types = jdbc.queryForList("SELECT TYPE FROM " + tablePrefix + "OBJECT_PARTS WHERE _META_ID=?",
            new Object[]{meta.getKey()}, String.class);
        meta.setPartTypes(types.toArray(new String[types.size()]));
    }

    private DbObjectMeta first(String where, Object... params) {
        List<DbObjectMeta> metas = queryMetas("SELECT " + META_COLUMNS + " FROM " + tablePrefix
            + "OBJECT_METADATA WHERE " + where, params);
        // Null when nothing matches; otherwise the first row in the order the WHERE clause gives.
        return metas.isEmpty() ? null : metas.get(0);
    }

    private List<DbObjectMeta> queryMetas(String query, Object[] params) {
        List<DbObjectMeta> metas = jdbc.query(query, params, metaRowMapper);
        // Each object costs two more queries, one for its tags and one for its part types.
        for (DbObjectMeta meta : metas) {
            List<String> tags = jdbc.queryForList("SELECT TAG FROM " + tablePrefix + "OBJECT_TAGS WHERE _META_ID=?",
                new Object[]{meta.getKey()}, String.class);
            meta.setTags(tags.toArray(new String[tags.size()]));
            readPartTypes(meta);
        }
        return metas;
    }

    private static List<Object> metaParams(CatalogObjectMeta meta) {
        // An empty id stands in when there is no alternative id, so its three columns are written
        // as nulls.
        YaddaObjectID alt = meta.getAlternativeId() != null ? meta.getAlternativeId() : new YaddaObjectID();
        List<Object> params = new ArrayList<Object>();
        // Order must match the column lists in save and update: id, branch, version, the three
        // alternative parts, status, timestamp.
        Collections.addAll(params, meta.getId().getId(), meta.getId().getBranch(), meta.getId().getVersion(),
            alt.getId(), alt.getBranch(), alt.getVersion(), meta.getStatus().name(), meta.getTimestamp());
        return params;
    }

    private static YaddaObjectID toId(String id, String branch, String version) {
        YaddaObjectID oid = new YaddaObjectID(id);
        oid.setBranch(branch);
        oid.setVersion(version);
        return oid;
    }
}

/*
 * Tests each editor operation, and the batch, against a new in-memory SQLite catalog for each test
 * method. The fields are set up before the constructor body runs, so the constructor can give the
 * editor the DAO and register the part types "cache" and "text". Only the current DAO is set,
 * except in the store test, which adds a history catalog of its own.
 */
package pl.edu.sybeto.yadda.service2.editor.recorddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.TestDatabase.id;
import static pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.TestDatabase.object;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.YaddaObjectMeta.STATUS;
import pl.edu.sybeto.yadda.service2.catalog.model.PartType;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.SqliteCatalogDAO;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.TestDatabase;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;
import pl.edu.sybeto.yadda.service2.editor.AlreadyExistsException;
import pl.edu.sybeto.yadda.service2.editor.DeleteOperation;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.editor.MergeOperation;
import pl.edu.sybeto.yadda.service2.editor.ObjectNotFoundException;
import pl.edu.sybeto.yadda.service2.editor.SaveOperation;
import pl.edu.sybeto.yadda.service2.editor.StoreOperation;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;
import pl.edu.sybeto.yadda.service2.editor.VersionNotFoundException;

/**
 * The editor's jobs, on a SQLite catalog.
 */
public class RecorddbEditorTest {

    /**
     * The tests check that branches made for new objects start with this prefix.
     */
    private static final String BRANCH_PREFIX = "RecorddbEditor.branch.";

    private final TestDatabase db = new TestDatabase(false);
    /**
     * The database is SQLite, so the PostgreSQL slot can be null.
     */
    private final SqliteCatalogDAO dao = db.open(new SqliteCatalogDAO(), null);
    private final RecorddbEditor editor = new RecorddbEditor();

    public RecorddbEditorTest() {
        editor.setCurrentDAO(dao);
        // In the tests below, cache parts are left out of a merge, and a save that adds only a
        // cache part and a ~ tag keeps the version.
        dao.registerType(new PartType("cache", true));
        dao.registerType(new PartType("text", false));
    }

    @After
    public void close() {
        db.close();
    }

    private CatalogObjectMeta save(CatalogObject<String> co) throws Exception {
        return editor.execute(new SaveOperation<String>(co));
    }

    private static TreeSet<String> set(String... values) {
        return new TreeSet<String>(Arrays.asList(values));
    }

    @Test
    public void saveMakesObjectsVersionsAndInPlaceChanges() throws Exception {
        // A bare id makes a new object on a generated branch, as version 1.
        CatalogObjectMeta v1 = save(object(new YaddaObjectID("a"), new String[]{"t1"}, "text", "one"));
        String branch = v1.getId().getBranch();
        assertTrue(branch.startsWith(BRANCH_PREFIX));
        assertEquals("1", v1.getId().getVersion());

        // Saving on the current branch and version 1 makes version 2.
        CatalogObjectMeta v2 = save(object(id("a", branch, "1"), new String[]{"t1"}, "text", "two"));
        assertEquals(branch, v2.getId().getBranch());
        assertEquals("2", v2.getId().getVersion());

        // Adding only a cache part and the ~seen tag updates version 2 in place: the version and
        // timestamp stay, and the text part is kept.
        CatalogObjectMeta inPlace = save(object(new YaddaObjectID("a"), new String[]{"t1", "~seen"}, "cache", "c"));
        assertEquals("2", inPlace.getId().getVersion());
        assertEquals(v2.getTimestamp(), inPlace.getTimestamp());
        assertEquals(set("cache", "text"), set(inPlace.getPartTypes()));

        try {
            // Version 1 is no longer current, so this save fails.
            save(object(id("a", branch, "1"), new String[0], "text", "stale"));
            fail();
        } catch (VersionNotFoundException e) {
            // the current version is 2
        }

        // Keeping the tags merges t1 and ~seen with t2. Dropping cache leaves only text, and the
        // change makes version 3.
        SaveOperation<String> op = new SaveOperation<String>(object(new YaddaObjectID("a"), new String[]{"t2"}, "text", "three"));
        op.setPreservingTags(true);
        op.setTypesToDrop(new String[]{"cache"});
        CatalogObjectMeta v3 = editor.execute(op);
        assertEquals("3", v3.getId().getVersion());
        assertEquals(set("t1", "t2", "~seen"), set(v3.getTags()));
        assertEquals(set("text"), set(v3.getPartTypes()));
    }

    @Test
    public void deleteMarksTheNextVersionDeleted() throws Exception {
        // A delete writes version 2 marked DELETED, with no parts. Deleting again, or deleting an
        // unknown id, returns null instead of throwing.
        save(object(new YaddaObjectID("a"), new String[0], "text", "one"));
        CatalogObjectMeta deleted = editor.execute(new DeleteOperation(new YaddaObjectID("a")));
        assertEquals(STATUS.DELETED, deleted.getStatus());
        assertEquals("2", deleted.getId().getVersion());
        assertEquals(0, dao.findParts(dao.findMeta("a")).size());
        assertNull(editor.execute(new DeleteOperation(new YaddaObjectID("a"))));
        assertNull(editor.execute(new DeleteOperation(new YaddaObjectID("unknown"))));
    }

    @Test
    public void mergeSavesForeignObjectsAndSaveBranchesFromThem() throws Exception {
        // A bare old id merges m as new. The result is MERGED and holds only the text part,
        // because the cache part is not kept.
        CatalogObjectMeta merged = editor.execute(new MergeOperation<String>(new YaddaObjectID("m"),
            object(id("m", "theirs", "5"), new String[0], "text", "x", "cache", "c")));
        assertEquals(STATUS.MERGED, merged.getStatus());
        assertEquals(set("text"), set(merged.getPartTypes()));

        try {
            // A bare old id means a new object, and m now exists, so this fails.
            editor.execute(new MergeOperation<String>(new YaddaObjectID("m"), object(id("m", "theirs", "6"), new String[0])));
            fail();
        } catch (AlreadyExistsException e) {
            // m is in the catalog
        }
        try {
            // The old id must name the merged version 5, and 9 does not.
            editor.execute(new MergeOperation<String>(id("m", "theirs", "9"), object(id("m", "theirs", "10"), new String[0])));
            fail();
        } catch (VersionNotFoundException e) {
            // version 9 was never merged
        }

        CatalogObject<String> deletedThere = object(id("m", "theirs", "6"), new String[0], "other", "y");
        deletedThere.setStatus(STATUS.DELETED);
        // A foreign object that is DELETED gives MERGED_DELETED. The result reports alternative
        // version 5, and its parts are replaced by the single part "other".
        CatalogObjectMeta remerged = editor.execute(new MergeOperation<String>(id("m", "theirs", "5"), deletedThere));
        assertEquals(STATUS.MERGED_DELETED, remerged.getStatus());
        assertEquals("5", remerged.getAlternativeId().getVersion());
        assertEquals(set("other"), set(remerged.getPartTypes()));

        // A local save on the merged object starts a generated branch at version 1, records
        // foreign version 6 as its alternative id, and is READY.
        CatalogObjectMeta own = save(object(new YaddaObjectID("m"), new String[0], "text", "mine"));
        assertTrue(own.getId().getBranch().startsWith(BRANCH_PREFIX));
        assertEquals("1", own.getId().getVersion());
        assertEquals("6", own.getAlternativeId().getVersion());
        assertEquals(STATUS.READY, own.getStatus());
    }

    @Test
    public void storeSavesIntoHistoryOnce() throws Exception {
        CatalogObjectMeta meta = save(object(new YaddaObjectID("a"), new String[0], "text", "one"));
        try {
            // With no history DAO set, store throws UnsupportedOperationException.
            editor.execute(new StoreOperation(meta));
            fail();
        } catch (UnsupportedOperationException e) {
            // no history DAO yet
        }
        // A second in-memory database serves as the history catalog, and the finally block closes
        // it.
        TestDatabase history = new TestDatabase(false);
        try {
            SqliteCatalogDAO historyDao = history.open(new SqliteCatalogDAO(), null);
            editor.setHistoryDAO(historyDao);
            // The first store returns null. The second returns the stored meta with the same
            // timestamp, and the history catalog still holds exactly one object.
            assertNull(editor.execute(new StoreOperation(meta)));
            assertEquals(meta.getTimestamp(), editor.execute(new StoreOperation(meta)).getTimestamp());
            assertEquals(1, historyDao.search(new MatchCriteria(), 10).size());
        } finally {
            history.close();
        }
    }

    @Test
    public void tagAddsAndRemovesTags() throws Exception {
        save(object(new YaddaObjectID("a"), new String[]{"t1", "t2"}, "text", "one"));
        // Adding t3 and removing t1 makes version 2.
        CatalogObjectMeta tagged = editor.execute(new TagOperation(new YaddaObjectID("a"), new String[]{"t3"}, new String[]{"t1"}));
        assertEquals(set("t2", "t3"), set(tagged.getTags()));
        assertEquals("2", tagged.getId().getVersion());
        try {
            // An unknown id throws instead of returning null, unlike delete.
            editor.execute(new TagOperation(new YaddaObjectID("unknown"), new String[]{"t"}, null));
            fail();
        } catch (ObjectNotFoundException e) {
            // nothing to tag
        }
    }

    @Test
    public void batchRunsOperationsInOrder() throws Exception {
        // The operations share state in order. The save makes version 1, the tag makes version 2,
        // so the delete ends at version 3.
        CatalogObjectMeta[] metas = editor.batch("tx", new EditorOperation[]{
            new SaveOperation<String>(object(new YaddaObjectID("a"), new String[0], "text", "one")),
            new TagOperation(new YaddaObjectID("a"), new String[]{"t"}, null),
            new DeleteOperation(new YaddaObjectID("a"))});
        assertEquals("1", metas[0].getId().getVersion());
        assertEquals(set("t"), set(metas[1].getTags()));
        assertEquals(STATUS.DELETED, metas[2].getStatus());
        assertEquals("3", metas[2].getId().getVersion());
    }
}

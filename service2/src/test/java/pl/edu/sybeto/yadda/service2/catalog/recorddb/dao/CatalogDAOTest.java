/*
 * Runs every test twice, as a parameterized test: once on an in-memory SQLite database and once on
 * a PostgreSQL schema. Each run gets a new TestDatabase, which is closed after each test. The DAO
 * for the backend is picked by TestDatabase.open. The helpers flatten parts and ids into strings,
 * so one assertion checks both the content and the order. The tests cover saving, finding,
 * updating, deleting and searching, then part timestamps, part search keys, and both of these
 * together.
 */
package pl.edu.sybeto.yadda.service2.catalog.recorddb.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import static pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.TestDatabase.id;
import static pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.TestDatabase.object;

import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.extractors.PartKeyExtractor;
import pl.edu.sybeto.yadda.service2.catalog.search.MatchCriteria;
import pl.edu.sybeto.yadda.service2.catalog.search.PartSearchKey;
import pl.edu.sybeto.yadda.service2.catalog.search.PartSearchKey.PartSearchOperation;

/**
 * The catalog DAOs' jobs, each on SQLite and on PostgreSQL.
 */
@RunWith(Parameterized.class)
public class CatalogDAOTest {

    /**
     * {0} is the boolean constructor argument, so each run is labelled with the backend it uses.
     */
    @Parameters(name = "postgres={0}")
    public static Collection<Object[]> databases() {
        // Each inner array is the argument list for one constructor call. false runs SQLite and
        // true runs PostgreSQL.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    /**
     * JUnit makes a new instance for each test method, so no two tests share a database.
     */
    private final TestDatabase db;

    public CatalogDAOTest(boolean postgres) {
        db = new TestDatabase(postgres);
    }

    /**
     * On PostgreSQL this drops the test's schema, and on SQLite it discards the in-memory
     * database.
     */
    @After
    public void close() {
        db.close();
    }

    /**
     * Writes each part as type=data; in list order, for example "p1=d1;p2=d2b;". An empty list
     * gives "".
     */
    private static String parts(List<CatalogObjectPart<String>> parts) {
        StringBuilder sb = new StringBuilder();
        for (CatalogObjectPart<String> part : parts) {
            sb.append(part.getType()).append('=').append(part.getData()).append(';');
        }
        return sb.toString();
    }

    /**
     * Joins the ids in result order, for example "b;a;", so comparing with a string also checks
     * the order.
     */
    private static String ids(List<DbObjectMeta> metas) {
        StringBuilder sb = new StringBuilder();
        for (DbObjectMeta meta : metas) {
            sb.append(meta.getId().getId()).append(';');
        }
        return sb.toString();
    }

    /**
     * A TreeSet sorts the values and drops duplicates, so arrays of tags or part types can be
     * compared without regard to order.
     */
    private static TreeSet<String> set(String... values) {
        return new TreeSet<String>(Arrays.asList(values));
    }

    /**
     * Sleeps 20 ms on each side of the returned mark. Timestamps written before the call are then
     * strictly before the mark, and those written after are strictly after it. Without the gap,
     * stamps in the same millisecond would break the before/after assertions.
     */
    private static Date pause() throws InterruptedException {
        Thread.sleep(20);
        Date mark = new Date();
        Thread.sleep(20);
        return mark;
    }

    @Test
    public void savesFindsUpdatesDropsPartsAndSearches() {
        JoinTagsCatalogDAO dao = db.open(new SqliteCatalogDAO(), new JoinTagsPostgresCatalogDAO());
        // After a first save, the timestamp and the creation timestamp are equal.
        CatalogObjectMeta saved = dao.save(object(id("a", "b1", "1"), new String[]{"t1", "t2"}, "p1", "d1", "p2", "d2"));
        assertNotNull(saved.getTimestamp());
        assertEquals(saved.getTimestamp(), saved.getCreationTimestamp());

        // A bare id string finds the current version. A full id finds only that exact version, so
        // version 2 is null until the update.
        DbObjectMeta cur = dao.findMeta("a");
        assertEquals(set("t1", "t2"), set(cur.getTags()));
        assertEquals(set("p1", "p2"), set(cur.getPartTypes()));
        assertEquals(saved.getTimestamp(), cur.getTimestamp());
        assertNotNull(dao.findMeta(id("a", "b1", "1")));
        assertNull(dao.findMeta(id("a", "b1", "2")));
        assertNull(dao.findMeta("missing"));

        CatalogObject<String> next = object(id("a", "b1", "2"), new String[]{"t3"}, "p2", "d2b", "p3", "d3");
        next.setAlternativeId(id("x", "bx", "7"));
        // Moves the new version's timestamp one minute (60000 ms) past the first save. This shows
        // that update writes the given timestamp and keeps the original creation timestamp.
        next.setTimestamp(new Date(saved.getTimestamp().getTime() + 60000));
        CatalogObjectMeta updated = dao.update(cur, next);
        // update changes the version in the passed meta cur to "2".
        assertEquals("2", cur.getId().getVersion());
        // Part types are merged, not replaced: p1 is not in next but stays. The data of p2 is
        // replaced by d2b.
        assertEquals(set("p1", "p2", "p3"), set(updated.getPartTypes()));
        DbObjectMeta found = dao.findMeta(id("a", "b1", "2"));
        assertArrayEquals(new String[]{"t3"}, found.getTags());
        assertEquals("bx", found.getAlternativeId().getBranch());
        assertEquals(next.getTimestamp(), found.getTimestamp());
        assertEquals(saved.getCreationTimestamp(), found.getCreationTimestamp());
        assertEquals("p1=d1;p2=d2b;p3=d3;", parts(dao.findParts(found)));

        // The first delete of a type returns true and the second returns false. The deleted type
        // also leaves found's own part types.
        assertTrue(dao.delete(found, "p1"));
        assertFalse(dao.delete(found, "p1"));
        assertEquals(set("p2", "p3"), set(found.getPartTypes()));
        dao.deleteAllParts(found);
        assertEquals("", parts(dao.findParts(dao.findMeta("a"))));

        // Object b has no tags and has a single part.
        dao.save(object(id("b", "b2", "1"), new String[0], "p1", "x"));
        // Empty criteria match both objects, b before a. A limit of 1 keeps only the first of that
        // order.
        assertEquals("b;a;", ids(dao.search(new MatchCriteria(), 10)));
        assertEquals("b;", ids(dao.search(new MatchCriteria(), 1)));
    }

    /**
     * Saves x between before and mark, and y between mark and after. The last two arguments are
     * the expected ids for type p from the mark onward, and from before until the mark.
     */
    private void checkStamps(JoinTagsCatalogDAO dao, MatchCriteria spec, String fromMark, String untilMark) throws InterruptedException {
        Date before = pause();
        dao.save(object(id("x", "b", "1"), new String[0], "p", "k1", "q", "zz"));
        Date mark = pause();
        dao.save(object(id("y", "b", "1"), new String[0], "p", "k2"));
        Date after = pause();
        for (CatalogObjectPart<String> part : dao.findParts(dao.findMeta("x"))) {
            // Every part of x is stamped strictly inside the window around its save.
            assertTrue(part.getTimestamp().after(before) && part.getTimestamp().before(mark));
        }
        spec.setPartTypes(new String[]{"p"});
        spec.setFrom(mark);
        assertEquals(fromMark, ids(dao.search(spec, 10)));
        spec.setFrom(before);
        spec.setUntil(mark);
        assertEquals(untilMark, ids(dao.search(spec, 10)));
        // Only x has a q part, and it was written before the mark, so the window from mark to
        // after finds nothing.
        spec.setPartTypes(new String[]{"q"});
        spec.setFrom(mark);
        spec.setUntil(after);
        assertEquals("", ids(dao.search(spec, 10)));
        // After the update, the first part returned for x carries a stamp later than after, so the
        // stamps follow the latest write.
        dao.update(dao.findMeta("x"), object(id("x", "b", "2"), new String[0], "p", "k3"));
        assertTrue(dao.findParts(dao.findMeta("x")).get(0).getTimestamp().after(after));
    }

    @Test
    public void partStampsAreWrittenReadAndSearched() throws InterruptedException {
        checkStamps(db.open(new PartStampsSqliteCatalogDAO(), new PartStampsPostgresCatalogDAO()), new MatchCriteria(), "y;", "x;");
    }

    private void checkSearchKeys(JoinTagsCatalogDAO dao, MatchCriteria spec) {
        // Only type p gets an extractor, which uppercases the data. The q part of x therefore has
        // no search key.
        Map<String, PartKeyExtractor> extractors = Collections.<String, PartKeyExtractor>singletonMap("p",
            part -> part.getData().toUpperCase());
        // setExtractors is called on the concrete DAO class picked for the running backend.
        if (dao instanceof PartSearchSqliteCatalogDAO) {
            ((PartSearchSqliteCatalogDAO) dao).setExtractors(extractors);
        } else {
            ((PartSearchPostgresCatalogDAO) dao).setExtractors(extractors);
        }
        dao.save(object(id("x", "b", "1"), new String[0], "p", "k1", "q", "zz"));
        dao.save(object(id("y", "b", "1"), new String[0], "p", "k2"));
        // ORDER BY TYPE puts p before q, so the expected keys are K1 from p and null from q. The
        // DAO's key of the meta x is the _META_ID of its parts.
        assertEquals(Arrays.asList("K1", null), db.jdbc.queryForList(
            "SELECT SEARCH_KEY FROM OBJECT_PARTS WHERE _META_ID=? ORDER BY TYPE", new Object[]{dao.findMeta("x").getKey()}, String.class));
        // An EQ search on K2 matches only the p part of y.
        spec.setPartSearchKey(new PartSearchKey(PartSearchOperation.EQ, "K2"));
        assertEquals("y;", ids(dao.search(spec, 10)));
        // After x's p data becomes k2, its extracted key is K2, so both objects match: y, then x.
        dao.update(dao.findMeta("x"), object(id("x", "b", "2"), new String[0], "p", "k2"));
        assertEquals("y;x;", ids(dao.search(spec, 10)));
    }

    @Test
    public void partSearchKeysAreExtractedAndSearched() {
        checkSearchKeys(db.open(new PartSearchSqliteCatalogDAO(), new PartSearchPostgresCatalogDAO()), new MatchCriteria());
    }

    @Test
    public void partStampsAndSearchKeysWorkTogether() throws InterruptedException {
        // A DAO that handles both part stamps and search keys runs the search-key checks, then the
        // stamp checks.
        JoinTagsCatalogDAO dao = db.open(new PartSearchPartStampsSqliteCatalogDAO(), new PartSearchPartStampsPostgresCatalogDAO());
        checkSearchKeys(dao, new MatchCriteria());
        // Empties the tables the first helper filled, so checkStamps can save x and y again as new
        // objects.
        db.jdbc.update("DELETE FROM OBJECT_TAGS");
        db.jdbc.update("DELETE FROM OBJECT_PARTS");
        db.jdbc.update("DELETE FROM OBJECT_METADATA");
        MatchCriteria spec = new MatchCriteria();
        // With key K1, only x matches. x was saved before the mark, so the search from the mark
        // finds nothing, and the search until the mark finds x.
        spec.setPartSearchKey(new PartSearchKey(PartSearchOperation.EQ, "K1"));
        checkStamps(dao, spec, "", "x;");
    }
}

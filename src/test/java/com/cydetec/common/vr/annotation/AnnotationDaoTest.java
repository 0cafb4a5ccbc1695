/*
 * Checks the data-access object that DaoFactory builds for CacheConfig rows, run against an SQLite
 * database file opened through the Robolectric application. setUp opens the file, wraps it in a
 * DbConnection and creates the Dao on that connection. DbTransaction.runInTransaction is given the
 * same connection, so inserts made by the Dao inside a transaction body are committed or rolled
 * back with it. The tests cover insert and replace by key, update, counts, ordered and paged
 * queries, a single-column query, a rejected row and a failed transaction.
 */
package com.cydetec.common.vr.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydetec.common.vr.cache2.CacheConfig;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnotationDaoTest {

    private DbConnection connection;
    private Dao<CacheConfig> dao;

    @Before
    public void setUp() {
        // Each test opens the same file name, yet aRowWithoutItsRequiredColumnIsNotSaved expects
        // zero rows afterwards, so each test relies on starting from an empty table.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("dao_test.db", Context.MODE_PRIVATE, null);
        connection = new DbConnection(RuntimeEnvironment.getApplication(), db);
        dao = DaoFactory.createDao(connection, CacheConfig.class);
    }

    @Test
    public void savesLoadsUpdatesAndQueriesRowsByWorkCodeAndPano() {
        // The cache id is the work code followed by the pano index, so "work00000000001" + "1"
        // gives "work000000000011", the id that the later cache_id queries use. A successful
        // insert returns a positive value.
        assertTrue(dao.insert(new CacheConfig("work00000000001" + "1", "work00000000001", 1, "{\"a\":1}".getBytes())) > 0);
        dao.insert(new CacheConfig("work00000000001" + "2", "work00000000001", 2, "{\"a\":2}".getBytes()));
        dao.insert(new CacheConfig("other0000000001" + "1", "other0000000001", 1, "{\"b\":1}".getBytes()));

        // The ? placeholders are filled in order by the string arguments, so the integer pano
        // index is passed as the text "2".
        CacheConfig loaded = dao.queryFirst("work_code=? AND pano_index=?", "work00000000001", "2");
        assertEquals("{\"a\":2}", loaded.getConfigString());
        assertEquals(Integer.valueOf(2), loaded.panoIndex);

        // Saving the same key again replaces the row.
        dao.insert(new CacheConfig("work00000000001" + "2", "work00000000001", 2, "{\"a\":22}".getBytes()));
        // The count is still three after a fourth insert, because the repeated cache_id replaced
        // its row instead of adding one.
        assertEquals(3, dao.count(null));
        assertEquals("{\"a\":22}", dao.queryFirst("cache_id=?", "work000000000012").getConfigString());

        CacheConfig changed = new CacheConfig("work000000000011", "work00000000001", 1, "{\"a\":11}".getBytes());
        // update returns the number of rows its where clause changed, which is one because
        // cache_id matches a single row.
        assertEquals(1, dao.update(changed, "cache_id=?", "work000000000011"));
        assertEquals("{\"a\":11}", dao.queryOne(null, "cache_id=?", "work000000000011").getConfigString());

        // Two of the three rows carry this work code.
        assertEquals(2, dao.count("work_code=?", "work00000000001"));
        // Both numeric arguments are 1. The result is one row at position 1 of the cache_id order,
        // which is the second id of the sorted list checked below.
        ResultList<CacheConfig> page = dao.queryLimited(null, null, null, "cache_id", 1, 1);
        assertEquals(1, page.size());
        assertEquals(1, page.getPosition());
        assertEquals("work000000000011", page.get(0).cacheId);
        // The ids sort as text, so "other…" comes before both "work…" ids.
        assertEquals(Arrays.asList("other00000000011", "work000000000011", "work000000000012"),
                Arrays.asList(dao.queryAll(null, null, null, "cache_id").stream().map(c -> c.cacheId).toArray()));
        List<ColumnValue> panos = dao.queryColumn("pano_index", "2");
        assertEquals(1, panos.size());
        // The integer column comes back as a Long, hence 2L.
        assertEquals(2L, panos.get(0).getValue());
        // A query that matches no row yields null rather than throwing.
        assertNull(dao.queryFirst("cache_id=?", "missing"));
    }

    @Test
    public void aRowWithoutItsRequiredColumnIsNotSaved() {
        // With a null work code, insert answers -1 and stores nothing.
        assertEquals(-1, dao.insert(new CacheConfig("key", null, 1, null)));
        assertEquals(0, dao.count(null));
    }

    @Test
    public void aFailingTransactionBodyLeavesNoRows() {
        try {
            // The exception thrown in the body must come out of runInTransaction. Reaching fail()
            // would mean it was swallowed.
            DbTransaction.runInTransaction(connection, () -> {
                dao.insert(new CacheConfig("k1", "w", 1, null));
                throw new IllegalStateException("stop");
            });
            fail();
        } catch (IllegalStateException expected) {
            // The row inserted before the throw was rolled back with the transaction.
            assertEquals(0, dao.count(null));
        }
        // A body that completes is committed, so both rows are kept, including key k1, whose
        // earlier insert was rolled back.
        DbTransaction.runInTransaction(connection, () -> dao.saveAll(Arrays.asList(
                new CacheConfig("k1", "w", 1, null), new CacheConfig("k2", "w", 2, null))));
        assertEquals(2, dao.findAll().size());
    }
}

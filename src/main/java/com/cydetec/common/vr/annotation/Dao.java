/*
 * Declares the data-access contract for entities of type T: single and bulk writes, updates
 * filtered by a where clause with bound arguments, and paged, single-row, column and count
 * queries. It also covers raw SQL and transaction control.
 */
package com.cydetec.common.vr.annotation;

import java.util.List;

public interface Dao<T> {


    long insert(T entity);

    List<T> findAll();

    boolean saveAll(List<T> entities);

    int update(T entity, String whereClause, String... whereArgs);

    /**
     * Paged queries return a ResultList, which can carry a position alongside its rows.
     */
    ResultList<T> query(String sql, String[] selectionArgs, int start, int maxResults);

    ResultList<T> queryLimited(String[] fields,
                                    String where, String[] selectionArgs,
                                    String orderBy, int start, int maxResults);

    ResultList<T> queryLimitedGrouped(String[] fields,
                                           String where, String[] selectionArgs,
                                           String orderBy, String groupBy, String having,
                                           int start, int maxResults);

    T queryOne(String[] fields, String where, String... selectionArgs);

    List<ColumnValue> queryColumn(String columnName, String... selectionArgs);

    List<T> queryAll(String[] fields, String where, String[] selectionArgs, String orderBy);

    List<T> queryAllOrdered(String[] fields,
                                          String where, String[] selectionArgs,
                                          String orderBy,
                                          String groupBy, String having
                             );

    int count(String where, String... selectionArgs);

    List<T> rawQuery(String sql,
                                 String[] selectionArgs);

    T queryFirst(String where, String... selectionArgs);

    /**
     * These three follow the same begin, mark-successful, end order that DbTransaction runs on
     * SQLiteDatabase, so endTransaction closes what beginTransaction opened.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean isOpen();
}

/*
 * Maps an entity class to one SQLite table by reflection. The constructor reads the class's
 * annotated fields into two parallel lists and runs CREATE TABLE from them. Writes turn an entity
 * into ContentValues with toValues, and reads build a new instance per cursor row with fromCursor.
 * Every entity query goes through readAll, which drains and closes the cursor. The transaction
 * methods act directly on the shared database, so they span every DAO built on the same
 * DbConnection.
 */
package com.cydetec.common.vr.annotation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dao for an entity class annotated with {@link Table}: each field annotated with
 * {@link Table.Column} is one column. The table is created when missing. An insert replaces the
 * row that holds the same unique or primary key.
 */
class DaoImpl<T> implements Dao<T> {

    /**
     * Taken from the DbConnection and never closed here; closing it is left to whoever owns the
     * connection.
     */
    private final SQLiteDatabase db;
    private final Class<?> clazz;
    private final String tableName;
    /**
     * Parallel to columns: index i here and index i there always describe the same column, because
     * the constructor appends to both together and nothing changes them afterwards.
     */
    private final List<Field> fields = new ArrayList<>();
    /**
     * Order follows Class.getDeclaredFields, which Java does not guarantee, so the column order in
     * the CREATE statement may differ between runtimes.
     */
    private final List<ColumnInfo> columns = new ArrayList<>();

    DaoImpl(DbConnection dbConnection, Class<?> clazz) {
        this.db = dbConnection.getDatabase();
        this.clazz = clazz;
        Table table = clazz.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @Table");
        }
        tableName = table.name();
        for (Field field : clazz.getDeclaredFields()) {
            Table.Column column = field.getAnnotation(Table.Column.class);
            if (column == null) {
                continue;
            }
            // Lets toValues and fromCursor read and write private fields.
            field.setAccessible(true);
            ColumnInfo info = new ColumnInfo();
            info.setName(column.name());
            info.setType(column.type());
            info.setUnique(column.unique());
            info.setNullable(column.nullable());
            info.setPrimary(column.primaryKey());
            info.setDefaultValue(column.defaultValue());
            fields.add(field);
            columns.add(info);
        }
        // IF NOT EXISTS leaves an existing table untouched, so a column added to the entity later
        // is not added to a table that already exists.
        db.execSQL(createTableSql());
    }

    /**
     * Example: an INTEGER primary key named id and a TEXT column named name that is unique and not
     * nullable give "CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT
     * NULL)". Names, types and defaults are appended exactly as written.
     */
    private String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo info = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(info.getName()).append(' ').append(info.getType());
            if (info.isPrimary()) {
                sql.append(" PRIMARY KEY");
            }
            if (info.isUnique()) {
                sql.append(" UNIQUE");
            }
            if (!info.isNullable()) {
                sql.append(" NOT NULL");
            }
            // The text "null" means no default. Any other value is pasted into the SQL as written,
            // so a text default must carry its own quotes.
            if (!"null".equals(info.getDefaultValue())) {
                sql.append(" DEFAULT ").append(info.getDefaultValue());
            }
        }
        return sql.append(')').toString();
    }

    /**
     * Every mapped column is put, with putNull for null fields, so insert and update always write
     * every column and overwrite stored values with nulls.
     */
    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                String name = columns.get(i).getName();
                Object value = fields.get(i).get(entity);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, and fromCursor reads any nonzero value back
                    // as true.
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(name, DateUtils.formatDate((Date) value));
                } else if (value instanceof Number) {
                    // Double and Float keep fractions. Every other Number is stored through
                    // longValue, so an Integer 7 becomes 7L.
                    if (value instanceof Double || value instanceof Float) {
                        values.put(name, ((Number) value).doubleValue());
                    } else {
                        values.put(name, ((Number) value).longValue());
                    }
                } else {
                    // Any remaining type is stored as its toString(). For example, an enum
                    // constant RED is stored as "RED" unless toString is overridden.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private T fromCursor(Cursor cursor) {
        try {
            // Needs a no-argument constructor that reflection can reach; otherwise the checked
            // exception is rethrown unchecked below.
            T entity = (T) clazz.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i).getName());
                // getColumnIndex gives -1 for a column left out of the projection. Such columns
                // and SQL NULLs are skipped, so the field keeps its initializer value.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = fields.get(i);
                Class<?> type = field.getType();
                // A field whose type is not listed in this chain is left unset, even though
                // toValues wrote it.
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == Integer.class || type == int.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == Short.class || type == short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == Double.class || type == double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == Float.class || type == float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == byte[].class) {
                    field.set(entity, cursor.getBlob(index));
                } else if (type == Date.class) {
                    field.set(entity, DateUtils.parseDate(cursor.getString(index)));
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads from the cursor's current position to its end. The finally block closes the cursor
     * even if building a row throws. position is the offset recorded on the returned list.
     */
    private ResultList<T> readAll(Cursor cursor, int position) {
        ResultList<T> list = new ResultList<>();
        list.setPosition(position);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * SQLite's "offset,count" form: start 20 and maxResults 10 give "20,10", which skips 20 rows
     * and returns up to 10.
     */
    private static String limit(int start, int maxResults) {
        return start + "," + maxResults;
    }

    /**
     * Returns the row id, or -1 when the row breaks a constraint, as SQLiteDatabase.insert does.
     */
    @Override
    public long insert(T entity) {
        try {
            // CONFLICT_REPLACE deletes any row that clashes on a PRIMARY KEY or UNIQUE column and
            // then inserts the new one, so the old row id is not kept.
            return db.insertWithOnConflict(tableName, null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            return -1;
        }
    }

    @Override
    public List<T> findAll() {
        // All-null arguments mean every row and every column, in the order SQLite returns them.
        return queryAll(null, null, null, null);
    }

    @Override
    public boolean saveAll(List<T> entities) {
        // An empty list returns true. A failed insert makes the result false but does not stop the
        // loop.
        boolean saved = true;
        db.beginTransaction();
        try {
            for (T entity : entities) {
                saved &= insert(entity) != -1;
            }
            // Marked successful even when some inserts returned -1, so the rows that did insert
            // are committed. An unchecked exception skips this line and the whole batch rolls
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    @Override
    public int update(T entity, String whereClause, String... whereArgs) {
        // Returns the number of rows changed. Every mapped column is rewritten, including null
        // fields.
        return db.update(tableName, toValues(entity), whereClause, whereArgs);
    }

    @Override
    public ResultList<T> query(String sql, String[] selectionArgs, int start, int maxResults) {
        // The bound arguments are selectionArgs followed by limit then offset. For example, {"a"}
        // with start 20 and maxResults 10 gives {"a","10","20"}. The sql must therefore have no
        // LIMIT clause of its own.
        String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 2];
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        }
        args[args.length - 2] = String.valueOf(maxResults);
        args[args.length - 1] = String.valueOf(start);
        return readAll(db.rawQuery(sql + " LIMIT ? OFFSET ?", args), start);
    }

    @Override
    public ResultList<T> queryLimited(String[] fields, String where, String[] selectionArgs, String orderBy, int start, int maxResults) {
        return queryLimitedGrouped(fields, where, selectionArgs, orderBy, null, null, start, maxResults);
    }

    @Override
    public ResultList<T> queryLimitedGrouped(String[] fields, String where, String[] selectionArgs, String orderBy, String groupBy, String having, int start, int maxResults) {
        // Example: start 0 and maxResults 10 produce the limit string "0,10".
        return readAll(db.query(tableName, fields, where, selectionArgs, groupBy, having, orderBy, limit(start, maxResults)), start);
    }

    @Override
    public T queryOne(String[] fields, String where, String... selectionArgs) {
        // Reads at most one row. Without an ORDER BY, which row comes first is up to SQLite.
        ResultList<T> list = queryLimited(fields, where, selectionArgs, null, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The column's values in every row, or in the rows where it equals one of selectionArgs.
     */
    @Override
    public List<ColumnValue> queryColumn(String columnName, String... selectionArgs) {
        // Null or empty selectionArgs leave where as null, so every row's value is returned.
        String where = null;
        if (selectionArgs != null && selectionArgs.length > 0) {
            StringBuilder in = new StringBuilder(columnName).append(" IN (");
            for (int i = 0; i < selectionArgs.length; i++) {
                // Three arguments give "col IN (?,?,?)", with one placeholder per argument.
                in.append(i == 0 ? "?" : ",?");
            }
            where = in.append(')').toString();
        }
        List<ColumnValue> values = new ArrayList<>();
        // The arguments are passed only when the IN clause was built, so their count always
        // matches the placeholders.
        Cursor cursor = db.query(tableName, new String[]{columnName}, where, where == null ? null : selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Object value;
                // SQLite types each value, not each column, so the Java type is chosen per row:
                // Long, Double, byte[], null or String.
                switch (cursor.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        value = cursor.getLong(0);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        value = cursor.getDouble(0);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        value = cursor.getBlob(0);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        value = null;
                        break;
                    default:
                        value = cursor.getString(0);
                }
                values.add(new ColumnValue(columnName, value));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    @Override
    public List<T> queryAll(String[] fields, String where, String[] selectionArgs, String orderBy) {
        return queryAllOrdered(fields, where, selectionArgs, orderBy, null, null);
    }

    @Override
    public List<T> queryAllOrdered(String[] fields, String where, String[] selectionArgs, String orderBy, String groupBy, String having) {
        // Offset 0 is recorded because no paging applies.
        return readAll(db.query(tableName, fields, where, selectionArgs, groupBy, having, orderBy), 0);
    }

    @Override
    public int count(String where, String... selectionArgs) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, tableName, where, selectionArgs);
    }

    @Override
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        // Fields are filled only for result columns named like the annotated columns, because
        // fromCursor looks them up by name.
        return readAll(db.rawQuery(sql, selectionArgs), 0);
    }

    @Override
    public T queryFirst(String where, String... selectionArgs) {
        // A null projection selects every column, so all mapped fields can be filled.
        return queryOne(null, where, selectionArgs);
    }

    @Override
    public void beginTransaction() {
        // Call order is beginTransaction, then setTransactionSuccessful, then endTransaction in a
        // finally block. Ending without the success mark rolls back.
        db.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        // Only marks the transaction; the commit happens at endTransaction.
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        // Must be called once for each beginTransaction, or the database stays locked in the
        // transaction.
        db.endTransaction();
    }

    @Override
    public boolean isOpen() {
        return db.isOpen();
    }
}

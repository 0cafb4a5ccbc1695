package com.cydetec.common.vr.annotation;

/**
 * One value read from a column by Dao.queryColumn, as SQLite returned it.
 */
public class ColumnValue {

    private final String name;
    private final Object value;

    ColumnValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}

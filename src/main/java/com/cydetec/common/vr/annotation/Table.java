/*
 * Runtime annotations for mapping classes to database tables: a class declares its table name and
 * schema version, and each field declares its column name, SQL type and constraints.
 */
package com.cydetec.common.vr.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declare a class holding table information
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    /**
     * String to define the database table name.
     *
     * @return a table name to be used in SQL statements
     */
    public String name();

    // Schema version of the table, 1 unless the class sets it.
    int version() default 1;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Column {

        String name();

        String type();

        /**
         * Literal strings for defaultValue; CURRENT_TIMESTAMP is an SQLite expression giving the
         * current local time.
         */
        final class ColumnDefaults {
            public static final String FALSE = "0";
            public static final String TRUE = "1";
            public static final String CURRENT_TIMESTAMP = "(datetime(CURRENT_TIMESTAMP,'localtime'))";
        }

        /**
         * Each _ALT constant holds the same string as its primary constant.
         */
        String TEXT_TYPE = "TEXT";
        String TEXT_TYPE_ALT = "TEXT";
        String INTEGER_TYPE = "INTEGER";
        String INTEGER_TYPE_ALT = "INTEGER";
        String REAL_TYPE = "REAL";
        String REAL_TYPE_ALT = "REAL";
        String NUMERIC_TYPE = "NUMERIC";
        String BLOB_TYPE = "BLOB";

        boolean unique() default false;

        boolean nullable() default true;

        boolean primaryKey() default false;

        /**
         * The string "null" rather than Java null, since annotation members cannot default to
         * null.
         */
        String defaultValue() default "null";
    }
}

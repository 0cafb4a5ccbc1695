/*
 * Returns a DaoImpl for the class; T comes from the caller, unchecked.
 */
package com.cydetec.common.vr.annotation;

public class DaoFactory {
    public static <T> Dao<T> createDao(DbConnection dbConnection, Class<?> clazz) {
        return new DaoImpl<>(dbConnection, clazz);
    }
}

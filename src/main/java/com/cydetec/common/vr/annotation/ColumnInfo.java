/*
 * Holds the description of one table column: its name, its type as text, unique, nullable and
 * primary-key flags, and a default value, each read and written through plain getters and setters.
 */
package com.cydetec.common.vr.annotation;

class ColumnInfo {
    private String name;
    private String type;
    private boolean unique = false;
    /**
     * A new column is nullable, not unique and not primary until a setter changes it.
     */
    private boolean nullable = true;
    private boolean primary = false;
    /**
     * The default is the literal text "null", not a Java null reference.
     */
    private String defaultValue = "null";

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}

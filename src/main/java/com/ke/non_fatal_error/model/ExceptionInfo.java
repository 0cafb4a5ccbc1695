package com.ke.non_fatal_error.model;

/**
 * Category and type (error or event) of the report.
 */
public class ExceptionInfo {
    private String category;
    private String type;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }
}

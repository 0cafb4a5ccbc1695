/*
 * Plain data holder for the custom section of a report, filled by the assembly helper from builder
 * values.
 */
package com.ke.non_fatal_error.model;

/**
 * Description: info字段
 */
public class CustomInfo {

    /**
     * JSON text from the builder, either as given or a Gson-encoded string literal.
     */
    private String info;
    private String msg;// 错误简短描述
    /**
     * In the error client, 1 appends the activity name to the tag, and 20 bypasses the non-fatal
     * switch.
     */
    private int sort;
    private String event;
    private String tag;


    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return this.info;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return this.sort;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return this.event;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

}

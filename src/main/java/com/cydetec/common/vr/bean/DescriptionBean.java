/*
 * Wraps a single public description string and has no logic.
 */
package com.cydetec.common.vr.bean;

public class DescriptionBean {
    public String desc;
}

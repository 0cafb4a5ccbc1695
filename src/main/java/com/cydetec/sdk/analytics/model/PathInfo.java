/*
 * Mutable name-and-path pair held in two public fields.
 */
package com.cydetec.sdk.analytics.model;

public class PathInfo {
    public String name;
    public String path;

    public PathInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }
}

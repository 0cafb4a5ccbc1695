package com.cydetec.router2.table;

/**
 * Maps route URIs to their targets.
 */
public interface RouteTable<T> {

    void insert(String url, T target);

    T search(String url);
}

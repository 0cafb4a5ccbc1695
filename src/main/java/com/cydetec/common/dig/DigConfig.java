/*
 * Row cap for each diffdata read that feeds upload batching.
 */
package com.cydetec.common.dig;

public interface DigConfig {
    int QUERY_LIMIT = 200;
}

/*
 * Package-private contract for the providers, each returning one collected value as a string.
 */
package com.cydetec.common.dig.provider;

interface InfoProvider {

    /**
     * 返回需要采集的信息
     */
    String getInfo();

}

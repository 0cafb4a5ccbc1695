/*
 * Row of the vr_cache_config table: cacheId is the unique non-null key, workCode is required,
 * panoIndex may be null as a boxed Integer, and configBytes holds the configuration as a BLOB.
 */
package com.cydetec.common.vr.cache2;

import com.cydetec.common.vr.annotation.Table;

/**
 * zh-缓存的配置信息
 *
 */
@Table(name = "vr_cache_config")
public class CacheConfig {

    /**
     * zh-数据库表的主键
     */
    @Table.Column(name = "cache_id", type = "TEXT", primaryKey = true, unique = true, nullable = false)
    public String cacheId;

    @Table.Column(name = "work_code", type = "TEXT", nullable = false)
    public String workCode;

    /**
     * zh-点位序号
     */
    @Table.Column(name = "pano_index", type = "INTEGER")
    public Integer panoIndex;

    /**
     * zh-缓存的配置信息
     */
    @Table.Column(name = "config", type = "BLOB")
    public byte[] configBytes;

    public CacheConfig() {
    }

    public CacheConfig(String cacheId, String workCode, Integer panoIndex, byte[] config) {
        this.cacheId = cacheId;
        this.workCode = workCode;
        this.panoIndex = panoIndex;
        this.configBytes = config;
    }

    /**
     * Decodes with the platform default charset, which is UTF-8 on Android; returns null, not an
     * empty string, when no bytes are stored.
     */
    public String getConfigString() {
        if (configBytes == null) {
            return null;
        }
        return new String(configBytes);
    }

}

/*
 * Stores and reads cached response strings in a local SQLite database through a Dao of CacheConfig
 * rows. Rows are keyed by the cache id with the optional type number appended. saveCache and
 * loadCache build that key the same way, so a lookup must pass the same id and type that were used
 * when saving.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cydetec.common.vr.annotation.Dao;
import com.cydetec.common.vr.annotation.DaoFactory;
import com.cydetec.common.vr.annotation.DbConnection;
import com.cydetec.common.vr.cache2.CacheConfig;
import com.cydetec.common.vr.logging.VrLog;

import org.json.JSONObject;

/**
 * 支持vr本地缓存
 */
public class VrCacheDb {

    Dao<CacheConfig> cacheDao;

    /**
     * Opens or creates the private database rs_vr.db. Each save commits on its own.
     */
    public VrCacheDb(Context context) {
        SQLiteDatabase sdb = context.openOrCreateDatabase("rs_vr.db", Context.MODE_PRIVATE, null);
        cacheDao = DaoFactory.createDao(new DbConnection(context, sdb), CacheConfig.class);
    }

    public long saveCache(String cacheIdArg, Integer oType, String responseStr) {
        if (cacheDao == null) {
            return -1;
        }
        if(TextUtils.isEmpty(responseStr)){
            return -1;
        }
        // When no id is given, work_code under the JSON's data object is used instead. Unparsable
        // JSON or a missing field leaves the id empty, and the save returns -1.
        String cacheId = cacheIdArg;
        if(TextUtils.isEmpty(cacheId)){
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                JSONObject data = jsonObject.optJSONObject("data");
                if(data != null){
                    cacheId = data.optString("work_code");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(cacheId)){
            return -1;
        }

        // For example, id "A1" with type 2 becomes key "A12". responseStr is stored as bytes in
        // the platform default charset.
        CacheConfig config = new CacheConfig(oType == null ? cacheId : cacheId + oType, cacheId, oType, responseStr.getBytes());
        VrLog.d("%s saveVrCacheToDb cacheId %s", "vr_cache", config.cacheId);
        return cacheDao.insert(config);
    }

    public CacheConfig loadCache(String cacheIdArg, Integer oType) {
        if (cacheDao == null) {
            return null;
        }
        if(TextUtils.isEmpty(cacheIdArg)){
            return null;
        }
        String cacheId = cacheIdArg;
        if(oType != null){
            cacheId += oType;
        }
        // The key is built exactly as in saveCache. Unlike saving, loading never derives the id
        // from JSON, so an empty id returns null.
        return cacheDao.queryFirst("cache_id=?", cacheId);
    }
}

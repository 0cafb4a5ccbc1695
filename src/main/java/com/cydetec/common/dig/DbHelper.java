/*
 * Stores two SQLite tables, samedata holding DigParamsWrapper rows and diffdata holding
 * DigPostItemExtended rows, and converts between those objects and the database. onCreate builds
 * both tables from SQL strings assembled in the nested column interfaces, while onUpgrade and
 * onDowngrade migrate or reset them when the framework compares the stored version with
 * SCHEMA_VERSION. Reading goes through cursorToSameData and cursorToDiffData, and writing goes
 * through sameDataToValues and diffDataToValues; each pair must name the same column constants for
 * a row to survive a round trip. Column reads use two helpers that tolerate missing columns, which
 * is what lets onUpgrade read tables written under an older schema.
 */
package com.cydetec.common.dig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.common.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade compares against this too: a database from LEGACY_VERSION up to below this value
     * has its same table rebuilt.
     */
    private static final int SCHEMA_VERSION = 12;//用于标记当前数据库版本

    // 低于该版本时两张表都重建
    private static final int LEGACY_VERSION = 11;

    /**
     * The name picks the database file and the null factory selects the default cursors. Passing
     * SCHEMA_VERSION makes SQLiteOpenHelper call onCreate for a new file, onUpgrade when the
     * stored version is lower and onDowngrade when it is higher.
     */
    public DbHelper(Context context, String name) {
        super(context, name, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements are CREATE TABLE IF NOT EXISTS, so resetTables can call this after its
        // drops. On a table that already exists the call changes nothing and the table keeps its
        // old columns.
        db.execSQL(SameDataColumns.CREATE_SAME_DATA_TABLE);
        db.execSQL(DiffDataColumns.CREATE_DIFF_DATA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper runs this method inside its own transaction and records newVersion only
        // when that transaction commits. The beginTransaction calls below therefore open nested
        // transactions.
        if (oldVersion < newVersion) {
            try {
                // Below version 11 both tables are rebuilt. Rows are first buffered in memory
                // because the drop discards them. Columns missing from the old schema read back as
                // null, and a missing upload policy reads as -1.
                if (oldVersion < LEGACY_VERSION) {
                    db.beginTransaction();
                    // A column missing from the old table gives getColumnIndex -1, so the matching
                    // field stays null. For example, an old samedata table without oaid yields
                    // wrappers whose oaid is null, and that is stored as NULL after the rebuild.
                    Cursor cursor = db.query(DbTables.SAME_DATA_TABLE,
                            new String[]{"*"},
                            null, null, null, null, null);
                    List<DigParamsWrapper> sameDataList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        sameDataList.add(cursorToSameData(cursor));
                    }
                    // Closed before resetTables drops the table. From here the rows live only in
                    // sameDataList and diffDataList until they are reinserted.
                    cursor.close();

                    cursor = db.query(DbTables.DIFF_DATA_TABLE,
                            new String[]{"*"},
                            null, null, null, null, null);
                    List<DigPostItemExtended> diffDataList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        diffDataList.add(cursorToDiffData(cursor));
                    }
                    cursor.close();

                    // resetTables catches and logs its own failures, so a failed drop or create
                    // does not reach the catch below. The inserts then run against whichever
                    // tables exist.
                    resetTables(db);

                    // Neither ToValues method writes rowid, so SQLite gives each reinserted row a
                    // fresh rowid. db.insert reports a failed row by returning -1 instead of
                    // throwing, so that row is dropped and the loop goes on.
                    for (DigParamsWrapper sameData : sameDataList) {
                        db.insert(DbTables.SAME_DATA_TABLE, null, sameDataToValues(sameData));
                    }

                    for (DigPostItemExtended diffData : diffDataList) {
                        db.insert(DbTables.DIFF_DATA_TABLE, null, diffDataToValues(diffData));
                    }
                    // Without this mark, endTransaction in the finally would fail the nested
                    // transaction and with it the framework's outer one. The upgrade would then
                    // roll back and the version would stay unchanged.
                    db.setTransactionSuccessful();
                } else {
                    // With SCHEMA_VERSION at 12 only version 11 gets here. Only the same table
                    // changed, so diff rows stay in place.
                    if (oldVersion < SCHEMA_VERSION) {
                        db.beginTransaction();
                        // Same reading as above, limited to samedata. diffdata keeps its rows and
                        // columns untouched.
                        Cursor cursor = db.query(DbTables.SAME_DATA_TABLE,
                                new String[]{"*"},
                                null, null, null, null, null);
                        List<DigParamsWrapper> sameDataList = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            sameDataList.add(cursorToSameData(cursor));
                        }
                        cursor.close();
                        // 重建same表，不影响diff表
                        db.execSQL(SameDataColumns.DROP_SAME_DATA_TABLE);
                        // Recreated from the current CREATE_SAME_DATA_TABLE, so the table gains
                        // any columns added since. Fields that read as null from the old table are
                        // written back as NULL.
                        db.execSQL(SameDataColumns.CREATE_SAME_DATA_TABLE);

                        for (DigParamsWrapper sameData : sameDataList) {
                            // As in the branch above, reinserted rows get fresh rowids, and a row
                            // whose insert fails is skipped rather than aborting the upgrade.
                            db.insert(DbTables.SAME_DATA_TABLE, null, sameDataToValues(sameData));
                        }
                        db.setTransactionSuccessful();
                    }
                }

            } catch (Throwable e) {
                // Any failure in either branch, including a bad row mapping, ends with both tables
                // dropped and recreated empty. The buffered rows are discarded. The reset is marked
                // successful so that the framework's upgrade transaction commits it with the new
                // version.
                resetTables(db);
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    // Ends the nested transaction opened in either branch. Its work is kept only
                    // if setTransactionSuccessful was reached, either after the inserts or after
                    // the reset in the catch.
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the framework's default, which throws when the target version is lower. Here
        // every row in both tables is discarded and both tables are recreated with the current
        // schema.
        resetTables(db);
    }

    /**
     * 重置数据库表
     */
    public void resetTables(final SQLiteDatabase db) {
        // The steps stop at the first failure: if dropping samedata throws, diffdata is not
        // dropped and onCreate does not run. Callers get no signal beyond a log line.
        try {
            db.execSQL(SameDataColumns.DROP_SAME_DATA_TABLE);
            db.execSQL(DiffDataColumns.DROP_DIFF_DATA_TABLE);
            onCreate(db);
        } catch (Throwable e) {
            Logger.i("Dig-DbHelper", "reInitDB e:" + e.toString());
        }
    }

    public static DigParamsWrapper cursorToSameData(Cursor cursor) {
        // Returns null only for a null cursor; otherwise the cursor must already sit on a row, as
        // it does in the moveToNext loops of onUpgrade. Every value passes through
        // getValuesStringByKeyFromCursor, so a missing column and an empty string both map to
        // null.
        if (cursor == null) {
            return null;
        }
        DigParamsWrapper digParams = new DigParamsWrapper();
        digParams.setChannel(getValuesStringByKeyFromCursor(cursor, SameDataColumns.CHANNEL));
        digParams.setPackageName(getValuesStringByKeyFromCursor(cursor, SameDataColumns.PKG_NAME));
        digParams.setSsid(getValuesStringByKeyFromCursor(cursor, SameDataColumns.SSID));
        digParams.setToken(getValuesStringByKeyFromCursor(cursor, SameDataColumns.TOKEN));
        digParams.setUdid(getValuesStringByKeyFromCursor(cursor, SameDataColumns.UDID));
        digParams.setUserAgent(getValuesStringByKeyFromCursor(cursor, SameDataColumns.USER_AGENT));
        digParams.setUuid(getValuesStringByKeyFromCursor(cursor, SameDataColumns.UUID));
        // rowid is SQLite's implicit row id and is not declared in the table. A query returns it
        // only when its projection names it; otherwise the id stays null.
        digParams.setId(getValuesStringByKeyFromCursor(cursor, SameDataColumns.ROW_ID));

        // The remaining fields are public and set directly. They cover the same columns that
        // sameDataToValues writes.
        digParams.deviceUid = getValuesStringByKeyFromCursor(cursor, SameDataColumns.DEVICE_UID);
        digParams.ljImei = getValuesStringByKeyFromCursor(cursor, SameDataColumns.LJ_IMEI);
        digParams.ljAndroidId = getValuesStringByKeyFromCursor(cursor, SameDataColumns.LJ_ANDROID_ID);
        digParams.ljDeviceIdAndroid = getValuesStringByKeyFromCursor(cursor, SameDataColumns.LJ_DEVICE_ID_ANDROID);
        digParams.mac_id = getValuesStringByKeyFromCursor(cursor, SameDataColumns.MAC_ID);
        digParams.duid = getValuesStringByKeyFromCursor(cursor, SameDataColumns.DUID);
        digParams.oaid = getValuesStringByKeyFromCursor(cursor, SameDataColumns.OAID);
        digParams.lib = getValuesStringByKeyFromCursor(cursor, SameDataColumns.LIB);
        digParams.manufacturer = getValuesStringByKeyFromCursor(cursor, SameDataColumns.MANUFACTURER);
        digParams.model = getValuesStringByKeyFromCursor(cursor, SameDataColumns.MODEL);
        digParams.os = getValuesStringByKeyFromCursor(cursor, SameDataColumns.OS);
        digParams.osVersion = getValuesStringByKeyFromCursor(cursor, SameDataColumns.OS_VERSION);
        digParams.screenHeight = getValuesStringByKeyFromCursor(cursor, SameDataColumns.SCREEN_HEIGHT);
        digParams.screenWidth = getValuesStringByKeyFromCursor(cursor, SameDataColumns.SCREEN_WIDTH);
        return digParams;
    }

    /**
     * Maps the current row of a diff query. rowId comes from rowid and paramsId from paramsid.
     * The upload policy is read from uploadpolicy and is -1 when that column is absent.
     */
    public static DigPostItemExtended cursorToDiffData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        DigPostItemExtended data = new DigPostItemExtended();
        // Same rowid rule as in cursorToSameData: the value is present only if the projection
        // names the column.
        data.setRowId(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.ROW_ID));
        data.setParamsId(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.PARAMS_ID));
        data.setUploadPolicy(getValuesIntByKeyFromCursor(cursor, DiffDataColumns.UPLOAD_POLICY));

        String actionString;
        actionString = getValuesStringByKeyFromCursor(cursor, DiffDataColumns.ACTION);
        // Empty text is already null from the helper, and the "null" test also skips that literal
        // text; in both cases action stays unset. A parse failure is logged and leaves action
        // unset without failing the row.
        if (!TextUtils.isEmpty(actionString)
                && !actionString.equalsIgnoreCase("null")) {
            try {
                data.setAction(JsonUtils.fromJson(actionString, JsonObject.class));
            } catch (Exception e) {
                Logger.i("Dig-DbHelper", "getDiffDataObject e:" + e + "; actionString:" + actionString);
            }
        }

        String refString;
        refString = getValuesStringByKeyFromCursor(cursor, DiffDataColumns.REF);
        // Handled the same way as action: empty or "null" text gives no ref, and a parse failure
        // is logged and ignored.
        if (!TextUtils.isEmpty(refString)
                && !refString.equalsIgnoreCase("null")) {
            try {
                data.setRef(JsonUtils.fromJson(refString, JsonObject.class));
            } catch (Exception e) {
                Logger.i("Dig-DbHelper", "getDiffDataObject e:" + e + "; refString:" + refString);
            }
        }
        data.setActionType(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.ACTION_TYPE));
        data.setAppVersion(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.APP_VERSION));
        data.setCityId(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.CITY_ID));
        data.setClassName(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.CLASS_NAME));
        data.setDeviceModel(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.DEVICE_MODE));
        data.setEventId(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.EVENT_ID));
        data.setLatitude(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.LATITUDE));
        data.setLongitude(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.LONGITUDE));
        data.setNet(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.NET));
        data.setWifi(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.WIFI));

        data.setPageTitle(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.PAGE_TITLE));
        data.setDistinctId(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.DISTINCT_ID));
        data.setIsFirstDay(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.IS_FIRST_DAY));
        data.setIsFirstTime(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.IS_FIRST_TIME));
        data.setResumeFromBackground(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.RESUME_FROM_BACKGROUND));
        data.setEventDuration(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.EVENT_DURATION));

        data.setNetProvider(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.NET_PROVIDER));
        data.setOsVersion(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.OS_VERSION));
        data.setProductId(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.PRODUCT_ID));
        data.event = getValuesStringByKeyFromCursor(cursor, DiffDataColumns.EVENT);
        data.setRefer(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.REFER));
        data.setRefererClassName(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.REFER_CLASS_NAME));
        data.setSdkVersion(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.SDK_VERSION));
        data.setSsid(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.SSID));
        data.setTime(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.TIME));
        data.setUcid(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.UCID));
        data.setUiCode(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.UI_CODE));
        data.setBuildType(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.BUILD_TYPE));
        data.setStt(getValuesStringByKeyFromCursor(cursor, DiffDataColumns.STT));

        return data;
    }

    /**
     * Builds the insert values for one diff row. rowid is not included, so SQLite assigns it on
     * insert, and a null returned by any getter is stored as NULL.
     */
    public static ContentValues diffDataToValues(DigPostItemExtended point) {
        ContentValues diffValues = new ContentValues();
        // An absent or empty action is written as "", which cursorToDiffData reads back as no
        // action. Any other action is serialised with DigPostSerializer.sGson.
        diffValues.put(DiffDataColumns.ACTION, point.getAction() == null
                || point.getAction().entrySet().isEmpty() ? "" : DigPostSerializer.sGson.toJson(point.getAction()));
        // ref goes through JsonUtils.toJson with no empty check, unlike action.
        diffValues.put(DiffDataColumns.REF, JsonUtils.toJson(point.getRef()));
        diffValues.put(DiffDataColumns.APP_VERSION, point.getAppVersion());
        diffValues.put(DiffDataColumns.CITY_ID, point.getCityId());
        diffValues.put(DiffDataColumns.EVENT_ID, point.getEventId());
        diffValues.put(DiffDataColumns.NET, point.getNet());
        diffValues.put(DiffDataColumns.WIFI, point.getWifi());
        diffValues.put(DiffDataColumns.PAGE_TITLE, point.getPageTitle());
        diffValues.put(DiffDataColumns.DISTINCT_ID, point.getDistinctId());
        diffValues.put(DiffDataColumns.IS_FIRST_DAY, point.getIsFirstDay());
        diffValues.put(DiffDataColumns.IS_FIRST_TIME, point.getIsFirstTime());
        diffValues.put(DiffDataColumns.RESUME_FROM_BACKGROUND, point.getResumeFromBackground());
        diffValues.put(DiffDataColumns.EVENT_DURATION, point.getEventDuration());
        diffValues.put(DiffDataColumns.NET_PROVIDER, point.getNetProvider());
        diffValues.put(DiffDataColumns.PRODUCT_ID, point.getProductId());
        diffValues.put(DiffDataColumns.EVENT, point.event);

        diffValues.put(DiffDataColumns.REFER, point.getRefer());
        diffValues.put(DiffDataColumns.TIME, point.getTime());
        diffValues.put(DiffDataColumns.UI_CODE, point.getUiCode());
        diffValues.put(DiffDataColumns.UCID, point.getUcid());
        diffValues.put(DiffDataColumns.PARAMS_ID, point.getParamsId());
        // The upload policy is stored in uploadpolicy, the only INTEGER column.
        diffValues.put(DiffDataColumns.UPLOAD_POLICY, point.getUploadPolicy());
        diffValues.put(DiffDataColumns.CLASS_NAME, point.getClassName());

        diffValues.put(DiffDataColumns.LATITUDE, point.getLatitude());
        diffValues.put(DiffDataColumns.LONGITUDE, point.getLongitude());
        diffValues.put(DiffDataColumns.REFER_CLASS_NAME, point.getRefererClassName());
        diffValues.put(DiffDataColumns.SDK_VERSION, point.getSdkVersion());
        diffValues.put(DiffDataColumns.ACTION_TYPE, point.getActionType());
        diffValues.put(DiffDataColumns.OS_VERSION, point.getOsVersion());
        diffValues.put(DiffDataColumns.DEVICE_MODE, point.getDeviceModel());
        diffValues.put(DiffDataColumns.SSID, point.getSsid());
        diffValues.put(DiffDataColumns.BUILD_TYPE, point.getBuildType());
        diffValues.put(DiffDataColumns.STT, point.getStt());
        return diffValues;
    }

    public static ContentValues sameDataToValues(DigParamsWrapper digParams) {
        // Writes every samedata column except rowid, which SQLite assigns on insert. The columns
        // mirror those read by cursorToSameData, so a reinsert in onUpgrade keeps every field but
        // the id.
        ContentValues sameValues = new ContentValues();
        sameValues.put(SameDataColumns.CHANNEL, digParams.getChannel());
        sameValues.put(SameDataColumns.PKG_NAME, digParams.getPackageName());
        sameValues.put(SameDataColumns.SSID, digParams.getSsid());
        sameValues.put(SameDataColumns.TOKEN, digParams.getToken());
        sameValues.put(SameDataColumns.UDID, digParams.getUdid());
        sameValues.put(SameDataColumns.UUID, digParams.getUuid());
        sameValues.put(SameDataColumns.USER_AGENT, digParams.getUserAgent());

        sameValues.put(SameDataColumns.DEVICE_UID, digParams.deviceUid);
        sameValues.put(SameDataColumns.LJ_IMEI, digParams.ljImei);
        sameValues.put(SameDataColumns.LJ_ANDROID_ID, digParams.ljAndroidId);
        sameValues.put(SameDataColumns.LJ_DEVICE_ID_ANDROID, digParams.ljDeviceIdAndroid);
        sameValues.put(SameDataColumns.MAC_ID, digParams.mac_id);
        sameValues.put(SameDataColumns.DUID, digParams.duid);
        sameValues.put(SameDataColumns.OAID, digParams.oaid);
        sameValues.put(SameDataColumns.LIB, digParams.lib);
        sameValues.put(SameDataColumns.MANUFACTURER, digParams.manufacturer);
        sameValues.put(SameDataColumns.MODEL, digParams.model);
        sameValues.put(SameDataColumns.OS, digParams.os);
        sameValues.put(SameDataColumns.OS_VERSION, digParams.osVersion);
        sameValues.put(SameDataColumns.SCREEN_HEIGHT, digParams.screenHeight);
        sameValues.put(SameDataColumns.SCREEN_WIDTH, digParams.screenWidth);
        return sameValues;
    }

    private static String getValuesStringByKeyFromCursor(Cursor cursor, String key) {
        // Yields null for a null cursor, for a column the cursor lacks (index -1) or for an empty
        // string. For example, a stored "" in ssid reads back as null, not as "".
        String val = null;
        if (null != cursor) {
            int index = cursor.getColumnIndex(key);
            if (-1 < index && !TextUtils.isEmpty(cursor.getString(index))) {
                val = cursor.getString(index);
            }
        }
        return val;
    }

    private static int getValuesIntByKeyFromCursor(Cursor cursor, String key) {
        // -1 stands for a null cursor or a column the cursor lacks. A present column returns
        // whatever Cursor.getInt gives for its value.
        int val = -1;
        if (null != cursor) {
            int index = cursor.getColumnIndex(key);
            if (-1 < index) {
                val = cursor.getInt(index);
            }
        }
        return val;
    }

    interface DbTables {
        String SAME_DATA_TABLE = "samedata";
        String DIFF_DATA_TABLE = "diffdata";
    }

    /**
     * uploadpolicy is the only column declared with TYPE_INTEGER; every other column in both
     * tables is TEXT.
     */
    public interface ColumnTypes {
        String TYPE_TEXT = "TEXT";
        String TYPE_INTEGER = "INTEGER";
    }

    /**
     * CREATE_TABLE_PREFIX and DROP_TABLE_PREFIX already end in a space, so the SPACE added after
     * them yields two spaces, which SQLite's parser ignores.
     */
    private interface SqlConstants {
        String SPACE = " ";
        String COMMA = ",";
        String CREATE_TABLE_PREFIX = "CREATE TABLE IF NOT EXISTS ";
        String DROP_TABLE_PREFIX = "DROP TABLE IF EXISTS ";
    }

    /**
     * Adding a samedata column needs a constant here, an entry in CREATE_SAME_DATA_TABLE and a
     * line in each of cursorToSameData and sameDataToValues. On an existing database the column
     * appears only after SCHEMA_VERSION is raised, because onUpgrade then rebuilds samedata from
     * this SQL.
     */
    interface SameDataColumns {
        String CHANNEL = "channel";
        String PKG_NAME = "pkgname";
        String SSID = "ssid";
        String TOKEN = "token";
        String UDID = "udid";
        String USER_AGENT = "useragent";
        String UUID = "uuid";
        /**
         * Names the implicit SQLite row id, which CREATE_SAME_DATA_TABLE does not declare.
         */
        String ROW_ID = "rowid";

        String DEVICE_UID = "device_uid";
        String LJ_IMEI = "lj_imei";
        String LJ_ANDROID_ID = "lj_android_id";
        String LJ_DEVICE_ID_ANDROID = "lj_device_id_android";
        String MAC_ID = "mac_id";
        String DUID = "duid";
        String OAID = "oaid";
        String LIB = "lib";
        String MANUFACTURER = "manufacturer";
        String MODEL = "model";
        String OS = "os";
        String OS_VERSION = "os_version";
        String SCREEN_HEIGHT = "screen_height";
        String SCREEN_WIDTH = "screen_width";

        // SQL
         String CREATE_SAME_DATA_TABLE = SqlConstants.CREATE_TABLE_PREFIX + SqlConstants.SPACE + DbTables.SAME_DATA_TABLE + SqlConstants.SPACE
                + "(" + SqlConstants.SPACE
                + SameDataColumns.CHANNEL + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.UDID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.UUID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.SSID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.TOKEN + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.PKG_NAME + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.USER_AGENT + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.DEVICE_UID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.LJ_IMEI + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.LJ_ANDROID_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.LJ_DEVICE_ID_ANDROID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.MAC_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.DUID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.LIB + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.MANUFACTURER + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.MODEL + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.OS + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.OS_VERSION + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.SCREEN_HEIGHT + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.SCREEN_WIDTH + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + SameDataColumns.OAID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT
                + ")";
        /**
         * onUpgrade runs this on its own to rebuild samedata while leaving diffdata as is.
         * resetTables runs it together with the diffdata drop.
         */
        String DROP_SAME_DATA_TABLE = SqlConstants.DROP_TABLE_PREFIX + SqlConstants.SPACE + DbTables.SAME_DATA_TABLE;
    }

    /**
     * A new diffdata column needs the same three places. Raising SCHEMA_VERSION alone does not add
     * it to an existing database at LEGACY_VERSION or above, because only the samedata branch of
     * onUpgrade runs there.
     */
    interface DiffDataColumns {
        /**
         * As in SameDataColumns, this is the implicit SQLite row id and is not declared in
         * CREATE_DIFF_DATA_TABLE.
         */
        String ROW_ID = "rowid";

        String ACTION = "action";
        String REF = "ref";
        String APP_VERSION = "appversion";
        String CITY_ID = "cityid";
        String EVENT_ID = "eventid";
        String NET = "net";
        String WIFI = "wifi";
        String PAGE_TITLE = "page_title";
        String DISTINCT_ID = "distinct_id";
        String IS_FIRST_DAY = "is_first_day";
        String IS_FIRST_TIME = "is_first_time";
        String RESUME_FROM_BACKGROUND = "resume_from_background";
        String EVENT_DURATION = "event_duration";
        String NET_PROVIDER = "netprovider";
        String PRODUCT_ID = "productid";
        String EVENT = "event";
        String REFER = "refer";
        String TIME = "time";
        String UI_CODE = "uicode";
        String UCID = "ucid";
        String PARAMS_ID = "paramsid";
        String UPLOAD_POLICY = "uploadpolicy";
        String CLASS_NAME = "classname";

        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String REFER_CLASS_NAME = "referclassname";
        String SDK_VERSION = "sdkverison";
        String ACTION_TYPE = "actiontype";
        String OS_VERSION = "osversion";
        String DEVICE_MODE = "devicemode";
        String SSID = "ssid";
        String BUILD_TYPE = "build_type";
        String STT = "stt";

        String CREATE_DIFF_DATA_TABLE = SqlConstants.CREATE_TABLE_PREFIX + SqlConstants.SPACE + DbTables.DIFF_DATA_TABLE + SqlConstants.SPACE
                + "(" + SqlConstants.SPACE
                + DiffDataColumns.STT + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.BUILD_TYPE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.ACTION_TYPE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.DEVICE_MODE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.OS_VERSION + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.EVENT_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.UI_CODE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.APP_VERSION + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.REFER + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.REF + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.CITY_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.TIME + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.ACTION + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.PRODUCT_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.EVENT + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.NET + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.WIFI + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.UCID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.PARAMS_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.NET_PROVIDER + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.SSID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.UPLOAD_POLICY + SqlConstants.SPACE + ColumnTypes.TYPE_INTEGER + SqlConstants.COMMA
                + DiffDataColumns.CLASS_NAME + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.LATITUDE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.LONGITUDE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.REFER_CLASS_NAME + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.SDK_VERSION + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.PAGE_TITLE + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.DISTINCT_ID + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.IS_FIRST_DAY + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.IS_FIRST_TIME + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.RESUME_FROM_BACKGROUND + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT + SqlConstants.COMMA
                + DiffDataColumns.EVENT_DURATION + SqlConstants.SPACE + ColumnTypes.TYPE_TEXT
                + ")";



        /**
         * Used only by resetTables; diffdata has no rebuild path of its own.
         */
        String DROP_DIFF_DATA_TABLE = SqlConstants.DROP_TABLE_PREFIX + SqlConstants.SPACE + DbTables.DIFF_DATA_TABLE;
    }
}

/*
 * Holds one stored row of collected data: its type, JSON payload, session id, creation time,
 * upload status, S3 tag and path, plus the table id. Rows are built by one of two newInstance
 * factories, either fresh or as a copy of another bean. They can also cross a Parcel, where
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ke.httpserver.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ke.httpserver.LJQServerType;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.database.LJQUploadType;

/**
 * 用于处理sqlite数据库的列映射
 */
public class LJQDBBean implements Parcelable {

    /**
     * 还未开始上传
     */
    public static final int NO_UPLOAD = 0;
    /**
     * 上传失败
     */
    public static final int UPLOAD_FAILED = -1;
    /**
     * 上传成功
     */
    public static final int UPLOAD_FINISHED = 1;

    /** S3未开启-默认值 */
    public static final String S3_FILE_PATH_EMPTY = "0";
    /**
     * 标签已命中
     */
    public static final String TAG_HIT = "1";

    /**
     * 表主键-sqlite内部使用
     */
    public long id;
    /**
     * 该数据的类型
     */
    @NonNull
    @LJQInfoType
    public String type;
    /**
     * 用于分流的 url
     */
    @LJQServerType
    public transient String url;
    /**
     * 该数据的创建时间
     */
    public long timestamp;
    /**
     * 是否对请求进行了 S3 打标
     * 1-进行过打标
     * null-未对请求进行打标
     */
    public String recordTag;
    /**
     * 是否上传
     * {@link #UPLOAD_FINISHED} 已上传完成
     * {@link #NO_UPLOAD} 还未开始上传
     * {@link #UPLOAD_FAILED} 上传失败
     */
    @LJQUploadType
    public int isUpload;
    /**
     * sessionId
     */
    public String sid;
    /**
     * 数据内容
     */
    public String listJson;
    /**
     * 埋点文件上传 S3 成功后，记录文件路径
     */
    public String s3filepath = S3_FILE_PATH_EMPTY;
    public static final Creator<LJQDBBean> CREATOR = new Creator<LJQDBBean>() {
        @Override
        public LJQDBBean createFromParcel(Parcel in) {
            return new LJQDBBean(in);
        }

        @Override
        public LJQDBBean[] newArray(int size) {
            return new LJQDBBean[size];
        }
    };

    public LJQDBBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, type, timestamp, recordTag, isUpload,
     * sid, listJson. url and s3filepath are not in the Parcel, so a rebuilt bean has url null and
     * s3filepath at its initial S3_FILE_PATH_EMPTY.
     */
    protected LJQDBBean(Parcel in) {
        id = in.readLong();
        type = in.readString();
        timestamp = in.readLong();
        recordTag = in.readString();
        isUpload = in.readInt();
        sid = in.readString();
        listJson = in.readString();
    }

    /**
     * 用于创建一个符合数据库条件的 LJQDBBean 实例
     *
     * @param type     数据类型
     * @param listJson 存储的 json 数据
     * @return 一个符合数据库条件的 LJQDBBean 实例
     */
    public static LJQDBBean newInstance(@LJQInfoType String type, String listJson) {
        // The new bean keeps id 0, recordTag null and s3filepath S3_FILE_PATH_EMPTY; only the
        // time, type, payload, upload state and sid are set here.
        LJQDBBean bean = new LJQDBBean();
        bean.timestamp = System.currentTimeMillis();
        bean.type = type;
        bean.listJson = listJson;
        bean.isUpload = LJQDBBean.NO_UPLOAD;
        // If the session id lookup throws, the error is only logged and the bean is still returned
        // with sid null.
        try {
            //用于 bean 的 sid 是以该对象入库时刻为准的
            bean.sid = LJQCommonDataHelper.getInstance().getSid();
        } catch (Throwable t) {
            LJQTools.w("LJQDBBean newInstance e:" + t.toString());
        }
        return bean;
    }

    /**
     * 创建一个新的实例对象，并且用旧实例的各个字段信息初始化新实例
     *
     * @param srcBean 用来处理的 bean 数据
     * @return 返回从 srcBean 中拷贝数据的新实例对象
     */
    public static LJQDBBean newInstance(LJQDBBean srcBean) {
        // Copies only timestamp, type, listJson, isUpload and sid, so id, url, recordTag and
        // s3filepath keep their defaults (0, null, null, S3_FILE_PATH_EMPTY). A null source gives
        // a bean stamped with the current time and NO_UPLOAD, with type, payload and sid null;
        // unlike the other factory, no session id lookup is made.
        LJQDBBean copyBean = new LJQDBBean();
        if (null == srcBean) {
            copyBean.timestamp = System.currentTimeMillis();
            copyBean.isUpload = LJQDBBean.NO_UPLOAD;
        } else {
            copyBean.timestamp = srcBean.timestamp;
            copyBean.type = srcBean.type;
            copyBean.listJson = srcBean.listJson;
            copyBean.isUpload = srcBean.isUpload;
            copyBean.sid = srcBean.sid;
        }
        return copyBean;
    }

    @Override
    public String toString() {
        return "LJQDBBean{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", timestamp=" + timestamp +
                ", recordTag='" + recordTag + '\'' +
                ", isUpload=" + isUpload +
                ", sid='" + sid + '\'' +
                ", listJson='" + listJson + '\'' +
                ", s3filepath='" + s3filepath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeLong(timestamp);
        dest.writeString(recordTag);
        dest.writeInt(isUpload);
        dest.writeString(sid);
        dest.writeString(listJson);
    }
}

/*
 * Result of the pre-upload request. uploadPath and header drive the second upload request, and
 * filePath is what LJS3Api returns once that request succeeds. toString uses headers() to flatten
 * the header map. The Parcelable code writes the map as a count followed by key and value pairs.
 */
package com.ke.httpserver.s3file;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件上传Api 预上传接口返回结果
 * header(Object): 填充到下一个请求的header中去
 * filePath(String): 上传成功后返回的文件地址
 * uploadPath(String): 下一个上传的请求地址
 */
public class LJS3PreUploadResultBean implements Parcelable {

    public String filePath;
    public String path;
    /**
     * LJS3Api uses this as the absolute URL of the second request. When it is empty, the whole
     * upload returns null.
     */
    public String uploadPath;
    /**
     * Entries with empty values are dropped before sending, so only non-empty headers reach the
     * upload request.
     */
    public Map<String, String> header;

    @Override
    public String toString() {
        return "LJS3PreUploadResultBean{" +
                "filePath='" + filePath + '\'' +
                ", path='" + path + '\'' +
                ", uploadPath='" + uploadPath + '\'' +
                ", header=" + headers(header) +
                '}';
    }

    /**
     * Flattens a header map into "key:value;" pairs in the map's iteration order. For example,
     * {"A":"1"} gives "A:1;". Both a null map and an empty map give "".
     */
    public String headers(Map<String, String> header_s){
        if(header_s == null){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> iterator = header_s.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey());
            sb.append(":");
            sb.append(entry.getValue());
            sb.append(";");
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.path);
        dest.writeString(this.uploadPath);
        // A null header map is written as a count of zero. When read back, it becomes an empty
        // HashMap rather than null.
        if (this.header == null) {
            dest.writeInt(0);
            return;
        }
        // The count is written first so the reader knows how many key and value string pairs
        // follow.
        dest.writeInt(this.header.size());
        for (Map.Entry<String, String> entry : this.header.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public LJS3PreUploadResultBean() {
    }

    /**
     * Reads the three strings in the order they were written, then the count and that many key and
     * value pairs. header is never null after this constructor runs.
     */
    protected LJS3PreUploadResultBean(Parcel in) {
        this.filePath = in.readString();
        this.path = in.readString();
        this.uploadPath = in.readString();
        int headerSize = in.readInt();
        this.header = new HashMap<String, String>(headerSize);
        for (int i = 0; i < headerSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.header.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LJS3PreUploadResultBean> CREATOR = new Parcelable.Creator<LJS3PreUploadResultBean>() {
        @Override
        public LJS3PreUploadResultBean createFromParcel(Parcel source) {
            return new LJS3PreUploadResultBean(source);
        }

        @Override
        public LJS3PreUploadResultBean[] newArray(int size) {
            return new LJS3PreUploadResultBean[size];
        }
    };
}

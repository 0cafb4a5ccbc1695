/*
 * Reply of the pre-upload request. Its data field holds the upload URL, the headers for the second
 * step and the final file path. LJS3Api reads only data from it, and fails the upload when data is
 * null. Parcelable support writes the four fields in a fixed order that the Parcel constructor
 * reads back.
 */
package com.ke.httpserver.s3file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件上传Api 预上传接口返回数据
 * header(Object): 填充到下一个请求的header中去
 * filePath(String): 上传成功后返回的文件地址
 * uploadPath(String): 下一个上传的请求地址
 */
public class LJS3PreUploadRespBean  implements Parcelable {

    public int code;
    public String msg;
    public LJS3PreUploadResultBean data;
    public String trackId;

    @Override
    public String toString() {
        return "LJS3PreUploadRespBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + (data == null ? "" : data.toString()) +
                ", trackId='" + trackId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (code, msg, data, trackId) must match the reads below. Adding a field
        // means adding it at the same position in both places.
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.trackId);
    }

    public LJS3PreUploadRespBean() {
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    protected LJS3PreUploadRespBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.data = in.readParcelable(LJS3PreUploadResultBean.class.getClassLoader());
        this.trackId = in.readString();
    }

    public static final Parcelable.Creator<LJS3PreUploadRespBean> CREATOR = new Parcelable.Creator<LJS3PreUploadRespBean>() {
        @Override
        public LJS3PreUploadRespBean createFromParcel(Parcel source) {
            return new LJS3PreUploadRespBean(source);
        }

        @Override
        public LJS3PreUploadRespBean[] newArray(int size) {
            return new LJS3PreUploadRespBean[size];
        }
    };
}

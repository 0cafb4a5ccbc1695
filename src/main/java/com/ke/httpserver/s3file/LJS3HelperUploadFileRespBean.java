/*
 * Reply shape of the single-request multipart upload, which is used by the Version1 methods in
 * LJS3Api. Those methods treat the upload as successful only when code equals CODE_SUCCESS and
 * data is non-null. The class is also Parcelable so it can be passed between Android components.
 */
package com.ke.httpserver.s3file;

import android.os.Parcel;
import android.os.Parcelable;

/**====================================================================================
 * 上传文件接口返回数据格式
 *====================================================================================
 */

public class LJS3HelperUploadFileRespBean implements Parcelable {

    /**
     * The value of code that marks a successful upload. Any other value makes the Version1 methods
     * return null.
     */
    public final static int CODE_SUCCESS = 100000;

    public int code;
    public LJS3HelperUploadFileResultBean data;

    @Override
    public String toString() {
        return "LJS3HelperUploadFileRespBean{" +
                "code=" + code +
                ", data=" + (data == null ? "" : data.toString()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, code and then data, must match the read order in the Parcel
        // constructor. Otherwise the fields are restored from the wrong slots.
        dest.writeInt(this.code);
        dest.writeParcelable(this.data, flags);
    }

    public LJS3HelperUploadFileRespBean() {
    }

    /**
     * Rebuilds the object in the same order writeToParcel used. data is read with the result
     * bean's class loader so its CREATOR can be found.
     */
    protected LJS3HelperUploadFileRespBean(Parcel in) {
        this.code = in.readInt();
        this.data = in.readParcelable(LJS3HelperUploadFileResultBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<LJS3HelperUploadFileRespBean> CREATOR = new Parcelable.Creator<LJS3HelperUploadFileRespBean>() {
        @Override
        public LJS3HelperUploadFileRespBean createFromParcel(Parcel source) {
            return new LJS3HelperUploadFileRespBean(source);
        }

        @Override
        public LJS3HelperUploadFileRespBean[] newArray(int size) {
            return new LJS3HelperUploadFileRespBean[size];
        }
    };
}

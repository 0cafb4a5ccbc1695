/*
 * Carries one url string across an Android Parcel: writeToParcel writes it, and CREATOR rebuilds
 * the object through the Parcel constructor.
 */
package com.ke.httpserver.s3file;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * data of the multipart file upload answer: the stored file's url.
 */
public class LJS3HelperUploadFileResultBean implements Parcelable {
    public String url;

    public LJS3HelperUploadFileResultBean() {
    }

    /**
     * Must read the fields in the order writeToParcel writes them. With only url that is a single
     * string, but any field added later has to be read here at the same position.
     */
    protected LJS3HelperUploadFileResultBean(Parcel in) {
        this.url = in.readString();
    }

    @Override
    public String toString() {
        return "LJS3HelperUploadFileResultBean{url='" + url + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public static final Creator<LJS3HelperUploadFileResultBean> CREATOR = new Creator<LJS3HelperUploadFileResultBean>() {
        @Override
        public LJS3HelperUploadFileResultBean createFromParcel(Parcel source) {
            return new LJS3HelperUploadFileResultBean(source);
        }

        @Override
        public LJS3HelperUploadFileResultBean[] newArray(int size) {
            return new LJS3HelperUploadFileResultBean[size];
        }
    };
}

/*
 * Parcelable holder for the error number and error message that a server reply carries. Both
 * fields are written as an int followed by a string.
 */
package com.cydetec.common.vr.net.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponse implements Parcelable {
    public int errno;
    public String errorMsg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.errno);
        parcel.writeString(this.errorMsg);
    }

    public ApiResponse() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the values.
     */
    protected ApiResponse(Parcel parcel) {
        this.errno = parcel.readInt();
        this.errorMsg = parcel.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ApiResponse> CREATOR = new Creator() {
        @Override
        public ApiResponse createFromParcel(Parcel source) {
            return new ApiResponse(source);
        }

        @Override
        public ApiResponse[] newArray(int size) {
            return new ApiResponse[size];
        }
    };
}

/*
 * Notice with an action code, a convId, a VR url, a description and an action time, which can be
 * written to and read back from a Parcel.
 */
package com.cydetec.common.vr.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VRNotice implements Parcelable {

    public int action;
    public long convId;
    public String vrUrl;
    public String desc;
    public long actionTime;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
        dest.writeLong(this.convId);
        dest.writeString(this.vrUrl);
        dest.writeString(this.desc);
        dest.writeLong(this.actionTime);
    }

    public VRNotice() {
    }

    /**
     * Labels use snake_case keys such as conv_id and action_time rather than the field names,
     * under the class label VRNoticeBean.
     */
    @Override
    public String toString() {
        return "VRNoticeBean{" +
                "action=" + action +
                ", conv_id=" + convId +
                ", vr_url='" + vrUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", action_time=" + actionTime +
                '}';
    }

    /**
     * Reads fields in the order writeToParcel wrote them, int, long, string, string, long;
     * changing only one of the two orders corrupts every field after the change.
     */
    protected VRNotice(Parcel in) {
        this.action = in.readInt();
        this.convId = in.readLong();
        this.vrUrl = in.readString();
        this.desc = in.readString();
        this.actionTime = in.readLong();
    }

    /**
     * 0, because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VRNotice> CREATOR = new Creator<VRNotice>() {
        @Override
        public VRNotice createFromParcel(Parcel source) {
            return new VRNotice(source);
        }

        @Override
        public VRNotice[] newArray(int size) {
            return new VRNotice[size];
        }
    };
}

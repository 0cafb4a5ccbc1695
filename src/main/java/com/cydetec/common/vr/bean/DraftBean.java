/*
 * Holds a conversation draft (conversation id, message type, text, extra data and time) and makes
 * it Parcelable so it can cross Android component boundaries. writeToParcel and the protected
 * Parcel constructor must handle the five fields in the same order, because a Parcel stores raw
 * values with no field names.
 */
package com.cydetec.common.vr.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc: 会话草稿
 */
public class DraftBean implements Parcelable {

    // 会话id
    private long convId;

    // 消息类型
    private int msgType;

    // 草稿内容
    private String content;

    // 额外信息
    private String extra;

    // 草稿时间
    private long time;

    /**
     * Leaves strings null and numbers 0, for callers that fill the draft through the setters.
     */
    public DraftBean() {
    }

    public long getConvId() {
        return convId;
    }

    public void setConvId(long convId) {
        this.convId = convId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Leaves out extra, so two drafts that differ only in extra print the same.
        return "DraftBean{" +
                "convId=" + convId +
                ", msgType=" + msgType +
                ", content='" + content + '\'' +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order convId, msgType, content, extra, time is the wire format; the Parcel
        // constructor must read in exactly this order or later values land in the wrong fields.
        out.writeLong(convId);
        out.writeInt(msgType);
        out.writeString(content);
        out.writeString(extra);
        out.writeLong(time);
    }

    /**
     * The platform uses this to rebuild drafts and arrays from a Parcel; single objects go through
     * the protected constructor.
     */
    public static final Creator<DraftBean> CREATOR = new Creator<DraftBean>() {
        @Override
        public DraftBean createFromParcel(Parcel in) {
            return new DraftBean(in);
        }

        @Override
        public DraftBean[] newArray(int size) {
            return new DraftBean[size];
        }
    };

    /**
     * Reads the fields in write order; a null content or extra comes back as null because
     * writeString and readString carry null through.
     */
    protected DraftBean(Parcel in) {
        convId = in.readLong();
        msgType = in.readInt();
        content = in.readString();
        extra = in.readString();
        time = in.readLong();
    }

}

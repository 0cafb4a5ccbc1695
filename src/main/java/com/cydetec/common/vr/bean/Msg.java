/*
 * Represents one IM message (ids, conversation, timing, content, sender, type, status and display
 * fields) and makes it Parcelable. The 16-argument constructor sets every field except
 * msgUnreadDelta, which stays 0 until it is assigned directly. writeToParcel and the protected
 * Parcel constructor walk all 17 fields in one fixed order, so changing or adding a field means
 * changing both together, or values shift into the wrong fields. toString prints all 17 fields.
 */
package com.cydetec.common.vr.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc: im消息实体类
 */
public class Msg implements Parcelable {

    // 记录id
    private String id;

    // im消息id
    private long msgId;

    // 本地消息id
    private long localMsgId;

    // 会话id
    private long convId;

    // 发送时间
    private long sendTime;

    // 消息内容
    private String msgContent;

    // 消息发送人
    private String msgFrom;

    // 消息类型
    private int msgType;

    // 消息接收时间
    private long receiptTime;

    // 文件地址
    private String filePath;

    // 此消息的已读时间
    private long markReadedTime;

    // 消息传输状态
    private int status;

    // 消息是否隐藏
    private int hidden;

    // 消息业务字段
    private String msgAttr;

    // 消息摘要
    private String msgSummary;

    // 失败提示文案
    private String errorPrompt;

    // 此条消息新增未读条数
    public int msgUnreadDelta;

    /**
     * Leaves strings null and numbers 0, for callers that fill the message through the setters.
     */
    public Msg() {
    }

    /**
     * Arguments follow the field declaration order. Many neighbours share a type (several longs,
     * several Strings), so two swapped arguments still compile without warning.
     */
    public Msg(String id, long msgId, long localMsgId, long convId, long sendTime, String msgContent, String msgFrom,
               int msgType, long receiptTime, String filePath, long markReadedTime, int status, int hidden, String msgAttr,
               String msgSummary, String errorPrompt) {
        this.id = id;
        this.msgId = msgId;
        this.localMsgId = localMsgId;
        this.convId = convId;
        this.sendTime = sendTime;
        this.msgContent = msgContent;
        this.msgFrom = msgFrom;
        this.msgType = msgType;
        this.receiptTime = receiptTime;
        this.filePath = filePath;
        this.markReadedTime = markReadedTime;
        this.status = status;
        this.hidden = hidden;
        this.msgAttr = msgAttr;
        this.msgSummary = msgSummary;
        this.errorPrompt = errorPrompt;
    }

    //getter和setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getLocalMsgId() {
        return localMsgId;
    }

    public void setLocalMsgId(long localMsgId) {
        this.localMsgId = localMsgId;
    }

    public long getConvId() {
        return convId;
    }

    public void setConvId(long convId) {
        this.convId = convId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    /**
     * HouseCardBinder reads this value and binds card buttons only when it equals 1.
     */
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getMarkReadedTime() {
        return markReadedTime;
    }

    public void setMarkReadedTime(long markReadedTime) {
        this.markReadedTime = markReadedTime;
    }

    /**
     * status is a raw int; nothing in this class checks it against any status constants.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * hidden is an int, not a boolean, and this class gives its values no meaning.
     */
    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getMsgAttr() {
        return msgAttr;
    }

    public void setMsgAttr(String msgAttr) {
        this.msgAttr = msgAttr;
    }

    public String getErrorPrompt() {
        return errorPrompt;
    }

    public void setErrorPrompt(String errorPrompt) {
        this.errorPrompt = errorPrompt;
    }

    public String getMsgSummary() {
        return msgSummary;
    }

    public void setMsgSummary(String msgSummary) {
        this.msgSummary = msgSummary;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order (id, msgId, localMsgId, convId, sendTime, msgContent, msgFrom, msgType,
        // receiptTime, filePath, markReadedTime, status, hidden, msgAttr, msgSummary, errorPrompt,
        // msgUnreadDelta) is the format the Parcel constructor reads back.
        out.writeString(id);
        out.writeLong(msgId);
        out.writeLong(localMsgId);
        out.writeLong(convId);
        out.writeLong(sendTime);
        out.writeString(msgContent);
        out.writeString(msgFrom);
        out.writeInt(msgType);
        out.writeLong(receiptTime);
        out.writeString(filePath);
        out.writeLong(markReadedTime);
        out.writeInt(status);
        out.writeInt(hidden);
        out.writeString(msgAttr);
        out.writeString(msgSummary);
        out.writeString(errorPrompt);
        // msgUnreadDelta is written last even though the full constructor does not take it, so its
        // value survives parceling.
        out.writeInt(msgUnreadDelta);
    }

    /**
     * Lets the platform rebuild Msg objects and arrays from a Parcel.
     */
    public static final Creator<Msg> CREATOR = new Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel in) {
            return new Msg(in);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };

    /**
     * Reads in exactly the write order. A Parcel holds only raw values, so reading a long where an
     * int was written would misplace every later field.
     */
    protected Msg(Parcel in) {
        id = in.readString();
        msgId = in.readLong();
        localMsgId = in.readLong();
        convId = in.readLong();
        sendTime = in.readLong();
        msgContent = in.readString();
        msgFrom = in.readString();
        msgType = in.readInt();
        receiptTime = in.readLong();
        filePath = in.readString();
        markReadedTime = in.readLong();
        status = in.readInt();
        hidden = in.readInt();
        msgAttr = in.readString();
        msgSummary = in.readString();
        errorPrompt = in.readString();
        msgUnreadDelta = in.readInt();
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null'.
        return "Msg{" +
                "id='" + id + '\'' +
                ", msgId=" + msgId +
                ", localMsgId=" + localMsgId +
                ", convId=" + convId +
                ", sendTime=" + sendTime +
                ", msgContent='" + msgContent + '\'' +
                ", msgFrom='" + msgFrom + '\'' +
                ", msgType=" + msgType +
                ", receiptTime=" + receiptTime +
                ", filePath='" + filePath + '\'' +
                ", markReadedTime=" + markReadedTime +
                ", status=" + status +
                ", hidden=" + hidden +
                ", msgAttr='" + msgAttr + '\'' +
                ", msgSummary='" + msgSummary + '\'' +
                ", errorPrompt='" + errorPrompt + '\'' +
                ", msgUnreadDelta=" + msgUnreadDelta +
                '}';
    }
}

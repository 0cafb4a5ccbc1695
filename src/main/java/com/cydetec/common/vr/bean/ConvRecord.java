/*
 * Flat conversation record with plain accessors. The all-argument constructor fills every field,
 * and the no-argument one leaves numbers at zero and strings null. ConvBean reads most of these
 * values through the getters and parses latestMsgJson into a message.
 */
package com.cydetec.common.vr.bean;

public class ConvRecord {
    private long convId;
    private int convType;
    private String name;
    private String additionalInfo;
    private String avatarUrl;
    private long createTime;
    /**
     * updateTime and readTime have accessors here but are not copied by ConvBean's record
     * constructor.
     */
    private long updateTime;
    private long readTime;
    private long lastTime;
    /**
     * flag and draftType are plain ints that this class never interprets; ConvBean's record
     * constructor does not copy them either.
     */
    private int flag;
    private String lastMsgId;
    private String lastSender;
    private int draftType;
    private int sendStatus;
    /**
     * unReadCount has no lower-bound check; a negative value passed to the setter is stored
     * unchanged.
     */
    private int unReadCount;
    /**
     * Holds the latest message as a JSON string; this class neither parses nor checks it, and
     * ConvBean turns it into a Msg.
     */
    private String latestMsgJson;
    private int mark;
    /**
     * mark and sortOrder are copied straight into ConvBean; no ordering is applied in this class.
     */
    private int sortOrder;

    /**
     * Arguments are assigned by position, and several neighbours share a type: createTime,
     * updateTime, readTime and lastTime are four longs in a row, so swapping two of them still
     * compiles and silently stores each value in the other's field.
     */
    public ConvRecord(long convId, int convType, String name, String additionalInfo,
                      String avatarUrl, long createTime, long updateTime, long readTime,
                      long lastTime, int flag, String lastMsgId, String lastSender,
                      int draftType, int sendStatus, int unReadCount, String latestMsgJson,
                      int mark, int sortOrder) {
        this.convId = convId;
        this.convType = convType;
        this.name = name;
        this.additionalInfo = additionalInfo;
        this.avatarUrl = avatarUrl;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.readTime = readTime;
        this.lastTime = lastTime;
        this.flag = flag;
        this.lastMsgId = lastMsgId;
        this.lastSender = lastSender;
        this.draftType = draftType;
        this.sendStatus = sendStatus;
        this.unReadCount = unReadCount;
        this.latestMsgJson = latestMsgJson;
        this.mark = mark;
        this.sortOrder = sortOrder;
    }

    /**
     * Leaves every long and int at 0 and every String null, so getConvId() returns 0 until
     * setConvId runs.
     */
    public ConvRecord() {

    }

    public long getConvId() {
        return convId;
    }

    public void setConvId(long convId) {
        this.convId = convId;
    }

    public int getConvType() {
        return convType;
    }

    public void setConvType(int convType) {
        this.convType = convType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getLastSender() {
        return lastSender;
    }

    public void setLastSender(String lastSender) {
        this.lastSender = lastSender;
    }

    public int getDraftType() {
        return draftType;
    }

    public void setDraftType(int draftType) {
        this.draftType = draftType;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getLatestMsgJson() {
        return latestMsgJson;
    }

    public void setLatestMsgJson(String latestMsgJson) {
        this.latestMsgJson = latestMsgJson;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}

/*
 * Adds local bookkeeping to an item: a row id, a params id and an int uploadPolicy tag. All three
 * are transient, so Gson leaves them out and the serialized form matches a plain DigPostItemData.
 * fromItem builds one from a plain item, and toItem hands it back as the base type.
 */
package com.cydetec.common.dig;

/**
 * 打点私有数据的包装器，由于继承了 {DigPostItemData},可以直接转化 也可以设置extras内容在数据转化的时候忽略
 */
class DigPostItemExtended extends DigPostItemData {
    /**
     * transient also keeps these fields out of Java serialization, not only out of Gson output.
     */
    private transient String rowId;
    private transient String paramsId;
    private transient int uploadPolicy;

    String getParamsId() {
        return paramsId;
    }

    void setParamsId(String paramsId) {
        this.paramsId = paramsId;
    }

    static DigPostItemExtended fromItem(DigPostItemData item) {
        // A new copy starts with uploadPolicy 0 and a null rowId and paramsId.
        DigPostItemExtended aNew = new DigPostItemExtended();
        // Copies every setter-backed field and event. The public uicode field is not copied, so it
        // stays null until serializeBatch sets it. action and ref are shared with the source, not
        // cloned.
        aNew.setSsid(item.getSsid());
        aNew.setAction(item.getAction());
        aNew.setRef(item.getRef());
        aNew.setAppVersion(item.getAppVersion());
        aNew.setActionType(item.getActionType());
        aNew.setDeviceModel(item.getDeviceModel());
        aNew.setOsVersion(item.getOsVersion());
        aNew.setCityId(item.getCityId());
        aNew.setEventId(item.getEventId());
        aNew.setNet(item.getNet());
        aNew.setNetProvider(item.getNetProvider());
        aNew.setProductId(item.getProductId());
        aNew.event = item.event;
        aNew.setWifi(item.getWifi());
        aNew.setPageTitle(item.getPageTitle());
        aNew.setDistinctId(item.getDistinctId());
        aNew.setIsFirstDay(item.getIsFirstDay());
        aNew.setIsFirstTime(item.getIsFirstTime());
        aNew.setResumeFromBackground(item.getResumeFromBackground());
        aNew.setEventDuration(item.getEventDuration());
        aNew.setRefer(item.getRefer());
        aNew.setTime(item.getTime());
        aNew.setUcid(item.getUcid());
        aNew.setClassName(item.getClassName());

        aNew.setLatitude(item.getLatitude());
        aNew.setLongitude(item.getLongitude());
        aNew.setRefererClassName(item.getRefererClassName());
        aNew.setSdkVersion(item.getSdkVersion());
        aNew.setUiCode(item.getUiCode());
        aNew.setBuildType(item.getBuildType());
        aNew.setStt(item.getStt());

        return aNew;
    }

    public int getUploadPolicy() {
        return uploadPolicy;
    }

    public void setUploadPolicy(int uploadPolicy) {
        this.uploadPolicy = uploadPolicy;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /**
     * Returns the same object as its base type; the transient fields stay on it but are not
     * serialized.
     */
    static DigPostItemData toItem(DigPostItemExtended digPostItemExtended) {
        return digPostItemExtended;
    }
}

/*
 * Carries one report into DigDbCache's input queue: the shared params, the items stored under
 * them, an upload policy and an optional callback.
 */
package com.cydetec.common.dig;

import java.util.List;

class DataWrapper {
    DigParams publicData;
    List<DigPostItemData> privateData;
    /**
     * The constructor does not set this, so it stays 0 unless assigned; it is copied onto every
     * stored item.
     */
    int uploadPolicy;
    DigCallback callback;

    public DataWrapper(List<DigPostItemData> dataItems, DigParams params, DigCallback callback) {
        this.callback = callback;
        this.privateData = dataItems;
        this.publicData = params;
    }

    @Override
    public String toString() {
        return "DataWrapper{" +
                "mPrivateData=" + privateData +
                ", mPublicData=" + publicData +
                ", mCallBack=" + callback +
                ", mUpLoadPolicy=" + uploadPolicy +
                '}';
    }
}

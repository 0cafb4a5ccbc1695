/*
 * Mutable holder for one route: the target URI, extras, intent-style flags, data, type, action,
 * animations, request code and plugin package. Extras sit in an untyped map filled by the router
 * and by setBundle. getBundle converts them back into a Bundle by checking each value's runtime
 * type.
 */
package com.cydetec.router2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.cydetec.router2.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RouteRequest implements Serializable {
    /**
     * Marks that no request code was set.
     */
    private static final int INVALID_REQUEST_CODE = -1;

    /**
     * Keyed extras; setting a key again replaces its earlier value, as with any HashMap.
     */
    @Nullable
    Map<String, Object> mParamMap;
    int mFlags;
    Uri mData;
    @Nullable
    String mType;
    @Nullable
    String mAction;
    int mEnterAnim;
    int mExitAnim;
    public String mUri;
    /**
     * Public and initialised to the sentinel, so a request built without requestCode carries -1.
     */
    public int mRequestCode = INVALID_REQUEST_CODE;
    public String mPluginPackageName;

    public RouteRequest(String uri) {
        mParamMap = new HashMap<>();
        this.mUri = uri;
    }

    /**
     * Returns null, not an empty Bundle, when there are no extras. The order of the instanceof
     * checks decides the Bundle type. String is tested before CharSequence so a String goes
     * through putString, and String[] is tested before CharSequence[] because a String[] also
     * passes the CharSequence[] check.
     */
    public Bundle getBundle() {
        if (null == mParamMap || mParamMap.size() == 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        Set<Map.Entry<String, Object>> set = mParamMap.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof Byte) {
                bundle.putByte(key, (Byte) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (Character) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof CharSequence) {
                bundle.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof byte[]) {
                bundle.putByteArray(key, (byte[]) value);
            } else if (value instanceof short[]) {
                bundle.putShortArray(key, (short[]) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof char[]) {
                bundle.putCharArray(key, (char[]) value);
            } else if (value instanceof boolean[]) {
                bundle.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof float[]) {
                bundle.putFloatArray(key, (float[]) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof CharSequence[]) {
                bundle.putCharSequenceArray(key, (CharSequence[]) value);
            } else if (value instanceof ArrayList) {
                // An ArrayList's kind is judged by its first element only, so ["a", 1] goes in as
                // a String list. An empty list is left out of the Bundle entirely, and so is a
                // list whose first element matches none of the kinds.
                ArrayList arrayList = (ArrayList) value;
                if (!arrayList.isEmpty()) {
                    Object object = arrayList.get(0);
                    if (object instanceof Integer) {
                        bundle.putIntegerArrayList(key, arrayList);
                    } else if (object instanceof String) {
                        bundle.putStringArrayList(key, arrayList);
                    } else if (object instanceof CharSequence) {
                        bundle.putCharSequenceArrayList(key, arrayList);
                    } else if (object instanceof Parcelable) {
                        bundle.putParcelableArrayList(key, arrayList);
                    } else {
                        LogUtil.w("Unknown object mType.");
                    }
                }
            } else if (value instanceof SparseArray) {
                bundle.putSparseParcelableArray(key, (SparseArray) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else {
                // Values that match no branch are left out of the returned Bundle with only this
                // warning, and they stay in the map.
                LogUtil.w("Unknown object mType.");
            }
        }
        return bundle;
    }

    /**
     * Copies every key of the bundle into the map, overwriting same-named entries and keeping the
     * rest. The bundle must not be null, because its keySet is read without a check.
     */
    public void setBundle(Bundle bundle) {
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            mParamMap.put(key, bundle.get(key));
        }
    }
}

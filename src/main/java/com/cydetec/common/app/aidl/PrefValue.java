package com.cydetec.common.app.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

/**
 * One preference value crossing the binder: String, Integer, Long, Float, Boolean or a String set.
 */
public class PrefValue implements Parcelable {
    private Object value;

    public PrefValue() {
    }

    protected PrefValue(Parcel in) {
        Object read = in.readValue(PrefValue.class.getClassLoader());
        // A set travels as a String array, since a Parcel has no set type of its own.
        if (read instanceof String[]) {
            Set<String> set = new HashSet<>();
            for (String item : (String[]) read) {
                set.add(item);
            }
            read = set;
        }
        value = read;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (value instanceof Set) {
            dest.writeValue(((Set<?>) value).toArray(new String[0]));
        } else {
            dest.writeValue(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrefValue> CREATOR = new Creator<PrefValue>() {
        @Override
        public PrefValue createFromParcel(Parcel source) {
            return new PrefValue(source);
        }

        @Override
        public PrefValue[] newArray(int size) {
            return new PrefValue[size];
        }
    };
}

package com.cydetec.common.app.aidl;

parcelable PrefValue;

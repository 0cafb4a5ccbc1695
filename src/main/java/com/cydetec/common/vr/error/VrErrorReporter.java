/*
 * Sends a non-fatal error report for one event tag. create() fixes the tag, chained setters add a
 * tag, description, throwable and JSON payload, and upload() hands them all to
 * NonFatalErrorClient's builder.
 */
package com.cydetec.common.vr.error;

import android.support.annotation.RestrictTo;

import com.ke.non_fatal_error.NonFatalErrorClient;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VrErrorReporter {
    private String mTag = "";
    private String description = "";
    private JSONObject customJson;
    private Throwable throwable;
    /**
     * Report category, always passed as 13 since nothing here changes it.
     */
    private int sort = 13;
    // tag 为具体事件名称，
    private String eventTag;

    private VrErrorReporter(@ErrorTag String eventTag) {
        this.eventTag = eventTag;
    }

    public static VrErrorReporter create(String eventTag) {
        return new VrErrorReporter(eventTag);
    }

    public VrErrorReporter setDescription(String description) {
        this.description = description;
        return this;
    }

    public VrErrorReporter setTag(String tag) {
        mTag = tag;
        return this;
    }

    public VrErrorReporter setThrowable(Throwable e) {
        this.throwable = e;
        return this;
    }

    public VrErrorReporter setCustomJson(JSONObject customJson) {
        this.customJson = customJson;
        return this;
    }

    /**
     * Exceptions from building or uploading are printed and swallowed, so the caller is not told
     * of a failure.
     */
    public void upload() {
        try {
            // A null payload goes out as the empty JSON object.
            new NonFatalErrorClient.ErrorBuilder(sort, mTag, eventTag)
                    .errorDescription(description)
                    .withCustomJson(customJson == null ? "{}" : customJson.toString())
                    .withCustomStackTrace(throwable)
                    .build()
                    .upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Known values for create's argument; create takes a plain String, so any text is accepted
     * there.
     */
    public @interface ErrorTag {
        String RTC_SIGN_ERROR = "VrRtcSignError";
        String NEW_RTC = "VrNewRtc";
        String RTC_ERROR = "VrRtcError";
        String COPY_RTC_SO_ERROR = "VrCopyRtcSoError";
    }

}

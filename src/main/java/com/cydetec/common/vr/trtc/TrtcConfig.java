/*
 * Holds an experiment id and a key name as private constants, plus a helper that returns an empty
 * string.
 */
package com.cydetec.common.vr.trtc;

class TrtcConfig {
    private static final String abTestExpId = "ab-test-exp-604"; //ab 实验id
    private static final String timeIntervalKey = "timeInterval";

    static String getEmptyString(){
        String emptyString="";
        return emptyString;
    }
}

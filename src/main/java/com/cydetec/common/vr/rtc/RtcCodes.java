/*
 * Holds integer codes used to build error text. When no back end is registered for the chosen key,
 * LiveManagerImpl uses a SUB_CODE as the errno value and ERROR_CODE_55, as a string, as the
 * errCode. createRoom uses SUB_CODE_3 and joinRoom uses SUB_CODE_6. For example, joinRoom without
 * a back end reports errno=6&errorJson={"errCode":"55"}.
 */
package com.cydetec.common.vr.rtc;

public class RtcCodes {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;

    /**
     * These are written in hex, but errno text concatenates the int, so 0xA to 0xC appear as 10 to
     * 12.
     */
    public static final int SUB_CODE_1 = 0x1;
    public static final int SUB_CODE_2 = 0x2;
    public static final int SUB_CODE_3 = 0x3;
    public static final int SUB_CODE_4 = 0x4;
    public static final int SUB_CODE_5 = 0x5;
    public static final int SUB_CODE_6 = 0x6;
    public static final int SUB_CODE_7 = 0x7;
    public static final int SUB_CODE_8 = 0x8;
    public static final int SUB_CODE_9 = 0x9;
    public static final int SUB_CODE_10 = 0xA;
    public static final int SUB_CODE_11 = 0xB;
    public static final int SUB_CODE_12 = 0xC;

    public static final int ERROR_CODE_50 = 50;
    public static final int ERROR_CODE_51 = 51;
    public static final int ERROR_CODE_52 = 52;
    public static final int ERROR_CODE_53 = 53;
    public static final int ERROR_CODE_54 = 54;
    public static final int ERROR_CODE_55 = 55; // 没有ilive也没有trtc
    public static final int ERROR_CODE_56 = 56;

    public static final int ERROR_CODE_100 = 100;
    public static final int ERROR_CODE_101 = 101;
    public static final int ERROR_CODE_102 = 102;
    public static final int ERROR_CODE_103 = 103;
    public static final int ERROR_CODE_104 = 104;
    public static final int ERROR_CODE_105 = 105;
    public static final int ERROR_CODE_106 = 106;
    public static final int ERROR_CODE_107 = 107;
    public static final int ERROR_CODE_108 = 108;
    public static final int ERROR_CODE_109 = 109;
    public static final int ERROR_CODE_110 = 110;

    public static final int ERROR_CODE_200 = 200;

    public static final int ERROR_CODE_300 = 300;
    public static final int ERROR_CODE_301 = 301;
}

/*
 * Shared string values for the six directions, interrupt begin and end, and back page, plus a
 * request code, int types 1 to 8 and ARGB colour values.
 */
package com.cydetec.common.vr.constant;

/**
 * zh-常量
 */
public class VRConstants {

    public static final String DIRECTION_DOWN = "down";
    public static final String DIRECTION_UP = "up";

    public static final String DIRECTION_LEFT = "left";
    public static final String DIRECTION_RIGHT = "right";

    public static final String DIRECTION_FRONT = "front";
    public static final String DIRECTION_BACK = "back";

    public static final String INTERRUPT_BEGIN = "interruptBegin";
    public static final String INTERRUPT_END = "interruptEnd";

    public static final String BACK_PAGE = "backPage";

    public static final int REQUEST_CODE = 0x999;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;


    /**
     * Opaque black in ARGB; the offset values differ from it only in the lowest byte, by 1 to 4,
     * so they look black yet compare unequal to it and to each other.
     */
    public static final int COLOR_BLACK = 0xff000000;

    public static final int COLOR_BLACK_OFFSET_1 = 0xff000001;
    public static final int COLOR_BLACK_OFFSET_2 = 0xff000002;
    public static final int COLOR_BLACK_OFFSET_3 = 0xff000003;
    public static final int COLOR_BLACK_OFFSET_4 = 0xff000004;

}

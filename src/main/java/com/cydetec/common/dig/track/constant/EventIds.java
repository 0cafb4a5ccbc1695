/*
 * Event ids that the lifecycle tracker passes to screen-view events on activity creation and on
 * new intents.
 */
package com.cydetec.common.dig.track.constant;

public class EventIds {
    public static String PAGE_CREATE_ID = "15674";
    public static String PAGE_ENTER_ID = "15678";
}

/*
 * A payload that names an event by category with an optional extras map. It is used directly for
 * warnings and custom events and is extended by DelayEvent.
 */
package com.cydetec.sdk.trtc.dig.event;

import java.util.Map;

public class WarningEvent {
    // 房间号
    private int sceneId;
    // 用户uuid
    private String userId;
    // 类别
    private String category;
    // 扩展信息
    private Map<String, Object> extras;

    public WarningEvent(int sceneId, String userId, String name) {
        // Leaves extras null, and Gson by default omits null fields from the JSON.
        this(sceneId, userId, name, null);
    }

    public WarningEvent(int sceneId, String userId, String name, Map<String, Object> extras) {
        this.sceneId = sceneId;
        this.userId = userId;
        this.category = name;
        this.extras = extras;
    }

}

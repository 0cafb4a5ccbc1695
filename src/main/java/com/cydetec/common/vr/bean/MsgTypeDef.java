/*
 * Source-only annotation that lists message type ints 0 through 6 (text, image, voice, video,
 * house card, file, link). Constants in an annotation type are implicitly public static final.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MsgTypeDef {
    // 文本消息
    int TYPE_TEXT = 0;

    // 图片消息
    int TYPE_IMAGE = 1;

    // 语音消息
    int TYPE_VOICE = 2;

    // 视频消息
    int TYPE_VIDEO = 3;

    // 房源消息
    int TYPE_HOUSE_CARD = 4;

    // 文件消息
    int TYPE_FILE = 5;

    // 链接消息
    int TYPE_LINK = 6;
}

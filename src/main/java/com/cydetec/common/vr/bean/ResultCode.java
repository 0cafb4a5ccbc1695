/*
 * Collects int result codes, grouped by numeric range: 120 to 127 connection events, 160 to 164
 * join, leave and kick, 211 muted, 310 and 320 sync, 330 and 331 upload, 600 download, 800 to 804
 * HTTP, 901 and 999 parameter and unknown errors, -9999 fatal, and general codes from -9 to 109
 * with 0 as success. Every value in the class is distinct, so a code identifies exactly one
 * constant. The class cannot be instantiated and holds only constants.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Desc: 普通错误码，0成功
 */
public final class ResultCode {

    /**
     * The private constructor stops instances from being made; callers use only the static
     * constants.
     */
    private ResultCode() {
        // not called
    }

    // websocket连接
    /** websocket 连接开启 */
    public static final int CODE_CONN_OPEN = 120;

    /** websocket 连接销毁 */
    public static final int CODE_CONN_CLOSED = 121;

    /** websocket 连接失败 */
    public static final int CODE_CONN_LOST = 122;

    /** 尝试重连 */
    public static final int CODE_CONN_RETRY = 124;

    /** 进入后台 */
    public static final int CODE_CONN_PAUSED = 125;

    /** 回到前台 */
    public static final int CODE_CONN_RESUMED = 126;

    /** websocket 连接刚创建 */
    public static final int CODE_CONN_IDLE = 127;

    // websocket连接非正常状态
    /** 成功加入 */
    public static final int CODE_JOIN_OK = 160;

    /** 加入失败 */
    public static final int CODE_JOIN_FAIL = 161;

    /** 成功退出 */
    public static final int CODE_LEAVE_OK = 162;

    /** 退出失败 */
    public static final int CODE_LEAVE_FAIL = 163;

    /** 被踢下线 */
    public static final int CODE_KICKED = 164;

    /** 被禁言 */
    public static final int CODE_MUTED = 211;

    // 同步会话/消息
    /** 消息同步成功 */
    public static final int CODE_SYNC_OK = 310;

    /** 消息同步失败 */
    public static final int CODE_SYNC_FAIL = 320;

    // 资源变更
    /** 上传成功 */
    public static final int CODE_UPLOAD_OK = 330;

    /** 上传失败 */
    public static final int CODE_UPLOAD_FAIL = 331;

    /** 下载成功 */
    public static final int CODE_DOWNLOAD_OK = 600;

    // http 错误
    public static final int CODE_HTTP_BAD = 802;

    public static final int CODE_HTTP_UNAUTH = 804;

    /**
     * CODE_HTTP_OK is 800, while the bad-request and unauthorized codes are 802 and 804.
     */
    public static final int CODE_HTTP_OK = 800;

    // 其他
    /** 未知错误  */
    public static final int CODE_UNKNOWN_ERROR = 999;

    /** 传参错误 */
    public static final int CODE_PARAM_ERROR = 901;

    /** 致命错误 */
    public static final int CODE_FATAL = -9999;

    // 以下为通用错误码
    public static final int CODE_SUCCESS = 0;     // 成功
    /**
     * Negative general codes mark different kinds of failure; positive ones from 1 to 8 mark
     * partial or conditional outcomes.
     */
    public static final int CODE_FAIL = -1;       // 失败
    public static final int CODE_TIMEOUT = -2;    // 超时
    public static final int CODE_CANCELED = -3;   // 取消

    /**
     * -4 and -5 are not assigned between CODE_CANCELED and CODE_NO_PERMISSION.
     */
    public static final int CODE_NO_PERMISSION = -6;
    public static final int CODE_INVALID_PARAM = -7;
    public static final int CODE_NOT_LOGIN = -8;
    public static final int CODE_SERVER_ERROR = -9;

    public static final int CODE_PARTIAL = 1;      // 部分成功
    public static final int CODE_RETRY = 2;        // 请求重试
    public static final int CODE_LIMITED = 3;      // 服务限制
    public static final int CODE_BUSY = 5;         // 服务繁忙
    public static final int CODE_EXPIRED = 6;      // 已过期
    public static final int CODE_CLOSED = 7;       // 已关闭
    public static final int CODE_UNSUPPORTED = 8;  // 不支持

    public static final int CODE_OTHER = 99;       // 其他

    public static final int CODE_ACCEPTED = 100;   // 接受
    public static final int CODE_REJECTED = 101;   // 拒绝

    public static final int CODE_ADDED = 105;
    public static final int CODE_REMOVED = 109;

    /**
     * Source-retention annotation with no members; it is discarded at compile time and lists no
     * allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCodeDef {
    }
}

package com.tencent.liteav.beauty;

/**
 * Stand-in for the TRTC SDK's beauty manager (LiteAVSDK_TRTC 13.2). The project only passes it on,
 * so the interface has no members here.
 */
public interface TXBeautyManager {
}

/*
 * Forwards every StatisticsTracker call to one externally supplied tracker, so code in this
 * package can report events before any real implementation exists. The target sits in a static
 * field, so all instances share it: setting it through any instance redirects calls made through
 * every other instance. Each method checks the target for null before forwarding, so calls made
 * before setDelegate, or after it is given null, are dropped without error. Arguments are handed
 * on unchanged and nothing is returned or buffered.
 */
package com.cydetec.common.vr.base;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 代理转发所有的埋点统计调用
 */
class StatisticsDelegate implements StatisticsTracker {

  /**
   * Static despite being written through an instance method, so there is one target for the whole
   * process, not one per delegate object.
   */
  private static StatisticsTracker sDelegate;

  /**
   * Replaces the shared target for all instances; passing null turns forwarding off, since every
   * method below then skips its call.
   */
  public void setDelegate(StatisticsTracker delegate) {
    this.sDelegate = delegate;
  }

  /**
   * Each override follows the same pattern: read the shared target, and only if it is non-null,
   * call the method of the same name with the same arguments.
   */
  @Override
  public void reportNativeRenderFailed() {
    if (sDelegate != null) {
      sDelegate.reportNativeRenderFailed();
    }
  }

  @Override
  public void reportNativeRenderEnabled() {
    if (sDelegate != null) {
      sDelegate.reportNativeRenderEnabled();
    }
  }

  @Override
  public void reportJsBridge(String action, String error, String bridgeUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportJsBridge(action, error, bridgeUrl, url);
    }
  }

  @Override
  public void openVrWebView(Activity activity, String pageUrl) {
    if (sDelegate != null) {
      sDelegate.openVrWebView(activity, pageUrl);
    }
  }

  @Override
  public void reportNativeDuration(float duration, boolean isNative) {
    if (sDelegate != null) {
      sDelegate.reportNativeDuration(duration, isNative);
    }
  }

  @Override
  public void reportNativeLoading() {
    if (sDelegate != null) {
      sDelegate.reportNativeLoading();
    }
  }

  @Override
  public void reopenFromSmallWindow(Context context, String pageUrl) {
    if (sDelegate != null) {
      sDelegate.reopenFromSmallWindow(context, pageUrl);
    }
  }

  @Override
  public void reportRtcBackground(String roomId, String userId) {
    if (sDelegate != null) {
      sDelegate.reportRtcBackground(roomId, userId);
    }
  }

  @Override
  public void reportRtcForeground(String roomId, String userId) {
    if (sDelegate != null) {
      sDelegate.reportRtcForeground(roomId, userId);
    }
  }

  @Override
  public void reportRtcClosed(String roomId, String userId) {
    if (sDelegate != null) {
      sDelegate.reportRtcClosed(roomId, userId);
    }
  }

  @Override
  public void reportRtcLoginBack(String roomId, String userId, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcLoginBack(roomId, userId, url);
    }
  }

  @Override
  public void reportRtcSetGlobal(String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcSetGlobal(actionUrl, url);
    }
  }

  @Override
  public void reportRtcMicStatus(String roomId, String userId, String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcMicStatus(roomId, userId, actionUrl, url);
    }
  }

  @Override
  public void reportRtcEnableMic(String roomId, String userId, String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcEnableMic(roomId, userId, actionUrl, url);
    }
  }

  @Override
  public void reportRtcQuit(String roomId, String userId, String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcQuit(roomId, userId, actionUrl, url);
    }
  }

  @Override
  public void reportRtcLogin(String roomId, String userId, String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcLogin(roomId, userId, actionUrl, url);
    }
  }

  @Override
  public void reportRtcEnter(String roomId, String userId, String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcEnter(roomId, userId, actionUrl, url);
    }
  }

  @Override
  public void reportRtcJoin(String roomId, String userId, String actionUrl, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcJoin(roomId, userId, actionUrl, url);
    }
  }

  @Override
  public void reportRtcMicStatusBack(String roomId, String userId, String error, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcMicStatusBack(roomId, userId, error, url);
    }
  }

  @Override
  public void reportRtcEnableMicBack(String roomId, String userId, String error, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcEnableMicBack(roomId, userId, error, url);
    }
  }

  @Override
  public void reportRtcQuitBack(String roomId, String userId, String error, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcQuitBack(roomId, userId, error, url);
    }
  }

  /**
   * The user id is typed Object here to match the interface, unlike the other Back methods, which
   * take a String; it is forwarded as is.
   */
  @Override
  public void reportRtcJoinBack(
          String roomId, Object userId, String error, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcJoinBack(roomId, userId, error, url);
    }
  }

  @Override
  public void reportRtcEnterBack(String roomId, String userId, String error, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcEnterBack(roomId, userId, error, url);
    }
  }

  @Override
  public void reportRtcGlobalBack(String msg, String url) {
    if (sDelegate != null) {
      sDelegate.reportRtcGlobalBack(msg, url);
    }
  }

  @Override
  public void finishScreenPrompt() {
    if (sDelegate != null) {
      sDelegate.finishScreenPrompt();
    }
  }

  /**
   * Forwarded like the report methods, so a user id set before a target exists is not remembered
   * for a later target.
   */
  @Override
  public void setUserId(String userId) {
    if (sDelegate != null) {
      sDelegate.setUserId(userId);
    }
  }

  @Override
  public void reportRtcEvent(String pageId, String eventId, Map<String, String> map) {
    if (sDelegate != null) {
      sDelegate.reportRtcEvent(pageId, eventId, map);
    }
  }
}

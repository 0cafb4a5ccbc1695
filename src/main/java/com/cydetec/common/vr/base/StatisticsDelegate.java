package com.cydetec.common.vr.base;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 代理转发所有的埋点统计调用
 */
class StatisticsDelegate implements StatisticsTracker {

  /**
   * This field is static, so calling setDelegate on any instance changes the target for all
   * instances. Until it is set, every call is dropped without error.
   */
  private static StatisticsTracker sDelegate;

  /**
   * Passing null turns forwarding off again.
   */
  public void setDelegate(StatisticsTracker delegate) {
    this.sDelegate = delegate;
  }

  /**
   * Every method below forwards its arguments unchanged and in the same positions. Nothing is
   * queued while no delegate is set.
   */
  @Override
  public void startSession() {
    if (sDelegate != null) {
      sDelegate.startSession();
    }
  }

  @Override
  public void endSession() {
    if (sDelegate != null) {
      sDelegate.endSession();
    }
  }

  @Override
  public void recordEvent(String s, String s1, String s2, String s3) {
    if (sDelegate != null) {
      sDelegate.recordEvent(s, s1, s2, s3);
    }
  }

  @Override
  public void trackPageView(Activity context, String url) {
    if (sDelegate != null) {
      sDelegate.trackPageView(context, url);
    }
  }

  @Override
  public void recordMetric(float actualPlayRatio, boolean isSuccess) {
    if (sDelegate != null) {
      sDelegate.recordMetric(actualPlayRatio, isSuccess);
    }
  }

  @Override
  public void resumePage() {
    if (sDelegate != null) {
      sDelegate.resumePage();
    }
  }

  @Override
  public void initialize(Context context, String appKey) {
    if (sDelegate != null) {
      sDelegate.initialize(context, appKey);
    }
  }

  @Override
  public void setProperty(String key, String value) {
    if (sDelegate != null) {
      sDelegate.setProperty(key, value);
    }
  }

  @Override
  public void setGlobalProperty(String key, String value) {
    if (sDelegate != null) {
      sDelegate.setGlobalProperty(key, value);
    }
  }

  @Override
  public void setPageProperty(String key, String value) {
    if (sDelegate != null) {
      sDelegate.setPageProperty(key, value);
    }
  }

  @Override
  public void trackValue(String pageName, String userAction, String original_value) {
    if (sDelegate != null) {
      sDelegate.trackValue(pageName, userAction, original_value);
    }
  }

  @Override
  public void setDeviceProperty(String key, String value) {
    if (sDelegate != null) {
      sDelegate.setDeviceProperty(key, value);
    }
  }

  @Override
  public void trackAction(String pageName, String userAction, String extra, String s3) {
    if (sDelegate != null) {
      sDelegate.trackAction(pageName, userAction, extra, s3);
    }
  }

  /**
   * These parameter names do not match the interface. Position decides meaning, so the first
   * argument is pageName as declared in StatisticsTracker.
   */
  @Override
  public void trackClick(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackClick(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackExpose(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackExpose(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackImpression(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackImpression(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackLoad(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackLoad(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackError(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackError(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackDuration(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackDuration(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackFlow(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackFlow(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void trackShare(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackShare(paramName, pageName, userAction, extra);
    }
  }

  /**
   * As above, arguments map to StatisticsTracker.recordObjectEvent by position only.
   */
  @Override
  public void recordObjectEvent(
          String pageName, Object objectId, String paramName, String userAction) {
    if (sDelegate != null) {
      sDelegate.recordObjectEvent(pageName, objectId, paramName, userAction);
    }
  }

  @Override
  public void trackSwitch(String paramName, String pageName, String userAction, String extra) {
    if (sDelegate != null) {
      sDelegate.trackSwitch(paramName, pageName, userAction, extra);
    }
  }

  @Override
  public void setExtraInfo(String key, String value) {
    if (sDelegate != null) {
      sDelegate.setExtraInfo(key, value);
    }
  }

  @Override
  public void pausePage() {
    if (sDelegate != null) {
      sDelegate.pausePage();
    }
  }

  @Override
  public void setUserId(String userId) {
    if (sDelegate != null) {
      sDelegate.setUserId(userId);
    }
  }

  @Override
  public void trackWithParams(String s, String s1, Map<String, String> map) {
    if (sDelegate != null) {
      sDelegate.trackWithParams(s, s1, map);
    }
  }
}

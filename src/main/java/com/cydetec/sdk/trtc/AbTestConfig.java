/*
 * Reads remote experiment settings from the flags that ABTestClient returns, where each experiment
 * value is a JSON object of string pairs. One getter pulls the time interval string from one
 * experiment. The other returns the whole parsed object of a second experiment. Both swallow parse
 * failures instead of throwing.
 */
package com.cydetec.sdk.trtc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydetec.common.abtest.ABTestClient;

import java.lang.reflect.Type;
import java.util.Map;

public class AbTestConfig {
  private static final String EXP_604_KEY = "ab-test-exp-604";
  private static final String EXP_684_KEY = "ab-test-exp-684";
  private static final String TIME_INTERVAL_KEY = "timeInterval";
  /**
   * Same key that getTimeInterval reads, exposed for callers.
   */
  public static final String TIME_INTERVAL = TIME_INTERVAL_KEY;
  public static final String UPLOAD_TIME_INTERVAL = "uploadTimeInterval";
  public static final String MAX_UPLOADER_COUNT = "maxUploaderCount";
  public static final String DIG_URL = "digUrl";
  public static final String DEBUG_DIG_HOST = "debugDigHost";
  public static final String SWITCH_OPEN = "switchOpen";

  public static String getTimeInterval() {
    Map<String, String> flags = ABTestClient.getFlags();
    // The empty string is returned when the flag is missing, the JSON fails to parse, or the
    // object has no timeInterval entry.
    String ret = "";
    if (!flags.containsKey(EXP_604_KEY) ||
            flags.get(EXP_604_KEY) == null) {
      return ret;
    }
    String exp = flags.get(EXP_604_KEY);
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<Map<String, String>>(){}.getType();
      Map<String, String> map = gson.fromJson(exp, type);
      if (map != null && map.containsKey(TIME_INTERVAL_KEY)) {
        ret = map.get(TIME_INTERVAL_KEY);
      }
    } catch (Exception e) {}
    return ret;
  }

  public static Map<String, String> getExpConfig() {
    Map<String, String> flags = ABTestClient.getFlags();
    Map<String, String> ret;
    if (!flags.containsKey(EXP_684_KEY) ||
            flags.get(EXP_684_KEY) == null) {
      // null, rather than an empty map, signals a missing flag or bad JSON.
      return null;
    }
    String exp = flags.get(EXP_684_KEY);
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<Map<String, String>>(){}.getType();
      ret = gson.fromJson(exp, type);
    } catch (Exception e) {
      ret = null;
    }
    return ret;
  }
}

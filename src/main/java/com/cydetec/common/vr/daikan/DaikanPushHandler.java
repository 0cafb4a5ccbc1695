/*
 * Decides whether house-viewing invitation cards may be answered; cards arrive from an IM push
 * callback, per-scheme "push arrived" routes and per-scheme "push clicked" routes. Each path
 * parses a SecondHandHouseCardBean and runs it through ordered rejection checks: quick expiry,
 * prompt on screen, grab mode on, busy, same conversation and timeout. Each rejection is reported
 * through reportRoomEvent with one of the error codes below. A card that passes triggers a server
 * live-status query. Arrivals then store prompt data in grabOrderState, and clicks open a webview
 * or chat page. All paths share the static fields, and init must run first because it creates
 * mHandler.
 */
package com.cydetec.common.vr.daikan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.ConvBean;
import com.cydetec.common.vr.bean.ConversationBean;
import com.cydetec.common.vr.bean.DataResponse;
import com.cydetec.common.vr.bean.IMPushBean;
import com.cydetec.common.vr.bean.Msg;
import com.cydetec.common.vr.bean.PushMessage;
import com.cydetec.common.vr.bean.ReadStatus;
import com.cydetec.common.vr.bean.SecondHandHouseCardBean;
import com.cydetec.common.vr.bean.ShortUserInfo;
import com.cydetec.common.vr.bean.VRFlagBean;
import com.cydetec.common.vr.bean.VRStatusBean;
import com.cydetec.common.vr.logging.DigReporter;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.net.ApiClient;
import com.cydetec.common.vr.net.api.VRApi;
import com.cydetec.common.vr.util.AvatarUtils;
import com.cydetec.common.vr.util.GsonHelper;
import com.cydetec.common.vr.util.RouterHelper;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.router2.IRouterCallback;
import com.cydetec.router2.annotation.Param;
import com.cydetec.router2.annotation.Route;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DaikanPushHandler {

  // region constants

  private static final String EXCLUDE_FROM_RECENTS_KEY =
      "flag_activity_exclude_from_recents";

  /**
   * Bundle keys for the chat-detail route. buildConvBundle always writes KEY_CONV_ID and writes
   * KEY_REDIRECT_URL and KEY_REDIRECT_SCHEME only when the page is opened from a card.
   */
  public static final String KEY_CONV_ID = "com.cydetec.sdk.chatui.conv.conv_id";
  public static final String KEY_CONV_USER_ID = "com.cydetec.sdk.chatui.conv.conv_user_id";
  public static final String KEY_CONV_USER_NAME = "com.cydetec.sdk.chatui.conv.conv_user_name";
  public static final String KEY_CONV_SRC = "com.cydetec.sdk.chatui.conv.conv_src";
  public static final String KEY_WITHOUT_CONV = "com.cydetec.sdk.chatui.conv.without_conv";
  public static final String KEY_MSG_BODY = "com.cydetec.sdk.chatui.conv.msg_body";
  public static final String KEY_MSGS = "com.cydetec.sdk.chatui.conv.msgs";
  public static final String KEY_TO_CURRENT_CONV = "com.cydetec.sdk.chatui.conv.to_current_conv";
  public static final String KEY_SCROLL_TO_MSG_ID = "com.cydetec.sdk.chatui.conv.scroll_to_msg_id";
  public static final String KEY_PRESET_TEXT = "com.cydetec.sdk.chatui.conv.preset_text";
  public static final String KEY_CONV_TYPE = "com.cydetec.sdk.chatui.conv.conv_type";
  public static final String KEY_REDIRECT_URL = "com.cydetec.sdk.chatui.conv.redirect_url";
  public static final String KEY_REDIRECT_SCHEME = "com.cydetec.sdk.chatui.conv.redirect_scheme";
  public static final String KEY_BACK_SCHEME = "com.cydetec.sdk.chatui.conv.back_scheme";
  public static final String KEY_IS_NEED_CONFIRM = "com.cydetec.sdk.chatui.conv.is_need_confirm";

  // 上报的错误码
  public static final int ERROR_CODE_PARSE = 0;
  public static final int ERROR_CODE_SCREEN_SHOWING = 1;
  public static final int ERROR_CODE_DUP = 2;
  public static final int ERROR_CODE_BUSY = 3;
  public static final int ERROR_CODE_4 = 4;
  public static final int ERROR_CODE_5 = 5;
  public static final int ERROR_CODE_6 = 6;
  public static final int ERROR_CODE_7 = 7;
  public static final int ERROR_CODE_SERVER = 8;
  /**
   * The three codes in the 80s come only from the live-status and confirm queries, which report
   * them through ResultCallback as the errorCode.
   */
  public static final int ERROR_CODE_LIVE_TIMEOUT = 81;
  public static final int ERROR_CODE_NO_LIVE = 82;
  public static final int ERROR_CODE_NETWORK = 83;
  public static final int ERROR_CODE_EXPIRED = 9;
  public static final int ERROR_CODE_TIMEOUT = 10;
  public static final int ERROR_CODE_INVALID_MESSAGE = 11;
  public static final int ERROR_CODE_INVALID_UCID = 12;
  /**
   * Quick-expiry codes are built as ERROR_CODE_QUICK_EXPIRED plus the invitation's action code, so
   * channel 2 yields 100 + 2 = 102 and channel 3 yields 103, matching the two constants below.
   */
  public static final int ERROR_CODE_QUICK_EXPIRED = 100;
  public static final int ERROR_CODE_QUICK_EXPIRED_CHANNEL_2 = 102;
  public static final int ERROR_CODE_QUICK_EXPIRED_CHANNEL_3 = 103;
  /**
   * Reported when grabOrderState is already enabled, which means a previous card is still waiting
   * in the prompt and the new one is refused.
   */
  public static final int CODE_GRAB_MODE = 200;

  public static int mode = 1;

  // endregion

  // region members

  private static Handler mHandler;
  /**
   * True from the moment a click is being handled until three seconds after its outcome (see
   * resetClickFlagDelayed); while true, new IM and arrival pushes are dropped without being posted
   * or reported.
   */
  private static boolean handlingDaikanPushClick;
  /**
   * Set while the IM path waits for a live-status answer and cleared in its callback; while set,
   * onDaikanPushClicked returns early so the same invitation is not handled twice.
   */
  private static boolean pendingOnlineDiakan;
  /**
   * Kept so registerRouterCallback registers only once; a non-null value means the IM push route
   * already holds this callback.
   */
  private static IRouterCallback routerCallback;
  /**
   * Shared prompt state: the push paths read isScreenShowing and isEnabled to refuse new cards,
   * and a successful live-status query fills it through saveGrabOrderState.
   */
  public static final DkPromptManager grabOrderState = new DkPromptManager();

  // endregion

  public static void init() {
    // Handler() binds to the looper of the calling thread, so init must be called on the thread
    // where push runnables and the delayed click resets should run, normally the main thread.
    mHandler = new Handler();
    registerRouterCallback();
  }

  private static void log(String msg) {
    VrLog.log(msg);
  }

  /**
   * 上报被叫失败事件
   *
   * @param isNative 是否接听程序自身Routerhandler事件
   * @param errno    错误码
   */
  public static void reportCallFailure(boolean isNative, int errno) {
    // Builds the 31303 event. bu_unit and ucid are added only when static data exists, and ucid
    // only when user info exists, with an empty user id sent as "". The other four keys are always
    // present, and errno is sent as its decimal string.
    Map<String, String> params = new HashMap<>();
    StaticDataHelper.StaticData staticData = VrSdkManager.getStaticData();
    if (staticData != null) {
      params.put("bu_unit", staticData.getScheme());
      StaticDataHelper.StaticData.UserInfo userInfo = staticData.getUserInfo();
      if (userInfo != null) {
        if (TextUtils.isEmpty(userInfo.getUserId())) {
          params.put("ucid", "");
        } else {
          params.put("ucid", userInfo.getUserId());
        }
      }
    }
    params.put("platform", "Android");
    params.put("is_native", isNative ? "1" : "0");
    params.put("reason", errno + "");
    params.put("timestamp", System.currentTimeMillis() + "");
    DigReporter.getInstance().report("31303", params);
  }

  /**
   * 上报虚拟看房停留在讨论房间时间埋点
   *
   * @param stopDuration stop_duration
   * @param isNative     1 自身触发， 0 万能事件触发
   */
  public static void reportStopDuration(double stopDuration, boolean isNative) {
    // Same user fields as reportCallFailure, but platform is "app" and the duration is sent
    // through double-to-string conversion, so 12 becomes "12.0" and 12.5 stays "12.5".
    Map<String, String> params = new HashMap<>();
    StaticDataHelper.StaticData staticData = VrSdkManager.getStaticData();
    if (staticData != null) {
      params.put("bu_unit", staticData.getScheme());
      StaticDataHelper.StaticData.UserInfo userInfo = staticData.getUserInfo();
      if (userInfo != null) {
        if (TextUtils.isEmpty(userInfo.getUserId())) {
          params.put("ucid", "");
        } else {
          params.put("ucid", userInfo.getUserId());
        }
      }
    }
    params.put("platform", "app");
    params.put("stop_duration", stopDuration + "");
    params.put("is_native", isNative ? "1" : "0");
    DigReporter.getInstance().report("31304", params);
  }

  /**
   * Shared parameter builder where negative or zero values act as "absent": type is added only
   * when > 0, time only when >= 0, error_no only when >= 0 and source only when > 0. For example,
   * reportRoomEvent passes time -1, so its map never has "time". The IM parse failure passes
   * source 0, so "source" is left out.
   */
  private static Map<String, String> buildReportParams(
      String ucid, String agentUcid, String houseDelId,
      int type, int time, String invitationId, String port, int errno, int triggerSource) {
    Map<String, String> params = new HashMap<>();
    params.put("ucid", ucid);
    params.put("agent_ucid", agentUcid);
    params.put("housedel_id", houseDelId);
    if (type > 0) {
      params.put("type", type + "");
    }
    if (time >= 0) {
      params.put("time", time + "");
    }
    params.put("biz_belong", "ershou");
    // bu_unit becomes "A+" only when the static scheme equals "lianjiaalliance"; a missing static
    // data object or any other scheme gives "link".
    if (VrSdkManager.getStaticData() == null) {
      params.put("bu_unit", "link");
    } else {
      params.put("bu_unit",
          TextUtils.equals(VrSdkManager.getStaticData().getScheme(), "lianjiaalliance") ? "A+"
              : "link");
    }
    params.put("platform", "app");
    if (!TextUtils.isEmpty(invitationId)) {
      params.put("invitation_id", invitationId);
    }
    params.put("port", port);
    if (errno >= 0) {
      params.put("error_no", errno + "");
    }
    if (triggerSource > 0) {
      params.put("source", triggerSource + "");
    }
    return params;
  }

  /**
   * 虚拟房产操作上报
   */
  public static void reportHouseEvent(String eventId,
      String ucid, String agentUcid, String houseDelId, int type, int time, String invitationId,
      String port) {
    // Fixed errno -1 and source 1, so these reports carry source "1" and never an error_no key.
    Map<String, String> params = buildReportParams(ucid, agentUcid, houseDelId,
        type, time, invitationId, port, -1, 1);
    DigReporter.getInstance().report(eventId, params);
  }

  public static void reportHouseEventWithSource(String eventId,
      String ucid, String agentUcid, String houseDelId, int type, int time, String invitationId,
      String port, int triggerSource) {
    // Same as reportHouseEvent but with a caller-chosen source; the quick-expiry paths pass the
    // invitation's action code, which is left out when it is 0 or less.
    Map<String, String> params = buildReportParams(ucid, agentUcid, houseDelId,
        type, time, invitationId, port, -1, triggerSource);
    DigReporter.getInstance().report(eventId, params);
  }

  /**
   * 代看上报
   */
  public static void reportPageAction(String eventId, String ucid, String userType, String action,
      String errMsg, String bridgeUrl, String url) {
    // Every key except roomId is always present, with empty or null strings normalised to "", so
    // the receiver always sees the same field set.
    Map<String, String> params = new HashMap<>();

    if (TextUtils.isEmpty(ucid)) {
      params.put("ucid", "");
    } else {
      params.put("ucid", ucid);
    }
    if (!TextUtils.isEmpty(userType)) {
      // The userType argument is stored under "roomId"; reportDaikanAction passes its roomId here,
      // and reportGrabOrderAction passes "", so its reports have no roomId key.
      params.put("roomId", userType);
    }

    params.put("action", action);
    params.put("timestamp", System.currentTimeMillis() + "");
    // errno is always "0" on this event; failure details travel only in errmsg.
    params.put("errno", "0");

    if (TextUtils.isEmpty(errMsg)) {
      params.put("errmsg", "");
    } else {
      params.put("errmsg", errMsg);
    }
    if (TextUtils.isEmpty(bridgeUrl)) {
      params.put("bridgeurl", "");
    } else {
      params.put("bridgeurl", bridgeUrl);
    }
    if (TextUtils.isEmpty(url)) {
      params.put("url", "");
    } else {
      params.put("url", url);
    }
    DigReporter.getInstance().report(eventId, params);
  }

  /**
   * 代看页面操作上报
   *
   * @param roomId 房间号
   * @param action 操作
   */
  public static void reportDaikanAction(String roomId, String action, String ucid, String errmsg,
      String bridgeurl, String url) {
    // Any exception while building or sending the report is printed and swallowed, so a reporting
    // failure never reaches the page caller.
    try {
      // Falls back to the logged-in user's id only when no ucid was passed; if static data or user
      // info is missing, ucid stays empty and reportPageAction sends "".
      if (TextUtils.isEmpty(ucid)) {
        // 没传ucid时从用户信息中取
        StaticDataHelper.StaticData staticData = VrSdkManager.getStaticData();
        if (staticData != null) {
          StaticDataHelper.StaticData.UserInfo userInfo = staticData.getUserInfo();
          if (userInfo != null) {
            ucid = userInfo.getUserId();
          }
        }
      }
      reportPageAction("28935", ucid, roomId, action, errmsg, bridgeurl, url);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 代看页面操作上报
   *
   * @param action 操作
   */
  public static void reportGrabOrderAction(String action, String errmsg, String bridgeurl,
      String url) {
    try {
      // Always uses the logged-in user's id, or "" when static data or user info is missing, and
      // sends no roomId.
      String ucid = "";
      StaticDataHelper.StaticData staticData = VrSdkManager.getStaticData();
      if (staticData != null) {
        StaticDataHelper.StaticData.UserInfo userInfo = staticData.getUserInfo();
        if (userInfo != null) {
          ucid = userInfo.getUserId();
        }
      }
      reportPageAction("28936", ucid, "", action, errmsg, bridgeurl, url);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 虚拟房产房间操作上报
   */
  public static void reportRoomEvent(String ucid, String agentUcid, String houseDelId, int type,
      String invitationId, String port, int errno, int triggerSource) {
    // All room rejections go to event 27305 with time omitted. The type argument tells the paths
    // apart: 2 is used by the IM callback path and 1 by the route-based arrival and click paths.
    Map<String, String> params = buildReportParams(ucid, agentUcid, houseDelId,
        type, -1, invitationId, port, errno, triggerSource);
    DigReporter.getInstance().report("27305", params);
  }

  private static void registerRouterCallback() {
    // Guarded by the static field so repeated init calls do not register a second router callback.
    if (routerCallback == null) {
      routerCallback = new IRouterCallback() {
        @Override
        public void callback(String jsonData) {
          // The router delivers the IM push as JSON; only messages carrying both a conversation
          // and a message go further.
          final IMPushBean impushBean = GsonHelper.fromJson(jsonData, IMPushBean.class);
          final ConvBean conv = impushBean.convBean;
          final Msg msg = impushBean.msg;
          if (conv == null || msg == null) return;

          preprocessMessage(conv, msg);
          int msgType = msg.getMsgType();

          // 2：卡片消息，310：属性消息
          if (msgType == 2 || msgType == 310) {
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                handleOnlineDiakanMsg(conv, msg);
              }
            };

            // While a click is being handled the message is dropped here, so no rejection is
            // reported for it. Otherwise the work is posted to mHandler's thread rather than run
            // on the router's calling thread.
            if (!handlingDaikanPushClick) {
              synchronized (mHandler) {
                mHandler.post(runnable);
              }
            }
          }
        }
      };
      // Registers the callback on the IM push route; later IM pushes reach callback(jsonData)
      // above.
      RouterHelper.callRouterWithCallback(RouterHelper.ImRoutes.REGISTER_IM_PUSH_URL,
          routerCallback);
    }
  }

  private static void preprocessMessage(@NonNull ConvBean conv, @NonNull Msg msg) {
  }

  /**
   * {@link #registerRouterCallback}
   */
  private static void handleOnlineDiakanMsg(@NonNull final ConvBean conv,
      @NonNull final Msg msg) {
    // Filters one IM card message in a fixed order, reporting each rejection with type 2 and
    // source 1. The order is quick expiry, prompt showing, grab mode on, busy, same conversation,
    // stale message and timeout. A card that survives triggers a live-status query, and success
    // stores it in grabOrderState for the prompt.
    log("handleSecondHandHouseOnlineDiakanMsg");
    // 属性消息的卡片在 msgAttr 中
    final boolean isAttrMsg = msg.getMsgType() == 310;
    SecondHandHouseCardBean secondHandHouseCardBean = null;
    if (isAttrMsg) {
      if (msg.getMsgAttr() != null) {
        log("handleSecondHandHouseOnlineDiakanMsg: msg.getMsgAttr(): " + msg.getMsgAttr());
        PushMessage pushMessage = GsonHelper.fromJson(msg.getMsgAttr(),
            PushMessage.class);
        if (pushMessage != null) {
          PushMessage.PushData pushData = pushMessage.getData();
          if (pushData != null) {
            PushMessage.PushData.PushBody body = pushData.getBody();
            if (body != null) {
              secondHandHouseCardBean = body.getHouseCard();
            }
          }
        }
      }
    } else {
      secondHandHouseCardBean = GsonHelper.fromJson(msg.getMsgContent(),
          SecondHandHouseCardBean.class);
    }

    // A null card can come from any missing level of the envelope or from failed JSON parsing; the
    // report has no house code and source 0, so its source key is omitted.
    if (secondHandHouseCardBean == null) {
      ShortUserInfo otherUserOfCurrent = AvatarUtils.findOtherUserOfCurrent(conv);
      // 上报错误
      reportRoomEvent(otherUserOfCurrent != null ? otherUserOfCurrent.ucid : "",
          VrSdkManager.getStaticUserInfo().getUserId(),
          "", 2, "", "", ERROR_CODE_PARSE, 0);
      return;
    }
    log("handleSecondHandHouseOnlineDiakanMsg: secondHandHouseCardBean: "
        + secondHandHouseCardBean);
    final SecondHandHouseCardBean shhcb = secondHandHouseCardBean;
    boolean isGrabOrder = shhcb.isGrabOrder();
    final boolean finalIsAttrMsg = isAttrMsg;
    String from_user_id_temp;
    String from_user_name;
    String avatar;
    // Attribute messages take the sender from the card itself and have no avatar. Card messages
    // take id, display name and avatar from the other participant of the conversation, with "" and
    // nulls when none is found.
    if (finalIsAttrMsg) {
      from_user_id_temp = secondHandHouseCardBean.from_user_id;
      from_user_name = secondHandHouseCardBean.from_user_name;
      avatar = null;
    } else {
      ShortUserInfo otherUserOfCurrent = AvatarUtils.findOtherUserOfCurrent(conv);
      if (otherUserOfCurrent == null) {
        from_user_id_temp = "";
        from_user_name = null;
        avatar = null;
      } else {
        from_user_id_temp = otherUserOfCurrent.ucid;
        from_user_name = AvatarUtils.getDisplayName(otherUserOfCurrent);
        avatar = otherUserOfCurrent.avatar;
      }
    }
    final String from_user_id = from_user_id_temp;
    String invitationId = null;
    if (isGrabOrder) {
      // Only grab-order cards carry an invitation, so invitationId stays null for other cards and
      // buildReportParams then omits invitation_id.
      invitationId = secondHandHouseCardBean.invitation.id;
    }

    // 代看直接判断是否为快速失效
    if (isGrabOrder && secondHandHouseCardBean.invitation.isNotSend()) {
      // A grab-order invitation marked not-sent is refused at once. If it is the card already held
      // in the prompt, warnGrabOrderTooLate also turns grab mode off and shows a toast. Both
      // reports use the invitation's action code as source.
      warnGrabOrderTooLate(secondHandHouseCardBean);

      int channel = secondHandHouseCardBean.invitation.getActionCode();
      reportHouseEventWithSource("26067", from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, -1, invitationId, secondHandHouseCardBean.port,
          channel);
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port, ERROR_CODE_QUICK_EXPIRED + channel, channel);
      return;
    }
    // The arrival event is sent for every card that passes the quick-expiry check, before the
    // remaining rejection checks run.
    reportHouseEvent("26067", from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
        secondHandHouseCardBean.houseCode, 2, -1, invitationId, secondHandHouseCardBean.port);

    // 前台正在给提示弹窗赋值，不接听代看
    if (grabOrderState.isScreenShowing()) {
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port,
          ERROR_CODE_SCREEN_SHOWING, 1);
      return;
    }
    // A card already waiting in the prompt blocks the new one; it is reported with CODE_GRAB_MODE
    // (200) instead of a busy code.
    if (grabOrderState.isEnabled()) {
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port,
          CODE_GRAB_MODE, 1);
      return;
    }

    // The router result is cast directly to Boolean; Boolean.TRUE.equals treats a null result as
    // not busy.
    Boolean isBusyCall = (Boolean) RouterHelper.callRouterNoArgs(RouterHelper.ImRoutes
        .IS_BUSY_CALL_STATE_URL);
    // VrSdk 已就绪或处于忙线通话中（路由无结果时不算忙线）
    if (VrSdk.isReady() || Boolean.TRUE.equals(isBusyCall)) {
      //上报错误
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port,
          ERROR_CODE_BUSY, 1);
      return;
    }

    // The message's conversation id is compared with the chat currently open; a match is refused
    // as a duplicate only for non-grab-order cards, because grab orders are answered even from the
    // open chat.
    Long someConvId = (Long) RouterHelper.callRouterNoArgs(RouterHelper.ImRoutes
        .GET_CURRENT_CONV_ID_URL);
    // 与当前会话为同一个用户,以及不是代看
    if (someConvId != null && msg.getConvId() == someConvId && !isGrabOrder) {
      //上报错误
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port,
          ERROR_CODE_DUP, 1);
      return;
    }
    // Cards with no validTime and no timeoutTime are judged by message age. For example, a message
    // sent 90 000 ms ago gives 90 000 > 60 000 and is reported as ERROR_CODE_EXPIRED. One sent 30
    // 000 ms ago passes.
    long currentTime = System.currentTimeMillis();
    if (secondHandHouseCardBean.validTime == 0L
        && secondHandHouseCardBean.timeoutTime == 0L
        && (currentTime - msg.getSendTime()) > 60000L) {//收到消息超过timeout的按过期处理
      //上报错误
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port,
          ERROR_CODE_EXPIRED, 1);
      return;
    }

    // 只有未接听过的，才设置超时时间
    if (secondHandHouseCardBean.validTime == 0L && secondHandHouseCardBean.timeoutTime == 0L) {
      // validTime is an absolute epoch-millisecond deadline, while timeoutTime is a duration in
      // milliseconds passed on to the live-status query. A fresh card at time T therefore gets
      // deadline T + 60 000 and a 60 000 ms query budget.
      secondHandHouseCardBean.validTime = currentTime + 60000L;
      secondHandHouseCardBean.timeoutTime = 60000L;
    }
    if (currentTime < secondHandHouseCardBean.validTime) {// 接听代看或VR
      final String finalInvitationId = invitationId;
      // Runs on the main thread after the query. On success the card is saved as prompt data; on
      // failure the query's error code (8, 81, 82 or 83) is reported. pendingOnlineDiakan is
      // cleared in both branches.
      ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(boolean success, int errorCode) {
          if (success) {
            log("handleSecondHandHouseOnlineDiakanMsg success");

            // For attribute messages only the parsed card exists, so it is serialised back to
            // JSON; card messages store the original msgContent string.
            if (finalIsAttrMsg) {
              // 属性消息只解析出了卡片信息，因此序列化卡片
              saveGrabOrderState(avatar, from_user_name, conv.convId, msg.getMsgId(), GsonHelper.toJson(shhcb),
                  VrSdkManager.appContext, from_user_id, shhcb.houseCode);
            } else {
              saveGrabOrderState(avatar, from_user_name, conv.convId, msg.getMsgId(), msg.getMsgContent(),
                  VrSdkManager.appContext, from_user_id, shhcb.houseCode);
            }
            pendingOnlineDiakan = false;
          } else {
            pendingOnlineDiakan = false;
            // 上报错误
            reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
                shhcb.houseCode, 2, finalInvitationId, shhcb.port,
                errorCode, 1);
          }
        }
      };
      // 查询房间状态期间拒绝接听请求，直到查询结果返回
      pendingOnlineDiakan = true;
      // pendingOnlineDiakan is set just before the query, so a click arriving while the answer is
      // pending is ignored. Grab orders query by the card's room_id, and other cards query the VR
      // live status of the sender.
      if (isGrabOrder) {
        queryGrabOrderLiveStatus(
            secondHandHouseCardBean.room_id,
            from_user_id,
            secondHandHouseCardBean.timeoutTime,
            callback);
      } else {
        queryVRLiveStatus(
            from_user_id,
            secondHandHouseCardBean.timeoutTime,
            callback);
      }
    } else {//已经超时了
      // Reached when validTime is already in the past; nothing is queried and ERROR_CODE_TIMEOUT
      // (10) is reported.
      pendingOnlineDiakan = false;
      // 上报事件
      reportRoomEvent(from_user_id, VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 2, invitationId, secondHandHouseCardBean.port,
          ERROR_CODE_TIMEOUT, 1);
    }
  }

  /**
   * Acts only when grab mode is on and the stored card has the same invitation id as the expired
   * one. It then turns grab mode off and tells the user with a long toast that the order was taken
   * too late.
   */
  private static void warnGrabOrderTooLate(SecondHandHouseCardBean secondHandHouseCardBean) {
    if (grabOrderState.isEnabled() && TextUtils.equals(secondHandHouseCardBean.invitation.id,
        grabOrderState.getHouseCard().invitation.id)) {
      grabOrderState.setEnabled(false);
      Toast.makeText(
          VrSdkManager.appContext,
          VrSdkManager.getApplicationContext().getString(R.string.cl_graborder_too_late),
          Toast.LENGTH_LONG)
          .show();
    }
  }

  private static void saveGrabOrderState(String avatar, String displayName, long convId, long msgId,
      String shhcb, Context context, String fromUcid, String houseCode) {
    // Packs the sender, conversation, message and serialised card into prompt data.
    DkPromptManager.PromptData promptData = new DkPromptManager.PromptData()
        .setAvatar(avatar)
        .setDisplayName(displayName)
        .setConvId(convId)
        .setMsgId(msgId)
        .setHouseInfo(shhcb)
        .setFromUcid(fromUcid)
        .setHouseCode(houseCode);
    grabOrderState.setPromptData(promptData);
    // Prompt data is set before grab mode is enabled, so code that sees isEnabled() true already
    // finds the new data.
    grabOrderState.setEnabled(true);
  }

  /**
   * extras must not be null because its exclude-from-recents flag is read first.
   * FLAG_ACTIVITY_NEW_TASK is always added so the activity can be started from a non-activity
   * context such as the application context.
   */
  public static void startMsgScreenPromptActivity(Context context, Class<?> dest,
      Bundle extras) {
    log("startActivity MsgScreenPromptActivity");
    Intent intent = new Intent();
    // 不在最近任务列表中显示
    if (extras.getBoolean(EXCLUDE_FROM_RECENTS_KEY)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtras(extras);
    try {
      // The component is built from the context's own package and the class name of dest; a failed
      // start is printed and swallowed.
      intent.setComponent(new ComponentName(context.getPackageName(), dest.getName()));
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Outcome of a live-status or confirm query: success with -1, or failure with one of the error
   * codes above as errorCode.
   */
  public interface ResultCallback {
    void onResult(boolean success, int errorCode);
  }

  /**
   * The request runs on an io thread and the result is delivered on the main thread. The check
   * order is server error (8), elapsed time at or over the budget (81), missing data or empty
   * title (82), then success.
   */
  private static void queryVRLiveStatus(String ucId, long timeoutTime,
      @NonNull final ResultCallback callback) {
    log("queryVRLiveStatus");
    VRApi vrApi = ApiClient.getInstance().create(VRApi.class);
    final long startTime = System.currentTimeMillis();
    vrApi.queryVRLiveStatus(ucId, "callback")
        .subscribeOn(Schedulers.io())//请求在新线程
        .observeOn(AndroidSchedulers.mainThread())//请求成功后执行在主线程
        .subscribe(new Action1<DataResponse<VRStatusBean>>() {
          @Override
          public void call(DataResponse<VRStatusBean> response) {
            if (response == null || response.errno != 0) {
              callback.onResult(false, ERROR_CODE_SERVER);
              return;
            }
            log("queryVRLiveStatus:" + GsonHelper.toJson(response.data));
            long currentTime = System.currentTimeMillis();

            // The budget is measured from just before subscribing; with timeoutTime 60 000, an
            // answer after 61 000 ms fails with 81 even if the room is live.
            if (currentTime - startTime >= timeoutTime) {
              callback.onResult(false, ERROR_CODE_LIVE_TIMEOUT);
            } else if (response.data == null || TextUtils.isEmpty(response.data.title)) {
              callback.onResult(false, ERROR_CODE_NO_LIVE);
            } else {
              callback.onResult(true, -1);
            }
          }

        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            log("queryVRLiveStatus error:" + throwable.getMessage());
            // Any thrown error, including network failures, maps to ERROR_CODE_NETWORK (83).
            callback.onResult(false, ERROR_CODE_NETWORK);
          }
        });
  }

  /**
   * 抢单信息是否有效
   *
   * @param callback     必传
   */
  private static void queryGrabOrderLiveStatus(String invitationId, String ucId, long timeoutTime,
      @NonNull final ResultCallback callback) {
    // Same thread and timing rules as queryVRLiveStatus, but the room is live only when
    // data.isFlag() is true. A false flag gives 82, the same as missing data.
    log("queryGrabOrderLiveStatus");
    VRApi vrApi = ApiClient.getInstance().create(VRApi.class);
    final long startTime = System.currentTimeMillis();
    vrApi.queryGrabOrderLiveStatus(invitationId, ucId, "callback")
        .subscribeOn(Schedulers.io())//请求在新线程
        .observeOn(AndroidSchedulers.mainThread())//请求成功后执行在主线程
        .subscribe(new Action1<DataResponse<VRFlagBean>>() {
          @Override
          public void call(DataResponse<VRFlagBean> response) {
            if (response == null || response.errno != 0) {
              callback.onResult(false, ERROR_CODE_SERVER);
              return;
            }
            log("queryGrabOrderLiveStatus:" + GsonHelper.toJson(response.data));
            long currentTime = System.currentTimeMillis();
            if (currentTime - startTime >= timeoutTime) {
              callback.onResult(false, ERROR_CODE_LIVE_TIMEOUT);
            } else if (response.data == null) {
              callback.onResult(false, ERROR_CODE_NO_LIVE);
            } else if (response.data.isFlag()) {
              // Both branches pass the flag itself as success, so true pairs with -1 and false
              // with ERROR_CODE_NO_LIVE.
              callback.onResult(response.data.isFlag(), -1);
            } else {
              callback.onResult(response.data.isFlag(), ERROR_CODE_NO_LIVE);
            }
          }

        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            log("queryGrabOrderLiveStatus error:" + throwable.getMessage());
            callback.onResult(false, ERROR_CODE_NETWORK);
          }
        });
  }

  /**
   * Asks the server to confirm a grab order by its invitation id, with no time budget. Success
   * needs data.isRead true; server errors give 8, missing or unread data gives 82, and thrown
   * errors give 83.
   */
  public static void makeSureGrabOrder(SecondHandHouseCardBean shhcb, @NonNull final ResultCallback callback) {
    // For a non-grab card the method returns without ever calling the callback, so callers must
    // only use it for grab orders.
    if (!shhcb.isGrabOrder()) return;
    String invitationId = shhcb.invitation.id;
    VRApi vrApi = ApiClient.getInstance().create(VRApi.class);
    vrApi.makeSureGrabOrder(invitationId, "callback")
        .subscribeOn(Schedulers.io())//请求在新线程
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<DataResponse<ReadStatus>>() {
          @Override
          public void call(DataResponse<ReadStatus> response) {
            if (response == null || response.errno != 0) {
              callback.onResult(false, ERROR_CODE_SERVER);
              return;
            }
            log("makeSureGrabOrder:" + GsonHelper.toJson(response.data));
            if (response.data == null) {
              callback.onResult(false, ERROR_CODE_NO_LIVE);
            } else if (response.data.isRead) {
              callback.onResult(response.data.isRead, -1);
            } else {
              callback.onResult(response.data.isRead, ERROR_CODE_NO_LIVE);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            log("makeSureGrabOrder error:" + throwable.getMessage());
            callback.onResult(false, ERROR_CODE_NETWORK);
          }
        });
  }

  /**
   * Each app scheme has its own "push arrived" route, and all of them delegate to
   * onDaikanPushArrived.
   */
  @Route("lianjialink://vr/daikan_push_arrived")
  public static void handleVRDaiKanPushArrivedForLink(
      @Param("data") String data,
      @Param("avatar") String avatar,
      @Param("displayName") String displayName) {
    onDaikanPushArrived(data, avatar, displayName);
  }

  @Route("lianjiaalliance://vr/daikan_push_arrived")
  public static void handleVRDaiKanPushArrivedForAplus(
      @Param("data") String data,
      @Param("avatar") String avatar,
      @Param("displayName") String displayName) {
    onDaikanPushArrived(data, avatar, displayName);
  }

  @Route("lianjiaatom://vr/daikan_push_arrived")
  public static void handleVRDaiKanPushArrivedForAtom(
      @Param("data") String data,
      @Param("avatar") String avatar,
      @Param("displayName") String displayName) {
    onDaikanPushArrived(data, avatar, displayName);
  }

  @Route("lianjiadplus://vr/daikan_push_arrived")
  public static void handleVRDaiKanPushArrivedForDplus(
      @Param("data") String data,
      @Param("avatar") String avatar,
      @Param("displayName") String displayName) {
    onDaikanPushArrived(data, avatar, displayName);
  }

  @Route("beikesteward://vr/daikan_push_arrived")
  public static void handleVRDaiKanPushArrivedForHome(
      @Param("data") String data,
      @Param("avatar") String avatar,
      @Param("displayName") String displayName) {
    onDaikanPushArrived(data, avatar, displayName);
  }

  /**
   * Handles an arrived card on mHandler's thread, reporting rejections with type 1 and source -1,
   * so no source key is sent. Unlike the IM path, validTime is never filled in here: a card with
   * validTime 0 compares now < 0 and is reported as ERROR_CODE_TIMEOUT.
   */
  private static void onDaikanPushArrived(
      @Param("data") String data,
      @Param("avatar") final String avatar,
      @Param("displayName") final String displayName) {
    log("onHandleVRDaiKanPushArrived: gIsHandleVRDaikanPushClick: " + handlingDaikanPushClick);
    log("onHandleVRDaiKanPushArrived: data = " + data);

    final String finalData = data;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // The payload is a ConversationBean whose avatar field holds the card JSON, so a missing
        // conversation or unparsable avatar ends in ERROR_CODE_PARSE.
        ConversationBean conversation = GsonHelper.fromJson(finalData, ConversationBean.class);
        final SecondHandHouseCardBean secondHandHouseCardBean = conversation == null ? null
            : GsonHelper.fromJson(conversation.avatar, SecondHandHouseCardBean.class);

        if (secondHandHouseCardBean == null) {
          // 上报错误
          reportRoomEvent("",
              VrSdkManager.getStaticUserInfo().getUserId(),
              "", 1, "", "", ERROR_CODE_PARSE, -1);
          return;
        }

        // Cards without a sender id borrow the conversation id, so later reports and queries still
        // have a sender.
        if (TextUtils.isEmpty(secondHandHouseCardBean.from_user_id)) {
          log("onHandleVRDaiKanPushArrived from_user_id is empty 使用 from_ucid = "
              + conversation.id);
          secondHandHouseCardBean.from_user_id = conversation.id;
        }
        log("onHandleVRDaiKanPushArrived: secondHandHouseCardBean: "
            + secondHandHouseCardBean);

        String invitationId = null;
        if (secondHandHouseCardBean.isGrabOrder()) {
          invitationId = secondHandHouseCardBean.invitation.id;
        }
        // Same quick-expiry handling as the IM path, but reported with type 1.
        if (secondHandHouseCardBean.isGrabOrder()
            && secondHandHouseCardBean.invitation.isNotSend()) {
          warnGrabOrderTooLate(secondHandHouseCardBean);

          int channel = secondHandHouseCardBean.invitation.getActionCode();
          reportHouseEventWithSource("26067", secondHandHouseCardBean.from_user_id,
              VrSdkManager.getStaticUserInfo().getUserId(),
              secondHandHouseCardBean.houseCode, 1, -1, invitationId, secondHandHouseCardBean.port,
              channel);
          reportRoomEvent(secondHandHouseCardBean.from_user_id,
              VrSdkManager.getStaticUserInfo().getUserId(),
              secondHandHouseCardBean.houseCode, 1, invitationId, secondHandHouseCardBean.port,
              ERROR_CODE_QUICK_EXPIRED + channel, channel);
          return;
        }
        reportHouseEvent("26067", secondHandHouseCardBean.from_user_id,
            VrSdkManager.getStaticUserInfo().getUserId(),
            secondHandHouseCardBean.houseCode, 1, -1, invitationId, secondHandHouseCardBean.port);

        // handleBusyOrDuplicate has already sent its own report when it returns true, so this path
        // only stops.
        if (handleBusyOrDuplicate(conversation, secondHandHouseCardBean, invitationId)) {
          return;
        }
        if (System.currentTimeMillis() < secondHandHouseCardBean.validTime) {
          try {
            final SecondHandHouseCardBean shhc = secondHandHouseCardBean;
            final String finalInvitationId = invitationId;
            ResultCallback callback = new ResultCallback() {
              @Override
              public void onResult(boolean success, int errorCode) {
                if (success) {
                  // The conversation's msgId is passed as the conversation id and its lastTime as
                  // the message id. The stored card string is the raw avatar JSON, and the sender
                  // id is taken from conversation.id.
                  saveGrabOrderState(avatar,
                      shhc.from_user_name,
                      conversation.msgId,
                      conversation.lastTime,
                      conversation.avatar,
                      VrSdkManager.appContext,
                      String.valueOf(conversation.id),
                      shhc.houseCode);
                } else {
                  // 上报错误
                  reportRoomEvent(shhc.from_user_id,
                      VrSdkManager.getStaticUserInfo().getUserId(),
                      shhc.houseCode, 1, finalInvitationId, shhc.port, errorCode, -1);
                }
              }
            };
            // 根据代看或VR调用不同的查询接口，并在查询后判断成功失败
            if (secondHandHouseCardBean.isGrabOrder()) {
              queryGrabOrderLiveStatus(secondHandHouseCardBean.room_id,
                  secondHandHouseCardBean.from_user_id,
                  secondHandHouseCardBean.timeoutTime,
                  callback);
            } else {
              queryVRLiveStatus(secondHandHouseCardBean.from_user_id,
                  secondHandHouseCardBean.timeoutTime,
                  callback);
            }
          } catch (NumberFormatException e) {
            log("NumberFormatException: " + e.getLocalizedMessage());
          }
        } else {// 已经超过接听时间
          reportRoomEvent(secondHandHouseCardBean.from_user_id,
              VrSdkManager.getStaticUserInfo().getUserId(),
              secondHandHouseCardBean.houseCode, 1, invitationId,
              secondHandHouseCardBean.port, ERROR_CODE_TIMEOUT, -1);
        }
      }
    };
    // Arrivals are dropped while a click is being handled; otherwise the parsing and checks run
    // later on mHandler's thread, not inside the router call.
    if (!handlingDaikanPushClick) {
      synchronized (mHandler) {
        mHandler.post(runnable);
      }
    }
  }

  /**
   * Returns true after reporting exactly one rejection. The checks run in order: missing card
   * payload (11), prompt showing (1), grab mode on (200), non-numeric conversation id for non-grab
   * cards (12), VR SDK ready or busy call (3), and current conversation for non-grab cards (2).
   */
  private static boolean handleBusyOrDuplicate(ConversationBean conversation,
      SecondHandHouseCardBean sshcb, String invitationId) {
    // The card was already parsed from conversation.avatar by the callers, so this check only
    // fires if the payload is empty by the time it is checked again.
    if (conversation == null || TextUtils.isEmpty(conversation.avatar)) {
      reportRoomEvent(sshcb.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          sshcb.houseCode, 1, invitationId,
          sshcb.port, ERROR_CODE_INVALID_MESSAGE, -1);
      return true;
    }

    if (grabOrderState.isScreenShowing()) {
      reportRoomEvent(sshcb.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          sshcb.houseCode, 1, invitationId,
          sshcb.port, ERROR_CODE_SCREEN_SHOWING, -1);
      return true;
    }

    if (grabOrderState.isEnabled()) {
      reportRoomEvent(sshcb.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          sshcb.houseCode, 1, invitationId,
          sshcb.port, CODE_GRAB_MODE, -1);
      return true;
    }

    // 校验 ucid 是否为数字
    try {
      // A non-numeric conversation id rejects only non-grab cards; grab orders fall through to the
      // busy checks.
      Long.parseLong(conversation.id);
    } catch (NumberFormatException e) {
      if (!sshcb.isGrabOrder()) {
        reportRoomEvent(sshcb.from_user_id,
            VrSdkManager.getStaticUserInfo().getUserId(),
            sshcb.houseCode, 1, invitationId,
            sshcb.port, ERROR_CODE_INVALID_UCID, -1);
        return true;
      }
    }

    boolean isVrSdkReady = VrSdk.isReady();
    boolean isBusyCall = false;
    try {
      // A null router result means not busy, and any exception from the route is logged and
      // treated as not busy.
      Object result = RouterHelper.callRouterNoArgs(RouterHelper.ImRoutes.IS_BUSY_CALL_STATE_URL);
      if (result != null) {
        isBusyCall = (boolean) result;
      }
    } catch (Exception e) {
      log("isBusyCallState: " + e.getLocalizedMessage());
    }
    if (isVrSdkReady || isBusyCall) {
      reportRoomEvent(sshcb.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          sshcb.houseCode, 1, invitationId,
          sshcb.port, ERROR_CODE_BUSY, -1);
      return true;
    }

    // 当前会话的消息忽略，代看除外
    Long currentConvId = (Long) RouterHelper.callRouterNoArgs(RouterHelper.ImRoutes
        .GET_CURRENT_CONV_ID_URL);
    // Unlike the IM path, the open chat's id is compared with conversation.msgId.
    if (currentConvId != null && conversation.msgId == currentConvId && !sshcb.isGrabOrder()) {
      reportRoomEvent(sshcb.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          sshcb.houseCode, 1, invitationId,
          sshcb.port, ERROR_CODE_DUP, -1);
      return true;
    }
    return false;
  }

  @Route("lianjialink://vr/daikan_push_clicked")
  public static void handleVRDaikanPushClickedForLink(
      @Param("data") String data) {
    onDaikanPushClicked(data);
  }

  @Route("lianjiaalliance://vr/daikan_push_clicked")
  public static void handleVRDaikanPushClickedForAplus(
      @Param("data") String data) {
    onDaikanPushClicked(data);
  }

  @Route("lianjiaatom://vr/daikan_push_clicked")
  public static void handleVRDaikanPushClickedForAtom(
      @Param("data") String data) {
    onDaikanPushClicked(data);
  }

  @Route("lianjiadplus://vr/daikan_push_clicked")
  public static void handleVRDaikanPushClickedForDplus(
      @Param("data") String data) {
    onDaikanPushClicked(data);
  }

  @Route("beikesteward://vr/daikan_push_clicked")
  public static void handleVRDaikanPushClickedForHome(
      @Param("data") String data) {
    onDaikanPushClicked(data);
  }

  /**
   * Handles a tapped notification directly on the calling thread. It runs the same parse,
   * quick-expiry and busy checks as an arrival. It then sets handlingDaikanPushClick and either
   * confirms a grab order and opens its webview, or waits for a VR live-status answer before
   * opening the chat. Rejections use type 1 and source -1.
   */
  private static void onDaikanPushClicked(@Param("data") String data) {
    log("onHandleVRDaiKanPushClicked: gIsHandleVRDaikanPushClick: " + handlingDaikanPushClick);
    log("onHandleVRDaiKanPushClicked data = " + data);
    final ConversationBean conversation = GsonHelper.fromJson(data, ConversationBean.class);
    final SecondHandHouseCardBean secondHandHouseCardBean = conversation == null ? null
        : GsonHelper.fromJson(conversation.avatar, SecondHandHouseCardBean.class);
    if (secondHandHouseCardBean == null) {
      // With no card, the conversation id is used as the reported ucid when the conversation
      // itself parsed, otherwise "".
      reportRoomEvent(conversation != null ? conversation.id : "",
          VrSdkManager.getStaticUserInfo().getUserId(),
          "", 1, "", "", ERROR_CODE_PARSE, -1);
      return;
    }
    if (TextUtils.isEmpty(secondHandHouseCardBean.from_user_id)) {
      log("onHandleVRDaiKanPushClicked from_user_id is empty 使用 from_ucid = "
          + conversation.id);
      secondHandHouseCardBean.from_user_id = conversation.id;
    }
    log("onHandleVRDaiKanPushClicked: secondHandHouseCardBean: "
        + secondHandHouseCardBean);

    String invitationId = null;
    if (secondHandHouseCardBean.isGrabOrder()) {
      invitationId = secondHandHouseCardBean.invitation.id;
    }

    if (secondHandHouseCardBean.isGrabOrder()
        && secondHandHouseCardBean.invitation.isNotSend()) {
      // A quick-expired grab order sends the user to the main page instead of the card, then
      // reports the expiry with the invitation's action code as source.
      navigateToMainRouter();

      int channel = secondHandHouseCardBean.invitation.getActionCode();
      reportHouseEventWithSource("26058", secondHandHouseCardBean.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 1, -1, invitationId, secondHandHouseCardBean.port,
          channel);
      reportRoomEvent(secondHandHouseCardBean.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 1, invitationId, secondHandHouseCardBean.port,
          ERROR_CODE_QUICK_EXPIRED + channel, channel);
      return;
    }
    // The click event reports conversation.id as the sender, even when the card has its own
    // from_user_id.
    reportHouseEvent("26058", conversation.id + "",
        VrSdkManager.getStaticUserInfo().getUserId(),
        secondHandHouseCardBean.houseCode, 1, -1, invitationId, secondHandHouseCardBean.port);

    if (handleBusyOrDuplicate(conversation, secondHandHouseCardBean, invitationId)) return;

    // Returns without reporting while the IM path waits for its live-status answer.
    if (pendingOnlineDiakan) {// 将在线待办跳过，防止重复消息
      return;
    }

    // From here on, new arrivals and IM pushes are dropped until resetClickFlagDelayed clears the
    // flag three seconds after the outcome.
    handlingDaikanPushClick = true;
    if (System.currentTimeMillis() < secondHandHouseCardBean.validTime) {//接听代看
      if (secondHandHouseCardBean.isGrabOrder()) {
        makeSureGrabOrder(secondHandHouseCardBean, new ResultCallback() {
          @Override
          public void onResult(boolean success, int errorCode) {
            // The main page is opened first in both outcomes; a confirmed order then opens its
            // webview on top, and a refused one shows the too-late toast.
            navigateToMainRouter();
            if (!success) {
              Toast.makeText(
                  VrSdkManager.appContext,
                  VrSdkManager.appContext.getString(R.string.cl_graborder_too_late),
                  Toast.LENGTH_LONG)
                  .show();
            } else {
              openWebviewPage(secondHandHouseCardBean);
            }
            resetClickFlagDelayed();
          }
        });

      } else {
        final String finalInvitationId2 = invitationId;
        // One-element array so the query callback and the delayed fallback, both running on the
        // main looper, can share a flag. Whichever runs first opens the chat and schedules the
        // flag reset; the other only reports errors or does nothing.
        final boolean[] handled = new boolean[1];
        ResultCallback callback = new ResultCallback() {
          @Override
          public void onResult(boolean success, int errorCode) {
            if (!handled[0]) {
              handled[0] = true;
              openConversation(conversation, success);
              resetClickFlagDelayed();
            }
            if (!success) {
              // 上报错误
              reportRoomEvent(secondHandHouseCardBean.from_user_id,
                  VrSdkManager.getStaticUserInfo().getUserId(),
                  secondHandHouseCardBean.houseCode, 1, finalInvitationId2, secondHandHouseCardBean.port,
                  errorCode, -1);
            }
          }
        };

        if (secondHandHouseCardBean.isGrabOrder()) {
          queryGrabOrderLiveStatus(secondHandHouseCardBean.room_id,
              secondHandHouseCardBean.from_user_id,
              secondHandHouseCardBean.timeoutTime,
              callback);
        } else {
          queryVRLiveStatus(secondHandHouseCardBean.from_user_id,
              secondHandHouseCardBean.timeoutTime,
              callback);
        }
        // Fallback that opens the chat without card redirect extras once timeoutTime has passed
        // with no query answer. A query answering after the budget still reports its error but
        // does not open the chat a second time.
        mHandler.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                if (handled[0]) {
                  return;
                }
                handled[0] = true;
                openConversation(conversation, false);
                resetClickFlagDelayed();
              }
            },
            secondHandHouseCardBean.timeoutTime);
      }
    } else {//已超时，直接打开会话
      // Past the deadline the chat opens at once without redirect extras, and ERROR_CODE_TIMEOUT
      // is reported.
      openConversation(conversation, false);
      resetClickFlagDelayed();
      reportRoomEvent(secondHandHouseCardBean.from_user_id,
          VrSdkManager.getStaticUserInfo().getUserId(),
          secondHandHouseCardBean.houseCode, 1, invitationId,
          secondHandHouseCardBean.port, ERROR_CODE_TIMEOUT, -1);
    }
  }

  /**
   * Opens the main route of the host app from the application context and logs the target.
   */
  private static void navigateToMainRouter() {
    RouterHelper.navigate(VrSdkManager.appContext, RouterHelper.MainRoutes.MAIN_URL);
    VrLog.log("MainRouterUtil.start: " + RouterHelper.MainRoutes.MAIN_URL + " with context: " + VrSdkManager.appContext);
  }

  private static void resetClickFlagDelayed() {//延时
    // The three-second delay keeps arrivals and IM pushes suppressed briefly after a click is
    // resolved, so the same invitation's follow-up push is not handled again.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        handlingDaikanPushClick = false;
      }
    }, 3000L);
  }

  /**
   * Opens the card's schemeUrl inside the host's common webview route, passed as the key_url query
   * parameter, which Uri.Builder encodes. Schemes not listed in the switch keep the first route as
   * the default.
   */
  public static void openWebviewPage(SecondHandHouseCardBean secondHandHouseCardBean) {
    String scheme = VrSdkManager.getScheme();
    String url = "lianjialink://vr/common/webview";
    switch (scheme) {
      case "lianjialink":
        url = "lianjialink://vr/common/webview";
        break;
      case "lianjiaalliance":
        url = "lianjiaalliance://vr/common/webview";
        break;
      case "lianjiaatom":
        url = "lianjiaatom://vr/common/webview";
        break;
    }
    Uri uri = Uri.parse(url).buildUpon()
        .appendQueryParameter("key_url", secondHandHouseCardBean.schemeUrl).build();
    RouterHelper.navigate(VrSdkManager.appContext, uri.toString());
    VrLog.log("MainRouterUtil.start: " + uri.toString());
  }

  /**
   * The conversation id is always stored. The redirect URL and redirect scheme are added only when
   * fromCard is true, so a plain chat open carries no redirect.
   */
  private static Bundle buildConvBundle(long convId, String redirectUrl, String lastMsg,
      boolean fromCard) {
    Bundle bundle = new Bundle();
    bundle.putLong(KEY_CONV_ID, convId);

    if (fromCard) {
      bundle.putString(KEY_REDIRECT_URL, redirectUrl);
      bundle.putString(KEY_REDIRECT_SCHEME, lastMsg);
    }
    return bundle;
  }

  /**
   * The conversation's msgId is used as the chat id, title as the redirect URL and lastMsg as the
   * redirect scheme. fromCard is the live-status success, so redirects are attached only when the
   * room was confirmed live.
   */
  private static void openConversation(ConversationBean conversation, boolean fromCard) {
    Bundle bundle = buildConvBundle(conversation.msgId, conversation.title, conversation.lastMsg,
        fromCard);
    RouterHelper.navigateWithBundle(VrSdkManager.appContext, RouterHelper.ImRoutes.CHAT_DETAIL_URL,
        bundle);
  }

  /**
   * 打开会话页，并携带卡片的跳转链接
   */
  public static void openConversationWithBean(Context context, long convId,
      SecondHandHouseCardBean secondHandHouseCardBean) {
    // A null card still opens the chat with card redirects enabled, but the redirect URL and
    // scheme are both null.
    Bundle bundle = buildConvBundle(convId,
        secondHandHouseCardBean != null ? secondHandHouseCardBean.schemeUrl : null, null, true);
    RouterHelper.navigateWithBundle(context, RouterHelper.ImRoutes.CHAT_DETAIL_URL, bundle);
  }

  /**
   * Returns the same static instance the push paths check, so callers that change it affect which
   * later cards are refused.
   */
  public static DkPromptManager getGrabOrderState() {
    return grabOrderState;
  }
}

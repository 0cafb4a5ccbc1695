/*
 * Drives the viewing-prompt session. setEnabled(true) starts a 60-second countdown, registers an
 * IM notice callback and a force-finish receiver, vibrates in a loop and opens
 * MsgScreenPromptActivity with the data given to setPromptData; setEnabled(false) undoes these
 * steps and dismisses the screen. Three paths lead to setEnabled(false): an IM notice with action
 * 2 for the same conversation, the FORCE_FINISH_ACTION broadcast, and the countdown running out
 * while the message screen is not active. Each real change of the flag is reported to the IM side
 * through the router. setPromptData must come before enabling, because showMsgScreen reads
 * promptData.
 */
package com.cydetec.common.vr.daikan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;

import com.cydetec.common.vr.activity.MsgScreenPromptActivity;
import com.cydetec.common.vr.bean.SecondHandHouseCardBean;
import com.cydetec.common.vr.bean.VRNotice;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.SoundPlayer;
import com.cydetec.common.vr.util.BroadcastUtils;
import com.cydetec.common.vr.util.GsonHelper;
import com.cydetec.common.vr.util.RouterHelper;
import com.cydetec.router2.IRouterCallback;

/**
 * Description : 带看提示管理类，包括震动、倒计时、消息屏等
 */
public class DkPromptManager {
    /**
     * Broadcast action that any sender can use to turn the prompt off; FinishReceiver listens for
     * it only between the enable and disable transitions.
     */
    public static final String FORCE_FINISH_ACTION = "receiver_dk_prompter_force_finish_action";

    /**
     * Bundle key read by startActivitySafely; only when the arguments hold true under it is the
     * screen kept out of recent tasks, since Bundle.getBoolean gives false for a missing key.
     */
    private static final String FLAG_EXCLUDE_FROM_RECENTS = "flag_activity_exclude_from_recents";

    /// 是否启动
    private boolean enabled;

    /// 最大计时时间60秒
    private final long timeoutMs = 60 * 1000;
    /// 剩余计时时间
    private long remainingMs = timeoutMs;
    /**
     * At most one timer is live, because startCountdown cancels the previous one before replacing
     * it.
     */
    private CountDownTimer countDownTimer;
    private FinishReceiver finishReceiver;

    private PromptData promptData;
    /**
     * Set by onPromptShown and cleared by dismissMsgScreen, so it is true only between the screen
     * reporting itself up and the prompt being dismissed.
     */
    private boolean promptRunning;
    private SecondHandHouseCardBean houseCard;


    DkPromptManager() {
        finishReceiver = new FinishReceiver();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否正在显示消息屏
     */
    public boolean isScreenShowing() {
        // Reads a static flag on the activity class rather than state kept here; the countdown
        // uses it at timeout to decide whether to tear everything down.
        return MsgScreenPromptActivity.active;
    }

    /**
     * 消息屏已弹出且尚未关闭
     */
    public boolean isPromptRunning() {
        return promptRunning;
    }

    /**
     * Called by the message screen once it is up.
     */
    public void onPromptShown() {
        promptRunning = true;
    }


    public PromptData getPromptData() {
        return promptData;
    }

    public SecondHandHouseCardBean getHouseCard() {
        return houseCard;
    }

    /**
     * 启动关闭带看提示
     *
     * @param open 是否打开带看
     */
    public void setEnabled(boolean open) {
        // 状态不变，不进行操作
        if (open == enabled) {
            return;
        }
        VrLog.d("%s 开启提示 %s", "dk_prompt", open);
        // enabled is assigned before the steps run, so if one throws, the flag keeps the new
        // value, the remaining steps and the broadcast are skipped, and the error is only logged.
        try {
            enabled = open;
            if (enabled) {
                startCountdown(this.timeoutMs);
                registerNoticeCallback();
                registerFinishReceiver();
                startVibrate();
                clearState();
                // The screen opens last, after the countdown, callbacks and receiver are in place,
                // and is handed remainingMs as its time left.
                showMsgScreen();
            } else {
                stopCountdown();
                unregisterNoticeCallback();
                // Counterpart of registerFinishReceiver; the early return above keeps registration
                // and unregistration paired to real transitions.
                VrSdkManager.getApplicationContext().unregisterReceiver(finishReceiver);
                stopVibrate();
                hideNotification();
                dismissMsgScreen();
            }
            // Sent on both transitions, but only when the flag actually changed, because repeated
            // calls with the same value return early.
            sendEnabledBroadcast(enabled);
        } catch (Exception ex) {
            ex.printStackTrace();
            VrLog.error(ex, "%s 带看提示 error", "dk_prompt");
        }
    }

    public void setPromptData(PromptData data) {
        promptData = data;
        // The house card is parsed once from the houseInfo JSON and cached for getHouseCard.
        houseCard = GsonHelper.fromJson(data.getHouseInfo(), SecondHandHouseCardBean.class);
    }

    /// 注册消息结束的receiver
    void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FORCE_FINISH_ACTION);
        VrSdkManager.getApplicationContext().registerReceiver(finishReceiver, filter);
    }


    /// 注销转接消息，带看消息回调
    private void unregisterNoticeCallback() {
        RouterHelper.callRouterNoArgs(RouterHelper.ImRoutes.UNREGISTER_IM_NOTICE_URL);
    }


    /// 注册转接消息，带看消息回调
    private void registerNoticeCallback() {
        RouterHelper.callRouterWithCallback(RouterHelper.ImRoutes.REGISTER_IM_NOTICE_URL, new IRouterCallback() {
            @Override
            public void callback(String s) {
                VrLog.d("%s notice callback", "dk_prompt");
                VRNotice data = GsonHelper.fromJson(s, VRNotice.class);
                // A notice that parses to null is dropped.
                if (data == null) {
                    return;
                }
                // Only notices for the conversation in promptData count; for example convId 42
                // while prompting conversation 41 is ignored.
                if (data.convId != promptData.getConvId()) {
                    return;
                }
                //  结束带看
                if (data.action == 2) {
                    DkPromptManager.this.setEnabled(false);
                }
            }
        });
    }

    /**
     * 启动震动
     */
    public void startVibrate() {
        // The pattern {1000,1000,1000,1000} waits 1 s, vibrates 1 s, waits 1 s, vibrates 1 s, and
        // repeat index 0 restarts it, so it buzzes every other second until stopVibrate cancels
        // it.
        Vibrator vibrator = (Vibrator) VrSdkManager.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // 循环震动
        vibrator.vibrate(new long[]{1000, 1000, 1000, 1000}, 0);
    }

    /**
     * 停止震动
     */
    public void stopVibrate() {
        Vibrator vibrator = (Vibrator) VrSdkManager.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    public void clearState() {
    }

    /**
     * 停止提示声音
     */
    public void hideNotification() {
        // Only stops playback on the shared SoundPlayer instance.
        SoundPlayer.getInstance().stop();
    }

    /**
     * 开启倒计时
     */
    public void startCountdown(long countdown) {
        VrLog.d("%s start countdown %s", "dk_prompt", countdown);
        // 取消当前计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks once per second; onTick just records the time left, e.g. startCountdown(60000)
        // moves remainingMs to about 59000, 58000 and so on until onFinish.
        countDownTimer = new CountDownTimer(countdown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMs = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // 时间到达界面结束没显示
                VrLog.d("%s prompter 计时结束 screen show %s", "dk_prompt", isScreenShowing());
                // The prompt is switched off only when the screen is not active; otherwise the
                // countdown simply ends and the prompt stays enabled.
                if (!isScreenShowing()) {
                    // 关闭所有
                    setEnabled(false);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * 停止计时
     */
    public void stopCountdown() {
        VrLog.d("%s prompter 停止计时", "dk_prompt");
        // Resetting to the full 60000 ms means the next showMsgScreen passes the whole time again.
        remainingMs = timeoutMs;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 发送虚拟屏是否开启
     */
    private void sendEnabledBroadcast(boolean enabled) {
        // IM处理监听整个虚拟屏开关
        Bundle data = new Bundle();
        // The IM side reads the flag under the key "data".
        data.putBoolean("data", enabled);
        RouterHelper.callRouter(RouterHelper.ImRoutes.SET_VR_SCREEN_PROMPT_URL, data);
    }

    /**
     * 启动消息屏
     */
    public void showMsgScreen() {
        VrLog.d("%s show msg screen", "dk_prompt");
        // The current user's id goes to the screen alongside the sender's fromUcid.
        String ucid = VrSdkManager.getStaticUserInfo().getUserId();
        Bundle arguments = MsgScreenPromptActivity.createArguments(
                promptData.getAvatar(),
                promptData.getDisplayName(),
                promptData.getConvId(),
                promptData.getMsgId(),
                promptData.getHouseInfo(),
                promptData.getFromUcid(),
                ucid,
                remainingMs
        );
        // The application context is used here, which is why startActivitySafely adds
        // FLAG_ACTIVITY_NEW_TASK.
        startActivitySafely(VrSdkManager.getApplicationContext(), MsgScreenPromptActivity.class, arguments);
    }


    /**
     * 关闭消息屏
     */
    public void dismissMsgScreen() {
        VrLog.d("%s dismiss msg screen", "dk_prompt");
        // Cleared at once, while the screen is only asked to finish through a broadcast on its own
        // action, so it closes asynchronously.
        promptRunning = false;
        BroadcastUtils.sendBroadcastWithExtra(VrSdkManager.appContext, "receiver_MsgScreenPromptActivity_force_finish_action", "");
    }

    /**
     * 启动Activity，异常时只打印
     */
    private void startActivitySafely(Context context, Class<?> cls, Bundle arguments) {
        Intent intent = new Intent();
        if (arguments.getBoolean(FLAG_EXCLUDE_FROM_RECENTS)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        // Required because starting an activity from a non-Activity context without this flag
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(arguments);
        try {
            // Any failure to start is printed and swallowed, so the caller gets no signal that the
            // screen did not open.
            intent.setComponent(new ComponentName(context.getPackageName(), cls.getName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示数据对象
     */
    public static class PromptData {
        // 头像地址
        private String avatar;
        // 房源编号
        private String houseCode;
        // 显示名称
        private String displayName;
        // 会话 id
        private long convId;
        // 消息 id
        private long msgId;
        // 房源卡片信息
        private String houseInfo;
        // 消息发送人
        private String fromUcid;

        public String getAvatar() {
            return avatar;
        }

        public PromptData setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public String getDisplayName() {
            return displayName;
        }

        public PromptData setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public long getConvId() {
            return convId;
        }

        public PromptData setConvId(long convId) {
            this.convId = convId;
            return this;
        }

        public long getMsgId() {
            return msgId;
        }

        public PromptData setMsgId(long msgId) {
            this.msgId = msgId;
            return this;
        }

        public String getHouseInfo() {
            return houseInfo;
        }

        public PromptData setHouseInfo(String houseInfo) {
            this.houseInfo = houseInfo;
            return this;
        }

        public String getFromUcid() {
            return fromUcid;
        }

        public PromptData setFromUcid(String fromUcid) {
            this.fromUcid = fromUcid;
            return this;
        }

        public String getHouseCode() {
            return houseCode;
        }

        public PromptData setHouseCode(String houseCode) {
            this.houseCode = houseCode;
            return this;
        }

        @Override
        public String toString() {
            return "PromptData{" +
                    "avatar='" + avatar + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", convId=" + convId +
                    ", msgId=" + msgId +
                    ", houseInfo='" + houseInfo + '\'' +
                    ", fromUcid='" + fromUcid + '\'' +
                    ", houseCode='" + houseCode + '\'' +
                    '}';
        }
    }

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VrLog.d("%s prompter 收到结束广播", "dk_prompt");
            // The action is checked again even though the filter only matches FORCE_FINISH_ACTION.
            if (FORCE_FINISH_ACTION.equals(intent.getAction())) {
                setEnabled(false);
            }
        }
    }

}

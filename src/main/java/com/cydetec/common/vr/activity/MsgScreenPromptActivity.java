/*
 * Shows a translucent prompt for an incoming online viewing request, built from the extras that
 * createArguments packs: avatar, name, conversation and message ids, and house-card JSON. onCreate
 * checks the extras, binds the views, starts a countdown and registers a receiver for a
 * force-finish broadcast. The screen closes on timeout, on that broadcast, or after the user
 * responds. Responding either confirms a grab order through DaikanPushHandler and opens a web
 * page, or opens the chat conversation. The static fields active, remainingSeconds and
 * countdownMillis are shared with other classes and reset in onDestroy.
 */
package com.cydetec.common.vr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.bean.HouseCardBinder;
import com.cydetec.common.vr.bean.SecondHandHouseCardBean;
import com.cydetec.common.vr.daikan.DaikanPushHandler;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.AvatarUtils;
import com.cydetec.common.vr.util.GsonHelper;

public class MsgScreenPromptActivity extends ChatUiBaseActivity implements
		View.OnClickListener {
	private static final String avatarKey = "avatar";
	private static final String displayNameKey = "displayName";
	private static final String convIdKey = "convId";
	private static final String msgIdKey = "msgId";
	private static final String houseInfoKey = "houseInfo";
	private static final String fromUcidKey = "fromUcid";
	private static final String agentUcidKey = "agentUcid";

	private static final String millisInFutureKey = "millisInFuture";

	private ImageView avatarView;
	private TextView userNameView;
	private TextView titleView;
	private TextView countdownView;
	private LinearLayout responseLayout;
	/**
	 * True from a successful onCreate until onDestroy. It is static, so other code can see whether
	 * a prompt is showing.
	 */
	public static boolean active;
	private boolean responding = false;
	/**
	 * Whole seconds left at the last tick. This value is sent with the response event.
	 */
	public static long remainingSeconds;
	private CountDownTimer countDownTimer;

	// 数据
	private String avatar;
	private String displayName;
	private String houseInfo;
	private long convId;
	private long msgId;
	private String fromUcid;
	private String agentUcid;

	/**
	 * Countdown length in milliseconds, 60000 by default. readExtras overwrites it, and onDestroy
	 * restores the default for the next prompt.
	 */
	public static long countdownMillis = 1 * 60 * 1000;
	private boolean grabOrder;
	private String invitationId = "";
	public static final String forceFinishAction = "receiver_MsgScreenPromptActivity_force_finish_action";
	private ForceFinishReceiver receiver;
	/**
	 * Set by the receiver so that finish() leaves the grab-order state enabled when the close came
	 * from the broadcast.
	 */
	private boolean forcedFinish;

	@Override
	public void finish() {
		// On API 21 and above, the task is also removed from the recent-apps list.
		if (Build.VERSION.SDK_INT >= 21) {
			finishAndRemoveTask();
		} else {
			super.finish();
		}
		// Any close that is not forced, such as a timeout or a response, disables the grab-order
		// state.
		if (DaikanPushHandler.getGrabOrderState().isEnabled() && !forcedFinish) {
			DaikanPushHandler.getGrabOrderState().setEnabled(false);
		}
	}

	/**
	 * These keys must match the ones readExtras reads, because the bundle is read back from the
	 * intent extras.
	 */
	public static Bundle createArguments(String avatar, String displayName,
			long convId, long msgId, String houseInfo, //
			String fromUcid, String agentUcid, long millisInFuture) {
		Bundle bundle = new Bundle();
		bundle.putString(avatarKey, avatar);
		bundle.putString(displayNameKey, displayName);
		bundle.putLong(convIdKey, convId);
		bundle.putLong(msgIdKey, msgId);
		bundle.putString(houseInfoKey, houseInfo);
		bundle.putString(fromUcidKey, fromUcid);
		bundle.putString(agentUcidKey, agentUcid);
		bundle.putLong(millisInFutureKey, millisInFuture);
		return bundle;
	}

	/**
	 * Returns false for a null bundle, when either id is missing (read as -1), or when houseInfo
	 * is null. The avatar, name and ucid values may still be null.
	 */
	private boolean readExtras(@Nullable Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return false;
		}
		avatar = savedInstanceState.getString(avatarKey);
		displayName = savedInstanceState.getString(displayNameKey);
		houseInfo = savedInstanceState.getString(houseInfoKey);
		convId = savedInstanceState.getLong(convIdKey, -1);
		msgId = savedInstanceState.getLong(msgIdKey, -1);
		fromUcid = savedInstanceState.getString(fromUcidKey);
		agentUcid = savedInstanceState.getString(agentUcidKey);
		// If the key is absent, getLong returns 0 and the countdown gets length 0.
		countdownMillis = savedInstanceState.getLong(millisInFutureKey);

		return convId != -1 && msgId != -1 && houseInfo != null;
	}

	@Override
	protected int getThemeRes() {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set here as well as by the base class through getThemeRes. The window is
		// given a transparent background and no animation before super.onCreate.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(0);

		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.cl_activity_msg_screen_prompt);
		// On failure the method returns before the timer and receiver exist, so onDestroy skips
		// cancelling and unregistering them.
		if (!readExtras(getIntent().getExtras())) {
			VrLog.d("%s checkExtraFailed", "dk_prompt");
			finish();
			return;
		}

		initViews();
		active = true;
		DaikanPushHandler.getGrabOrderState().onPromptShown();
		this.receiver = new ForceFinishReceiver();
		registerForceFinishReceiver();
	}

	private void registerForceFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(forceFinishAction);
		registerReceiver(receiver, intentFilter);
	}

	private class ForceFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			VrLog.d("%s screen 收到关闭广播", "dk_prompt");
			// The action is checked even though the filter registers only this one action.
			if (forceFinishAction.equals(intent.getAction())) {
				forcedFinish = true;
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Resets the shared statics so the next prompt starts from 60 seconds and reports no
		// leftover time.
		active = false;
		remainingSeconds = 0;
		countdownMillis = 1 * 60 * 1000;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void initViews() {
		avatarView = findView(AppResources.id.iv_avatar);
		userNameView = findView(AppResources.id.tv_user_name);
		titleView = findView(AppResources.id.tv_title);
		countdownView = findView(AppResources.id.tv_countdown);
		responseLayout = findView(AppResources.id.ll_response_immediately);
		if (!TextUtils.isEmpty(avatar)) {
			AvatarUtils.loadAvatar(this, avatar, avatarView,
					AppResources.dimen.cl_chatui_dimen_50dp, AppResources.dimen.cl_chatui_dimen_50dp, false);
		}
		if (!TextUtils.isEmpty(displayName)) {
			userNameView.setText(displayName);
		}
		showTitle();
		responseLayout.setOnClickListener(this);
		VrLog.d("%s screen 开始计时 %s", "dk_prompt", countdownMillis);
		// The timer ticks once a second, so both the display and remainingSeconds update every
		// 1000 ms.
		countDownTimer = new CountDownTimer(countdownMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds, truncated: 45300 ms shows "00:45", 5000 ms "00:05", 60000 ms "01:00".
				long second = millisUntilFinished / 1000;
				countdownView.setText(String.format("%02d:%02d", second / 60, second % 60));
				remainingSeconds = second;
			}

			@Override
			public void onFinish() {
				VrLog.d("%s screen 计时结束", "dk_prompt");
				// A timeout counts as a non-forced finish, so it also disables the grab-order
				// state.
				finish();
			}
		};
		countDownTimer.start();

		// houseInfo is parsed separately here, in loadHouseCard and in onResponseClicked. A null
		// result skips the grab-order check and the event report.
		SecondHandHouseCardBean houseCard = GsonHelper.fromJson(houseInfo,
				SecondHandHouseCardBean.class);
		if (houseCard == null) {
			return;
		}
		grabOrder = houseCard.isGrabOrder();
		if (grabOrder) {
			// For a non-grab order the field keeps its initial empty string.
			invitationId = houseCard.invitation.id;
		}
		// Reports that the prompt was shown, with a remaining-time argument of -1; the click event
		// reports the real remaining seconds.
		DaikanPushHandler.reportHouseEvent("26059", fromUcid, agentUcid,
				houseCard.houseCode, 0, (-1), invitationId, houseCard.port);
	}

	private void showTitle() {
		titleView.setText(AppResources.string.cl_chatui_request_online_daikan);
		loadHouseCard();
	}

	private void loadHouseCard() {
		SecondHandHouseCardBean houseCardData = GsonHelper.fromJson(houseInfo,
				SecondHandHouseCardBean.class);
		if (houseCardData == null) {
			return;
		}
		HouseCardBinder.HouseCardHolder holder = new HouseCardBinder.HouseCardHolder(
				this);
		HouseCardBinder.bindHouseCard(this, holder, houseCardData, null, null,
				getDefaultImageRes());
	}

	private int getDefaultImageRes() {
		return AppResources.drawable.cl_chatui_card_default_image_long;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.id.ll_response_immediately) {
			onResponseClicked();
		}
	}

	@Override
	public void onBackPressed() {// 按返回键什么也不做

	}

	private void onResponseClicked() {
		// Blocks a second tap while a grab-order request or a chat launch is still in progress.
		if (responding) {
			Toast.makeText(VrSdkManager.appContext, getString(AppResources.string.cl_graborder_wait_please),
					Toast.LENGTH_SHORT).show();
			return;
		}
		SecondHandHouseCardBean houseCard = GsonHelper.fromJson(houseInfo,
				SecondHandHouseCardBean.class);
		if (houseCard == null) {
			return;
		}
		// This local shadows the field and stays null, not empty, for a non-grab order.
		String invitationId = null;
		if (houseCard.isGrabOrder()) {
			invitationId = houseCard.invitation.id;
		}
		// remainingSeconds is at most 60 here by default, so the int cast cannot overflow.
		DaikanPushHandler.reportHouseEvent("26060", fromUcid, agentUcid,
				houseCard.houseCode, 0, (int) remainingSeconds, invitationId,
				houseCard.port);
		if (houseCard.isGrabOrder()) {
			// Set before the asynchronous call and cleared in the callback. Because of this,
			// repeated taps get the wait toast until the result arrives.
			responding = true;
			DaikanPushHandler.makeSureGrabOrder(houseCard,
					new DaikanPushHandler.ResultCallback() {
						@Override
						public void onResult(boolean isSuccess, int code) {
							if (!isSuccess) {
								Toast.makeText(
										VrSdkManager.appContext,
										getString(AppResources.string.cl_graborder_too_late),
										Toast.LENGTH_LONG).show();
								// A failed grab, for example when another agent took the order,
								// closes the screen after the too-late toast.
								finish();
								responding = false;
								return;
							}
							DaikanPushHandler.openWebviewPage(houseCard);
							VrLog.d("%s screen 点击进入 vr", "dk_prompt");

							finish();
							responding = false;
						}
					});
		} else {
			responding = true;
			// The chat path runs synchronously: enterChat finishes the activity and clears
			// responding itself.
			enterChat(houseCard);
		}
	}

	private void enterChat(SecondHandHouseCardBean houseCard) {
		DaikanPushHandler.openConversationWithBean(this, convId, houseCard);
		VrLog.d("%s screen 进入 chat", "dk_prompt");
		finish();
		responding = false;
	}

}

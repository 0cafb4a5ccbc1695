/*
 * Gathers resource ids from the generated R class into nested holder classes of static int and
 * int[] fields, each copying one R entry. Callers can then name a resource through these holders
 * instead of R. Every field is set when its holder class is first loaded and is only ever read
 * afterwards. The same id can appear in more than one holder, and both fields then hold the same
 * value.
 */
package com.cydetec.common.vr.base;

import com.cydetec.common.vr.R;

/**
 * Exposes the library's resource ids as constants under one class. The R-style holders (id, layout,
 * string, dimen, drawable) and the named holders (IdRes2, LayoutRes2, StringRes, ...) are the same
 * table; each resource is listed in the holder its callers use.
 */
public final class AppResources {

    /**
     * String resource ids, resolved to text with Context.getString or Resources.getString.
     */
    public static final class StringRes {
        public static final int cl_android_permission = R.string.cl_android_permission;
        public static final int cl_down_load_has = R.string.cl_down_load_has;
        public static final int cl_down_load_no = R.string.cl_down_load_no;
        public static final int cl_download_permission_des = R.string.cl_download_permission_des;
        public static final int cl_permission_cancel = R.string.cl_permission_cancel;
        public static final int cl_permission_set = R.string.cl_permission_set;
        public static final int house_sms_share_content = R.string.house_sms_share_content;
        /**
         * cl_network_nowifi_title and cl_network_nowifi_content are repeated in the string holder
         * below with the same ids.
         */
        public static final int cl_network_nowifi_title = R.string.cl_network_nowifi_title;
        public static final int cl_network_nowifi_content = R.string.cl_network_nowifi_content;
        /**
         * cl_btn_positive and cl_btn_negative also appear in the lowercase string holder. Both
         * copies hold the same id, so either works.
         */
        public static final int cl_btn_positive = R.string.cl_btn_positive;
        public static final int cl_btn_negative = R.string.cl_btn_negative;
        public static final int cl_permission_overlay = R.string.cl_permission_overlay;
        public static final int cl_permission_small = R.string.cl_permission_small;
        public static final int cl_text_vr_not_support_title = R.string.cl_text_vr_not_support_title;
        public static final int cl_text_vr_not_support_des = R.string.cl_text_vr_not_support_des;
        public static final int cl_text_vr_not_support_btn_stop = R.string.cl_text_vr_not_support_btn_stop;
        public static final int cl_text_vr_not_support_btn_go_on = R.string.cl_text_vr_not_support_btn_go_on;
        public static final int cl_wx_first = R.string.cl_wx_first;
    }

    /**
     * View ids for findViewById. An id only matches a view in a layout that declares it.
     */
    public static final class IdRes2 {
        public static final int dialog_title = R.id.dialog_title;
        public static final int dialog_message = R.id.dialog_message;
        public static final int btn_dialog_ok = R.id.btn_dialog_ok;
        public static final int btn_dialog_cancel = R.id.btn_dialog_cancel;
        public static final int warn_dialog_title = R.id.warn_dialog_title;
        public static final int warn_dialog_message = R.id.warn_dialog_message;
        public static final int warn_btn_dialog_ok = R.id.warn_btn_dialog_ok;
        public static final int warn_btn_dialog_cancel = R.id.warn_btn_dialog_cancel;
        /**
         * The ids are grouped by the name prefixes they share. The prefix alone does not tell
         * which layout holds each view.
         */
        public static final int cl_down_loading_percent = R.id.cl_down_loading_percent;
        public static final int cl_down_loading_des = R.id.cl_down_loading_des;
        public static final int progress_circle = R.id.progress_circle;
        public static final int loading_anim = R.id.loading_anim;
        public static final int loadingView = R.id.loadingView;
        public static final int logoView = R.id.logoView;
        public static final int progressCircle = R.id.progressCircle;
        public static final int progressBar = R.id.progressBar;
        public static final int vrLoadingView = R.id.vrLoadingView;
        public static final int cl_title_layout = R.id.cl_title_layout;
        public static final int cl_title_des = R.id.cl_title_des;
        public static final int cl_title_layout_pull = R.id.cl_title_layout_pull;
        public static final int iv_second_hand_house_image = R.id.iv_second_hand_house_image;
        public static final int tv_house_source_title = R.id.tv_house_source_title;
        public static final int tv_house_source_description = R.id.tv_house_source_description;
        public static final int tv_house_source_price_tag = R.id.tv_house_source_price_tag;
        public static final int divider = R.id.divider;
        public static final int ll_button_container = R.id.ll_button_container;
        public static final int btn_action_1 = R.id.btn_action_1;
        public static final int btn_action_2 = R.id.btn_action_2;
        public static final int container = R.id.container;
        public static final int vrView = R.id.vrView;
        public static final int webView_container = R.id.webView_container;
        public static final int circleProgressGroup = R.id.circleProgressGroup;
        public static final int horizontalLoadingGroup = R.id.horizontalLoadingGroup;
        public static final int state_layout = R.id.state_layout;
        public static final int iv_cover = R.id.iv_cover;
        public static final int warn_layout = R.id.warn_layout;
        public static final int base_title_center_title = R.id.base_title_center_title;
        public static final int base_title_bar = R.id.base_title_bar;
        public static final int base_title_right_container = R.id.base_title_right_container;
        public static final int container_layout = R.id.container_layout;
        public static final int vr_native = R.id.vr_native;
        public static final int base_title_left_container = R.id.base_title_left_container;
        public static final int tipBackView = R.id.tipBackView;
        public static final int tipTextView = R.id.tipTextView;
        public static final int webViewContainer = R.id.webViewContainer;
        public static final int topView = R.id.topView;
        public static final int closeBt = R.id.closeBt;
        public static final int refreshBt = R.id.refreshBt;
        /**
         * This run of memory ids is only a list of view ids; the values shown are filled in by
         * whatever code finds these views.
         */
        public static final int sysTotalMemory = R.id.sysTotalMemory;
        public static final int sysAvaiMemory = R.id.sysAvaiMemory;
        public static final int appMaxMemory = R.id.appMaxMemory;
        public static final int appTotalMemory = R.id.appTotalMemory;
        public static final int appAvaiMemory = R.id.appAvaiMemory;
        public static final int appTotalUsedMemory = R.id.appTotalUsedMemory;
        public static final int appJavaMemory = R.id.appJavaMemory;
        public static final int appNativeMemory = R.id.appNativeMemory;
        public static final int appGraphicsMemory = R.id.appGraphicsMemory;
        public static final int appCodeMemory = R.id.appCodeMemory;
        public static final int appStackMemory = R.id.appStackMemory;
        public static final int appOtherMemory = R.id.appOtherMemory;
    }

    /**
     * Layout ids, passed to LayoutInflater.inflate or setContentView.
     */
    public static final class LayoutRes2 {
        public static final int cl_confirm_dialog = R.layout.cl_confirm_dialog;
        public static final int cl_confirm_dialog_warn = R.layout.cl_confirm_dialog_warn;
        public static final int cl_dialog_down_loading = R.layout.cl_dialog_down_loading;
        public static final int cl_dialog_down_finish = R.layout.cl_dialog_down_finish;
        public static final int cl_loading_with_anim = R.layout.cl_loading_with_anim;
        public static final int cl_loading_group_circle = R.layout.cl_loading_group_circle;
        public static final int cl_loading_group_horizontal = R.layout.cl_loading_group_horizontal;
        /**
         * The four cl_progresslayout_* layouts sit next to the ProgressLayout styleable attributes
         * below, whose attributes can also take layout references.
         */
        public static final int cl_progresslayout_loading = R.layout.cl_progresslayout_loading;
        public static final int cl_progresslayout_no_data = R.layout.cl_progresslayout_no_data;
        public static final int cl_progresslayout_no_net = R.layout.cl_progresslayout_no_net;
        public static final int cl_progresslayout_load_failed = R.layout.cl_progresslayout_load_failed;
        public static final int cl_webview_container = R.layout.cl_webview_container;
        public static final int cl_vr_webview_layout2 = R.layout.cl_vr_webview_layout2;
        public static final int cl_float_webview_container2 = R.layout.cl_float_webview_container2;
        public static final int cl_layout_memory_tip = R.layout.cl_layout_memory_tip;
    }

    /**
     * Style ids. An id carries no attribute values itself; they are read when a theme or view
     * applies the style.
     */
    public static final class StyleRes {
        public static final int CLDialog = R.style.CLDialog;
        public static final int CLLoadingDialog = R.style.CLLoadingDialog;
        public static final int CLTheme_WhiteAnimation = R.style.CLTheme_WhiteAnimation;
    }

    /**
     * Each int[] is the attribute array passed to obtainStyledAttributes. Each int after it is an
     * index into the TypedArray that call returns, for that array only.
     */
    public static final class Styleable {
        /**
         * Assigning an array copies only the reference, so this field and R.styleable point to the
         * same array object.
         */
        public static final int[] cl_roundCornerLinearLayout = R.styleable.cl_roundCornerLinearLayout;
        public static final int cl_roundCornerLinearLayout_corner_color = R.styleable.cl_roundCornerLinearLayout_corner_color;
        public static final int cl_roundCornerLinearLayout_top_left_radius = R.styleable.cl_roundCornerLinearLayout_top_left_radius;
        public static final int cl_roundCornerLinearLayout_top_right_radius = R.styleable.cl_roundCornerLinearLayout_top_right_radius;
        public static final int cl_roundCornerLinearLayout_bottom_left_radius = R.styleable.cl_roundCornerLinearLayout_bottom_left_radius;
        public static final int cl_roundCornerLinearLayout_bottom_right_radius = R.styleable.cl_roundCornerLinearLayout_bottom_right_radius;
        /**
         * Index constants such as ProgressLayout_loading_layout are valid only against a
         * TypedArray obtained with this ProgressLayout array.
         */
        public static final int[] ProgressLayout = R.styleable.ProgressLayout;
        public static final int ProgressLayout_loading_layout = R.styleable.ProgressLayout_loading_layout;
        public static final int ProgressLayout_no_content_content = R.styleable.ProgressLayout_no_content_content;
        public static final int ProgressLayout_network_error_content = R.styleable.ProgressLayout_network_error_content;
        public static final int ProgressLayout_failed_content = R.styleable.ProgressLayout_failed_content;
        /**
         * Likewise, the VrLoadingView_* indexes apply only to a TypedArray obtained with
         * VrLoadingView.
         */
        public static final int[] VrLoadingView = R.styleable.VrLoadingView;
        public static final int VrLoadingView_repeat = R.styleable.VrLoadingView_repeat;
        public static final int VrLoadingView_showcircle = R.styleable.VrLoadingView_showcircle;
        public static final int VrLoadingView_src = R.styleable.VrLoadingView_src;
    }

    /**
     * A second styleable holder, kept apart from Styleable. Its indexes pair only with
     * cl_aspectRatioImageView.
     */
    public static final class StyleableRes2 {
        public static final int[] cl_aspectRatioImageView = R.styleable.cl_aspectRatioImageView;
        public static final int cl_aspectRatioImageView_aspect_ratio = R.styleable.cl_aspectRatioImageView_aspect_ratio;
        public static final int cl_aspectRatioImageView_dominant_measurement = R.styleable.cl_aspectRatioImageView_dominant_measurement;
    }

    /**
     * Drawable ids, resolved with ContextCompat.getDrawable or a view's setImageResource and
     * setBackgroundResource.
     */
    public static final class DrawableRes {
        public static final int vr_loading = R.drawable.vr_loading;
        public static final int vrbg = R.drawable.vrbg;
        public static final int vrlogo_prirevio_decoration = R.drawable.vrlogo_prirevio_decoration;
        public static final int vr_small_window_tip_bg = R.drawable.vr_small_window_tip_bg;
        public static final int vr_small_window_tip_bg2 = R.drawable.vr_small_window_tip_bg2;
    }

    /**
     * Raw resource ids, opened as byte streams with Resources.openRawResource rather than parsed
     * as a resource type.
     */
    public static final class RawRes {
        public static final int vertex_skybox = R.raw.vertex_skybox;
        public static final int fragment_skybox = R.raw.fragment_skybox;
    }

    /**
     * Color id, resolved with getColor, which returns the packed ARGB int.
     */
    public static final class ColorRes {
        public static final int cl_chatui_override_main_bg_color = R.color.cl_chatui_override_main_bg_color;
    }

    /**
     * Dimension ids. getDimension and getDimensionPixelSize convert the stored value to pixels for
     * the current display density.
     */
    public static final class DimenRes2 {
        public static final int vr_small_window_width = R.dimen.vr_small_window_width;
        public static final int vr_small_window_height = R.dimen.vr_small_window_height;
        public static final int vr_small_window_radius = R.dimen.vr_small_window_radius;
    }

    /**
     * Lowercase holders named after R's own nested classes, so a call written against R can switch
     * to AppResources by changing only the outer class name.
     */
    public static final class id {
        public static final int iv_avatar = R.id.iv_avatar;
        public static final int tv_user_name = R.id.tv_user_name;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_countdown = R.id.tv_countdown;
        public static final int ll_response_immediately = R.id.ll_response_immediately;
    }

    public static final class layout {
        public static final int cl_activity_msg_screen_prompt = R.layout.cl_activity_msg_screen_prompt;
    }

    /**
     * Repeats some StringRes entries, for example cl_btn_negative and cl_network_nowifi_title,
     * with identical ids.
     */
    public static final class string {
        public static final int cl_btn_negative = R.string.cl_btn_negative;
        public static final int cl_btn_positive = R.string.cl_btn_positive;
        public static final int cl_chatui_request_online_daikan = R.string.cl_chatui_request_online_daikan;
        public static final int cl_graborder_too_late = R.string.cl_graborder_too_late;
        public static final int cl_graborder_wait_please = R.string.cl_graborder_wait_please;
        public static final int cl_network_nowifi_content = R.string.cl_network_nowifi_content;
        public static final int cl_network_nowifi_title = R.string.cl_network_nowifi_title;
    }

    /**
     * Resolves to pixels the same way as DimenRes2.
     */
    public static final class dimen {
        public static final int cl_chatui_dimen_50dp = R.dimen.cl_chatui_dimen_50dp;
    }

    /**
     * A drawable id kept apart from DrawableRes. Both holders resolve ids the same way.
     */
    public static final class drawable {
        public static final int cl_chatui_card_default_image_long = R.drawable.cl_chatui_card_default_image_long;
    }
}

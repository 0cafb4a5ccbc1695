/*
 * Carries out the VR page's JS bridge requests on native views and on the device. Titles and right
 * buttons go to views found once in the root layout, copies go through the fragment, and images
 * are fetched or decoded to bytes and then written by saveToGallery. Every method that takes a
 * ResultCallback calls onSuccess or onFailure once on each path through it. Button clicks and JS
 * callbacks are handed back to the VrView.
 */
package com.cydetec.common.vr.webview;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.bridge.ButtonInfo;
import com.cydetec.common.vr.bridge.HybridBridge;
import com.cydetec.common.vr.bridge.TitleBarHandler;
import com.cydetec.common.vr.bridge.WebActionHandler;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.util.VideoDownloader;
import com.cydetec.imageloader2.loader.GlideApp;
import com.homelink.ljpermission.LjPermissionUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The VR page's side of its JS bridge (HybridBridge): the title bar (title, shown or hidden, right
 * buttons), copying as the page's copyString action does, images saved where the page saves media
 * (DCIM/Camera, then the media scan), and the page's JS callbacks.
 */
class VrPageHandler implements WebActionHandler, TitleBarHandler {
    /**
     * Supplies the activity, which is checked for null before each action that needs it, and the
     * clipboard copy.
     */
    private final VrWebviewFragment page;
    private final VrView vrView;
    /**
     * The three views are looked up once from the root view, so the layout passed in must contain
     * their ids.
     */
    private final View titleBar;
    private final TextView titleView;
    private final ViewGroup rightButtons;

    VrPageHandler(VrWebviewFragment page, VrView vrView, View rootView) {
        this.page = page;
        this.vrView = vrView;
        titleBar = rootView.findViewById(AppResources.IdRes2.base_title_bar);
        titleView = rootView.findViewById(AppResources.IdRes2.base_title_center_title);
        rightButtons = rootView.findViewById(AppResources.IdRes2.base_title_right_container);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setPageTitle(String title, HybridBridge.ResultCallback resultCallback) {
        // Always reports success; the callback must not be null.
        setTitle(title);
        resultCallback.onSuccess();
    }

    /** isShow: "1" or "true" shows the title bar, anything else hides it. */
    @Override
    public void changeTitleBarStyle(String isShow, HybridBridge.ResultCallback resultCallback) {
        // parseBoolean ignores case, so "TRUE" also shows the bar, while "0", "" and null hide it.
        titleBar.setVisibility("1".equals(isShow) || Boolean.parseBoolean(isShow) ? View.VISIBLE : View.GONE);
        resultCallback.onSuccess();
    }

    @Override
    public void copyString(String content, HybridBridge.ResultCallback resultCallback) {
        Activity activity = page.getActivity();
        // Empty text is reported as a failure and nothing is copied.
        if (activity == null || TextUtils.isEmpty(content)) {
            resultCallback.onFailure();
            return;
        }
        page.copyToClipboard(activity, content);
        resultCallback.onSuccess();
    }

    @Override
    public void saveImageUrl(final String url, final HybridBridge.ResultCallback resultCallback) {
        final Activity activity = page.getActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            resultCallback.onFailure();
            return;
        }
        // Glide downloads the image to a cache file first; its bytes are then read whole and saved
        // under a name taken from the URL.
        GlideApp.with(activity).downloadOnly().load(url).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                // The array is sized from the file length, and readFully either fills all of it or
                // throws.
                byte[] bytes = new byte[(int) resource.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(resource))) {
                    in.readFully(bytes);
                } catch (IOException e) {
                    VrLog.error(e, "saveImageUrl %s", url);
                    resultCallback.onFailure();
                    return;
                }
                String name = Uri.parse(url).getLastPathSegment();
                // getName keeps only the last name element, so a path ending in /img/room.png
                // gives room.png; with no usable name, the current time plus .jpg is used.
                name = name == null ? null : new File(name).getName();
                saveToGallery(activity, bytes, TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".jpg" : name, resultCallback);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                resultCallback.onFailure();
            }
        });
    }

    /** data: the image's bytes in Base64, alone or as a data URL (data:image/png;base64,...). */
    @Override
    public void saveImage(String data, HybridBridge.ResultCallback resultCallback) {
        Activity activity = page.getActivity();
        byte[] bytes = null;
        try {
            // Everything after the first comma is decoded; without a comma indexOf gives -1, so
            // the whole string is decoded. Invalid Base64 throws IllegalArgumentException, which
            // leaves bytes null and fails the call.
            bytes = data == null ? null : Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            VrLog.error(e, "saveImage");
        }
        if (activity == null || bytes == null || bytes.length == 0) {
            resultCallback.onFailure();
            return;
        }
        // Only a data URL starting with data:image/png gets .png; plain Base64 and other types get
        // .jpg. data is non-null here because bytes was decoded from it.
        String name = System.currentTimeMillis() + (data.startsWith("data:image/png") ? ".png" : ".jpg");
        saveToGallery(activity, bytes, name, resultCallback);
    }

    /** As the page saves media: with the storage permission, into DCIM/Camera, then the media scan. */
    private void saveToGallery(final Activity activity, final byte[] bytes, final String name,
                               final HybridBridge.ResultCallback resultCallback) {
        LjPermissionUtil.with(activity)
                .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                    @Override
                    public void onPermissionResult(List<String> grantedPermission, List<String> deniedPermission) {
                        // A denied storage permission fails the save before anything is written.
                        if (deniedPermission != null && !deniedPermission.isEmpty()) {
                            resultCallback.onFailure();
                            return;
                        }
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                        File file = new File(dir, name);
                        // mkdirs creates DCIM/Camera when it is missing and does nothing when it
                        // exists; the stream overwrites any existing file of the same name.
                        dir.mkdirs();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(bytes);
                        } catch (IOException e) {
                            VrLog.error(e, "save image %s", file);
                            resultCallback.onFailure();
                            return;
                        }
                        // The scan makes the new file appear in gallery apps; it runs only after a
                        // successful write.
                        VideoDownloader.notifyMediaScanner(activity, file.getAbsolutePath());
                        resultCallback.onSuccess();
                    }
                }).begin();
    }

    @Override
    public void setRightButtons(@Nullable List<ButtonInfo> buttons) {
        setRightButtonList(buttons);
    }

    /**
     * One text button each (label, else name); a click fires its action URL, with its function
     * to answer when it names one.
     */
    @Override
    public void setRightButtonList(@Nullable List<ButtonInfo> buttons) {
        // Clearing first makes each call replace the previous buttons; a null list just removes
        // them all.
        rightButtons.removeAllViews();
        if (buttons == null) {
            return;
        }
        for (final ButtonInfo button : buttons) {
            TextView view = new TextView(rightButtons.getContext());
            view.setText(TextUtils.isEmpty(button.label) ? button.name : button.label);
            view.setTextColor(Color.WHITE);
            view.setGravity(android.view.Gravity.CENTER);
            // Padding is in pixels, and the text size, applied only when above 0, is in sp, the
            // TextView default unit.
            view.setPadding(24, 0, 24, 0);
            if (button.textSize > 0) {
                view.setTextSize(button.textSize);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty function name routes the URL through handleActionUrl; otherwise
                    // performAction receives the URL and the function name together.
                    if (TextUtils.isEmpty(button.functionName)) {
                        vrView.handleActionUrl(button.actionUrl);
                    } else {
                        vrView.performAction(button.actionUrl, button.functionName);
                    }
                }
            });
            // The created view is kept on its ButtonInfo.
            button.view = view;
            rightButtons.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The VR page opens and closes without a navigation animation of its own: nothing to switch. */
    @Override
    public void openNaviAnimation(String isAnimated) {
        VrLog.d("openNaviAnimation %s", isAnimated);
    }

    @Override
    public void invokeJsCallback(String jsFunc, String jsCallback) {
        // Hands both names to the VrView, with the callback name first.
        vrView.callJsFunction(jsCallback, jsFunc);
    }

    // the page bridge never opens or closes pages through its web action handler
    @Override
    public void openPage(String url, String selector) {
    }

    @Override
    public void closePage(String url, String selector) {
    }
}

/*
 * Downloads one video at a time into the public DCIM/Camera folder through FileDownloader, using
 * one shared instance. downloadWithListener stores the url, a weak reference to the Activity and
 * an optional listener, then asks for storage permissions. On grant it builds the target path and
 * calls startDownload. The download listener shows a progress dialog, registers the finished file
 * with the media scanner, then shows a result dialog. If onPause has been called, the outcome is
 * held in a pending flag until onResume replays it. reset clears all shared state so later
 * callbacks return early.
 */
package com.cydetec.common.vr.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.homelink.ljpermission.LjPermissionUtil;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.view.ConfirmDialog;
import com.cydetec.common.vr.view.DownLoadingDialog;
import com.cydetec.common.vr.view.DownloadFinishDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class VideoDownloader {
    /**
     * Invoked only when no permission was denied, with the request code, the permissions asked for
     * and those granted.
     */
    private interface PermissionCallback {
        void onResult(int code, String[] permissions, List<String> grantedPermissions);
    }

    /**
     * Called on success only, after the finish dialog's delayed dismissal, and only if the
     * Activity was still alive to show it.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Passed through requestPermissions to the callback as its code.
     */
    public static final int PERMISSION_REQUEST_CODE = 1987;
    /**
     * Sentinel meaning no task has been started. pauseTask and deleteTask do nothing while taskId
     * holds it, and reset restores it.
     */
    public static final int NO_TASK_ID = -100;

    /**
     * startDownload reads url and filePath from these fields rather than taking arguments;
     * filePath is set only after permission is granted.
     */
    private String url;
    private String filePath;
    private String directory;

    /**
     * Weak so the shared instance does not keep an Activity alive. It is null before the first
     * download and after reset, and the listener callbacks check for that to stop early.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on the first progress callback and dismissed on completion, error or reset.
     */
    private DownLoadingDialog progressDialog;
    private OnCompleteListener completeListener;

    /**
     * Holds the id returned by start(), which pauseTask and deleteTask pass to FileDownloader.
     */
    private int taskId = NO_TASK_ID;
    // 下载任务完成事件暂存
    private boolean completedPending = false;
    /**
     * Set when an error arrives while paused. completed clears it and error clears
     * completedPending, so at most one outcome waits for onResume.
     */
    private boolean errorPending = false;

    /**
     * Set by onPause and cleared by onResume or reset; while it is set, result dialogs are
     * deferred instead of shown.
     */
    private boolean paused = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization ensures that happens once.
     */
    private static class InstanceHolder {
        private static VideoDownloader INSTANCE = new VideoDownloader();
    }

    private VideoDownloader() {
    }

    public static VideoDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns without calling back when the Activity is gone or finishing, or when no permissions
     * are given, so the download then never starts. Any denial skips the callback and goes to the
     * settings dialog check.
     */
    private void requestPermissions(String[] permissions, int requestCode, PermissionCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || permissions == null || permissions.length == 0) {
            return;
        }
        LjPermissionUtil.with(activity)
                .requestPermissions(permissions)
                .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                    @Override
                    public void onPermissionResult(List<String> grantedPermission, List<String> deniedPermission) {
                        if (deniedPermission != null && deniedPermission.size() > 0) {
                            // If there are several permissions denied,
                            // whether all permissions were neverAllowed is not for certain,
                            // so we just check the first permission in the deniedList.
                            boolean neverAllowed = LjPermissionUtil.isAlwaysDeniedPermission(activity, deniedPermission.get(0));
                            showPermissionSettingsDialog(neverAllowed);
                        } else {
                            if (callback != null) {
                                callback.onResult(requestCode, permissions, grantedPermission);
                            }
                        }
                    }
                })
                .begin();
    }

    /**
     * Offers the settings page, because a permission the user has denied permanently can no longer
     * be requested from inside the app.
     */
    private void showPermissionSettingsDialog(boolean neverAllowed) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An ordinary denial shows nothing, so the download simply does not start.
        if (!neverAllowed) {
            return;
        }
        // The dialog is not cancelable, so the user must pick a button. The positive one only
        // closes the dialog; the negative one calls openSettingPage with code 100 and then closes
        // it.
        new ConfirmDialog.Builder(activity)
                .setMessage(activity.getString(AppResources.StringRes.cl_download_permission_des))
                .setPositiveButton(activity.getString(AppResources.StringRes.cl_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(AppResources.StringRes.cl_permission_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LjPermissionUtil.openSettingPage(activity, 100);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Same flow without a completion listener.
     */
    public void download(String url, final String fileName, final Activity activity) {
        downloadWithListener(url, fileName, activity, null);
    }

    /**
     * 如果使用了此方法记得最后调用{@link #reset()}
     */
    public void downloadWithListener(String url, final String fileName, final Activity activity, OnCompleteListener onCompleteListener) {
        // Fields are assigned before requestPermissions, which reads activityRef.
        this.url = url;
        activityRef = new WeakReference<>(activity);
        completeListener = onCompleteListener;
        String permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String permission2 = Manifest.permission.READ_EXTERNAL_STORAGE;
        requestPermissions(new String[]{permission1, permission2}, PERMISSION_REQUEST_CODE, new PermissionCallback() {
            @Override
            public void onResult(int requestCode, String[] permissions, List<String> grantedPermissions) {
                // The target is <public DCIM>/Camera/<fileName>.mp4, e.g. fileName "tour" gives
                // .../DCIM/Camera/tour.mp4; directory keeps the Camera folder path.
                String externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                String path = externalDir + File.separator + "Camera";
                filePath = path + File.separator + fileName + ".mp4";
                directory = path;
                // FileDownloader must be set up before startDownload calls getImpl, and the
                // application context keeps the library from holding this Activity.
                FileDownloader.setup(activity.getApplicationContext());
                startDownload();
            }
        });
    }

    /**
     * Public, but it relies on url and filePath already set by downloadWithListener; each call
     * creates a new task and replaces taskId.
     */
    public void startDownload() {
        // setPath's false marks filePath as a file, not a folder. setCallbackProgressTimes caps
        // progress callbacks at 300 over the download, and setMinIntervalUpdateSpeed puts 400 ms
        // between speed updates.
        taskId = FileDownloader.getImpl().create(url)
                .setPath(filePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        log("pending taskId:" + task.getId() + ",soFarBytes:" + soFarBytes
                                + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);

                        //未调用完成更新前activityRef可能会被复位
                        if (activityRef == null) {
                            return;
                        }

                        Activity activity = activityRef.get();
                        // The dialog is made on the first progress event while the Activity lives,
                        // with no background dimming, and is reused afterwards.
                        if (progressDialog == null && activity != null) {
                            progressDialog = new DownLoadingDialog(activity, AppResources.StyleRes.CLDialog);
                            progressDialog.getWindow().setDimAmount(0);
                            progressDialog.show();
                        }

                        DecimalFormat decimal = new DecimalFormat("0");
                        // The percent is rounded to a whole number, e.g. 1500 of 3000 bytes gives
                        // "50".
                        String percent = decimal.format((float) soFarBytes / totalBytes * 100);
                        if (progressDialog != null) {
                            progressDialog.setProgressText(percent);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // A success replaces any error still waiting for onResume.
                        errorPending = false;
                        // After reset the completion is dropped: no scan, no dialog and no
                        // listener call.
                        if (activityRef == null) {
                            return;
                        }
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            // The media scan runs even while paused, so the file is registered
                            // before the result is shown.
                            VideoDownloader.notifyMediaScanner(activity, filePath);
                        }

                        if (!paused) {
                            onCompleted();
                        } else {
                            completedPending = true;
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        log("paused taskId:" + task.getId() + ",soFarBytes:" + soFarBytes
                                + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // 此时仍然应该考虑paused状态，回调时Activity可能已被销毁
                        completedPending = false;
                        // After reset the error is dropped and nothing is shown.
                        if (activityRef == null) {
                            return;
                        }
                        if (!paused) {
                            onError();
                        } else {
                            errorPending = true;
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                        log("warn taskId:" + task.getId());
                    }
                }).start();
    }

    /**
     * Shows the failure text only if the Activity is still alive; the completion listener is never
     * called for errors.
     */
    private void onError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            DownloadFinishDialog finishDialog = new DownloadFinishDialog(activity, AppResources.StyleRes.CLDialog);
            finishDialog.setProgressText(activity.getString(AppResources.StringRes.cl_down_load_no));
            finishDialog.getWindow().setDimAmount(0);
            finishDialog.show();
            finishDialog.dismissDelayed(1, null);
        }
    }

    /**
     * On success it closes the progress dialog and shows the done text. completeListener is called
     * only from the dialog's delayed-dismiss callback, so there is no listener call when the
     * Activity is gone.
     */
    private void onCompleted() {
        Activity activity = activityRef.get();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (activity != null) {
            DownloadFinishDialog finishDialog = new DownloadFinishDialog(activity, AppResources.StyleRes.CLDialog);
            finishDialog.setProgressText(activity.getString(AppResources.StringRes.cl_down_load_has));
            finishDialog.getWindow().setDimAmount(0);
            finishDialog.show();
            finishDialog.dismissDelayed(1, new DownloadFinishDialog.Callback() {
                @Override
                public void call() {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Static, so it works without a download. From KitKat on it scans the file and then broadcasts
     * a scan intent for the returned uri; older versions broadcast media-mounted for the file's
     * parent folder.
     */
    public static void notifyMediaScanner(final Context context, final String tempFilePath) {
        // 通知媒体刷新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{tempFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(tempFilePath).getParentFile()));
            context.sendBroadcast(intent);
        }
    }


    /**
     * Pauses only the FileDownloader task; this is separate from the paused flag, which defers
     * result dialogs.
     */
    public void pauseTask() {
        if (taskId != NO_TASK_ID) {
            log("pause_single task:" + taskId);
            FileDownloader.getImpl().pause(taskId);
        }
    }

    /**
     * Callers pair this with onResume; results arriving in between are stored rather than shown.
     */
    public void onPause() {
        paused = true;
    }

    /**
     * Replays at most one stored outcome, success first, then clears paused; without a prior
     * onPause it does nothing.
     */
    public void onResume() {
        if (paused) {
            if (completedPending) {
                onCompleted();
                completedPending = false;
            } else if (errorPending) {
                onError();
                errorPending = false;
            }
            paused = false;
        }
    }

    /**
     * Pauses the task, then clears every field; the null activityRef makes any later progress,
     * completed or error callback return early.
     */
    public void reset() {
        pauseTask();
        taskId = NO_TASK_ID;
        url = null;
        filePath = null;
        directory = null;
        completeListener = null;
        paused = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        completedPending = false;
        errorPending = false;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * clear drops FileDownloader's stored record for the task. The code then deletes the target
     * file if it still exists, along with the partial-download temp file. filePath must be set
     * whenever taskId is.
     */
    public void deleteTask() {
        if (taskId != NO_TASK_ID) {
            boolean deleteDataBase = FileDownloader.getImpl().clear(taskId, filePath);
            File file = new File(filePath);
            boolean delete = false;
            if (file.exists()) {
                delete = file.delete();
            }
            log("delete_single file,deleteDataBase:" + deleteDataBase
                    + ",mSinglePath:" + filePath + ",delete:" + delete);

            // getTempPath gives the library's in-progress file for filePath, which is removed as
            // well.
            new File(FileDownloadUtils.getTempPath(filePath)).delete();
        }
    }

    private void log(String string) {
    }
}

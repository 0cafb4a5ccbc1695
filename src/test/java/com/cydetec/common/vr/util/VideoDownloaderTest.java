/*
 * Runs VideoDownloader against a real FileDownloader service bound inside the test process. The
 * first test grants storage permissions and downloads into DCIM/Camera while pumping the main
 * looper, then checks the progress dialog, the result dialog and the written file. The second test
 * denies the permission request and follows the settings prompt. tearDown resets the downloader
 * singleton so state from one test does not carry into the next.
 */
package com.cydetec.common.vr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.view.DownLoadingDialog;
import com.cydetec.common.vr.view.DownloadFinishDialog;
import com.homelink.ljpermission.LjPermissionUtil;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

    /**
     * The two storage permissions, in the order the denial result below answers them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // FileDownloader's service runs in this process; its binder answers the bind.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is built by hand and its onBind binder is registered for that component, so
        // the bind FileDownloader makes is answered.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(bind));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the singleton's state after each test.
        VideoDownloader.getInstance().reset();
    }

    private static String textOf(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null when the dialog has no view with this id, rather than throwing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void downloadsTheVideoToTheGalleryShowingProgressThenTheResult() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Storage queries for DCIM report 100000 blocks of each kind, so space there reads as
        // non-zero.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 100_000, 100_000, 100_000);
        final List<String> events = new ArrayList<>();
        // The file name comes from the second argument: tour42 is written as Camera/tour42.mp4
        // under DCIM, which is where target below looks.
        VideoDownloader.getInstance().downloadWithListener("http://video.example/tours/42.mp4?size=200000", "tour42",
                activity, () -> events.add("complete"));

        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/tour42.mp4");
        // The download runs on background threads and reports through the main looper. The loop
        // idles the looper in 100 ms steps and sleeps 20 ms so those threads can run. It stops at
        // the complete callback or after 20 seconds.
        long deadline = System.currentTimeMillis() + 20_000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("[complete]", events.toString());
        DownLoadingDialog progress = null;
        DownloadFinishDialog finish = null;
        // Both dialogs are found by type among all shown dialogs; for each kind, the last one
        // shown is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DownLoadingDialog) {
                progress = (DownLoadingDialog) dialog;
            } else if (dialog instanceof DownloadFinishDialog) {
                finish = (DownloadFinishDialog) dialog;
            }
        }
        // The last progress text shown is a whole percentage between 0 and 100.
        int percent = Integer.parseInt(textOf(progress, R.id.cl_down_loading_percent));
        assertTrue(percent >= 0 && percent <= 100);
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.cl_down_load_has), textOf(finish, R.id.cl_down_loading_des));
        assertFalse("the result dialog goes after a second", finish.isShowing());
        byte[] bytes = Files.readAllBytes(target.toPath());
        // The length and the first 16 bytes are compared with what the URL asked for: 200000
        // bytes, the size in its query, starting with its path.
        assertEquals(200000, bytes.length);
        byte[] head = new byte[16];
        System.arraycopy(bytes, 0, head, 0, 16);
        assertArrayEquals("/tours/42.mp4/to".getBytes(StandardCharsets.UTF_8), head);
    }

    @Test
    public void aPermanentlyDeniedPermissionEndsWithTheSettingsMessage() {
        // No permission is granted in this test, so download first asks for it through the answer
        // fragment found below.
        VideoDownloader.getInstance().download("http://video.example/tours/7.mp4", "tour7", activity);
        // The user says no to what was asked.
        android.app.Fragment asking = activity.getFragmentManager().findFragmentByTag(LjPermissionUtil.AnswerFragment.TAG);
        // Denying both permissions with the fragment's request code leads to the dialog with the
        // settings message.
        asking.onRequestPermissionsResult(LjPermissionUtil.REQUEST_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cl_download_permission_des), textOf(dialog, R.id.dialog_message));

        // The button with the cancel id dismisses the dialog and opens the app details settings
        // screen.
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Nothing was written for tour7.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/tour7.mp4").exists());
    }
}

/*
 * Covers the dialog classes: ConfirmDialog and its WarnDialog variant built through their
 * builders, LoadingDialog's animation and progress, and the two download dialogs. Every button and
 * back listener writes name:which to clicks, so each test checks both the order of the calls and
 * the which value each listener receives. A fresh activity created for each test hosts the
 * dialogs.
 */
package com.cydetec.common.vr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydetec.common.vr.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Shared by all listeners within a test; JUnit creates a new instance for each test, so the
     * list starts empty.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Records the name together with the which value the dialog passes, for example ok:-1 for
     * BUTTON_POSITIVE.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name + ":" + which);
            }
        };
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside the dialog's content.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogShowsTextsAndButtonsAnswerTheirListeners() {
        final ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                .setTitle("Delete tour").setShowTitle(true)
                .setMessage("The saved tour goes away.")
                .setPositiveButton("Delete", record("ok"))
                .setNegativeButton("Keep", record("cancel"))
                .setCancelListener(record("back"))
                .create();
        dialog.show();

        assertEquals("Delete tour", text(dialog, R.id.dialog_title));
        assertEquals("The saved tour goes away.", text(dialog, R.id.dialog_message));
        assertEquals("Delete", text(dialog, R.id.btn_dialog_ok));
        assertEquals("Keep", text(dialog, R.id.btn_dialog_cancel));

        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        // Back goes to the cancel listener, which receives BUTTON_POSITIVE as its which value, and
        // then closes this cancelable dialog.
        dialog.onBackPressed();
        assertEquals("[ok:" + DialogInterface.BUTTON_POSITIVE + ", cancel:" + DialogInterface.BUTTON_NEGATIVE
                + ", back:" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());
        assertFalse("back on a cancelable dialog cancels it", dialog.isShowing());
    }

    @Test
    public void confirmDialogHidesWhatWasNotGivenAndClicksDoNotDismiss() {
        // A title is set without setShowTitle, and no message or negative button is given, so all
        // three views end up GONE.
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                .setTitle("never shown")
                .setPositiveButton(R.string.cl_permission_set, record("ok"))
                .setCancelable(false)
                .create();
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_cancel).getVisibility());
        // A string resource given for the positive button shows as its resolved text.
        assertEquals(activity.getString(R.string.cl_permission_set), text(dialog, R.id.btn_dialog_ok));
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        // With setCancelable(false), back leaves the dialog showing. The ok click did not dismiss
        // it either, and it is the only click recorded.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(1, clicks.size());
    }

    @Test
    public void warnDialogUsesItsOwnLayoutAndReportsBackToItsBackListener() {
        // WarnDialog.Builder produces a ConfirmDialog but fills views with warn_ ids.
        ConfirmDialog dialog = new WarnDialog.Builder(activity)
                .setTitle("VR is not supported").setShowTitle(true)
                .setMessage("Continue in 2D?").setShowMessage(true)
                .setPositiveButton("Go on", record("ok"))
                .setNegativeButton("Stop", record("cancel"))
                .setBackListener(record("back"))
                .create();
        dialog.show();

        assertEquals("VR is not supported", text(dialog, R.id.warn_dialog_title));
        assertEquals("Continue in 2D?", text(dialog, R.id.warn_dialog_message));
        dialog.findViewById(R.id.warn_btn_dialog_cancel).performClick();
        dialog.findViewById(R.id.warn_btn_dialog_ok).performClick();
        // Back reaches the back listener with BUTTON_POSITIVE, matching what the cancel listener
        // receives in ConfirmDialog.
        dialog.onBackPressed();
        assertEquals("[cancel:" + DialogInterface.BUTTON_NEGATIVE + ", ok:" + DialogInterface.BUTTON_POSITIVE
                + ", back:" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());
    }

    @Test
    public void loadingDialogPlaysTheFrameAnimationAndShowsProgress() {
        LoadingDialog dialog = new LoadingDialog.Builder(activity).create();
        dialog.show();
        // Idles the main looper so any work queued by show runs before the animation state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        VrLoadingView loading = (VrLoadingView) dialog.findViewById(R.id.loading_anim);
        assertTrue(loading.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());

        dialog.setProgress(40f);
        CircleProgressView progress = (CircleProgressView) dialog.findViewById(R.id.progress_circle);
        assertEquals(40f, progress.getProgress(), 0f);
        // hide resets both the circle view's progress and the dialog's own progress to 0.
        dialog.hide();
        assertEquals(0f, progress.getProgress(), 0f);
        assertEquals(0f, dialog.getProgress(), 0f);
    }

    @Test
    public void downloadDialogsShowProgressThenTheResultAndDismissAfterTheDelay() {
        // Both download dialogs take the dialog style as their theme.
        DownLoadingDialog loading = new DownLoadingDialog(activity, R.style.CLDialog);
        loading.show();
        loading.setProgressText("25");
        assertEquals("25", text(loading, R.id.cl_down_loading_percent));
        loading.dismiss();

        DownloadFinishDialog finish = new DownloadFinishDialog(activity, R.style.CLDialog);
        finish.setProgressText(activity.getString(R.string.cl_down_load_has));
        finish.show();
        assertEquals(activity.getString(R.string.cl_down_load_has), text(finish, R.id.cl_down_loading_des));
        // The first argument works as seconds: the dialog still shows after 900 ms, and after 1100
        // ms in total it is gone and its callback has run.
        finish.dismissDelayed(1, () -> clicks.add("done"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(finish.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(finish.isShowing());
        assertEquals("[done]", clicks.toString());
    }
}

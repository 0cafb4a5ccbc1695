/*
 * Debug check that a filled event has a uiCode. When uiCode is null, it shows a toast, logs the
 * event, the activity page tracker state, the view's id and its context, saves a screenshot, and
 * then throws IllegalStateException. When uiCode is set, it returns without doing anything.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.cydetec.sdk.analytics.internal.page.tracker.ActivityPageTracker;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.view.ViewIdExtractor;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class NullPageIdDebugger {

    private static final String TAG = "NullPageIdDebugger";

    public static void assertUiCode(@NonNull AnalyticsEventBean event, @NonNull View view) {
        // just throw exception when uiCode is null
        if (event.uiCode == null) {
            Context context = view.getContext();
            Toast.makeText(context, "uicode is null, see log for more detail", Toast.LENGTH_SHORT).show();
            AnalyticsLog.error(TAG, "EventInfo: " + event);
            AnalyticsLog.error(TAG, "ActivityStateManager: " + ActivityPageTracker.getInstance().getState());
            AnalyticsLog.error(TAG, "Clicked View: " + ViewIdExtractor.extractViewId(view));
            AnalyticsLog.error(TAG, "View Context: " + context);
            // The screenshot is taken before the throw, so it shows the screen as it was at the
            // failure.
            saveScreenshot(context, view);
            throw new IllegalStateException("uicode is null, see log for more detail");
        }
    }

    private static void saveScreenshot(Context context, View view) {
        try {
            // The PNG goes to the app's external files directory, under a name built from the
            // current time.
            File root = context.getExternalFilesDir(null);
            String fileName = "uicode_bug_" + DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()) + ".png";
            File screenshot = new File(root, fileName);

            View rootView = view.getRootView();
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootView.getDrawingCache();
            // The bitmap is copied before the drawing cache is turned off, so the saved image does
            // not rely on the cache afterwards.
            Bitmap screenshotBitmap = Bitmap.createBitmap(bitmap);
            rootView.setDrawingCacheEnabled(false);

            FileOutputStream fos = new FileOutputStream(screenshot);
            // PNG is lossless, so the quality value 100 does not change the output.
            screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            AnalyticsLog.error(TAG, "screenshot saved to " + screenshot.getAbsolutePath());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

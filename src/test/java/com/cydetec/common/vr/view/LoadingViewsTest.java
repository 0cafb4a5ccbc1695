/*
 * Exercises the loading and progress widgets under Robolectric, each against a fresh Activity
 * built in setUp. ProgressLayout is stepped through its loading, empty, network-error, failed and
 * content states. The overlay helper finds the overlay for each state by its displayed text. One
 * test swaps the loading overlay's layout through an XML attribute. CircleLoadingGroup and
 * HorizontalLoadingGroup are shown, fed progress and logos, and dismissed. The logo checks start
 * the StandIn server and poll with Await, because the image reaches the view asynchronously.
 */
package com.cydetec.common.vr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydetec.common.vr.R;

import org.junit.Before;
import org.junit.Test;
import testsupport.Await;
import testsupport.StandIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views attached to it
        // have a real window. Building a new one for each test keeps view state from carrying
        // over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The overlay child that shows the given text, or null. */
    private static View overlay(ProgressLayout layout, String text) {
        // Scans only direct children, so an overlay must be a TextView added straight to the
        // layout. The first exact text match wins, and null comes back for a state never shown.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void progressLayoutSwitchesBetweenItsStates() {
        ProgressLayout layout = new ProgressLayout(activity);
        View content = new View(activity);
        layout.addView(content);
        // A one-element array lets the lambda increment a counter, since a captured local must be
        // effectively final.
        final int[] retries = {0};
        layout.setOnRetryClickListener(v -> retries[0]++);

        layout.showLoading();
        // Located through the default string resource, so the check follows whatever text that
        // resource holds.
        View loading = overlay(layout, activity.getString(R.string.cl_progresslayout_loading));
        assertEquals(ProgressLayout.LOADING, layout.getCurrentState());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // Custom empty text is what tells the empty overlay apart from the other overlays.
        layout.showEmpty("nothing");
        View empty = overlay(layout, "nothing");
        assertTrue(layout.isEmpty());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());

        layout.showNetworkError();
        View noNet = overlay(layout, activity.getString(R.string.cl_progresslayout_no_net));
        assertTrue(layout.isNetworkError());
        assertEquals(View.GONE, empty.getVisibility());
        // The click must reach the retry listener set above, moving the counter from 0 to 1.
        noNet.performClick();
        assertEquals(1, retries[0]);

        layout.showFailed();
        View failed = overlay(layout, activity.getString(R.string.cl_progresslayout_load_failed));
        assertTrue(layout.isFailed());
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(View.VISIBLE, failed.getVisibility());

        layout.showContent();
        assertTrue(layout.isContent());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        // One content view plus one overlay for each of the four other states shown. A count above
        // 5 would mean an overlay was added again on a later switch.
        assertEquals("overlays are inflated once", 5, layout.getChildCount());
    }

    @Test
    public void loadingOverContentKeepsTheContentShown() {
        ProgressLayout layout = new ProgressLayout(activity);
        View content = new View(activity);
        layout.addView(content);
        // With false, the content stays visible under the loading state, unlike the no-argument
        // call in the first test, which hid it.
        layout.showLoading(false);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(layout.isLoading());
    }

    @Test
    public void progressLayoutTakesItsOverlayLayoutsFromXml() {
        // loading_layout points the loading state at the no-data layout. No content view is added
        // here, so child 0 is that overlay and carries the no-data text.
        ProgressLayout layout = new ProgressLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loading_layout, "@layout/cl_progresslayout_no_data")
                .build());
        layout.showLoading();
        assertEquals(activity.getString(R.string.cl_progresslayout_no_data),
                ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void loadingGroupsShowAnimateReportProgressAndDismiss() throws Exception {
        CircleLoadingGroup circle = new CircleLoadingGroup(activity, null);
        activity.setContentView(circle);
        // A new group starts GONE and appears only after show().
        assertEquals(View.GONE, circle.getVisibility());
        circle.show();
        // Idling the main looper runs posted work, such as starting the frame animation, before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        VrLoadingView anim = circle.findViewById(R.id.loadingView);
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
        circle.setProgress(30);
        assertEquals(30f, ((CircleProgressView) circle.findViewById(R.id.progressCircle)).getProgress(), 0f);
        // The logo keeps its place, unseen, until its bitmap arrives; then it shows at the placeholder's height.
        StandIn.start();
        // The width check below expects three times the height, matching the 300x100 size this URL
        // asks for.
        circle.setLogoUrl("https://img.example/logo.png?size=300x100");
        ImageView logo = circle.findViewById(R.id.logoView);
        assertEquals(View.INVISIBLE, logo.getVisibility());
        // The bitmap arrives off the test thread, so Await polls for visibility instead of
        // asserting at once.
        Await.until("the logo", () -> logo.getVisibility() == View.VISIBLE);
        // 40 dp in pixels. At density 1.0 that is 40 px, and the width must be 3 × 40 = 120,
        // within 1 px for rounding.
        int height = Math.round(40 * activity.getResources().getDisplayMetrics().density);
        assertEquals(height, logo.getLayoutParams().height);
        assertEquals(3 * height, logo.getLayoutParams().width, 1);
        circle.dismiss();
        assertEquals(View.GONE, circle.getVisibility());

        HorizontalLoadingGroup horizontal = new HorizontalLoadingGroup(activity, null);
        horizontal.show();
        horizontal.setProgress(55);
        // The horizontal group reports progress through its SeekBar's int progress, where the
        // circle group kept a float.
        assertEquals(55, ((SeekBar) horizontal.findViewById(R.id.progressBar)).getProgress());
        horizontal.setLogo(R.drawable.cl_chatui_img_default_avatar);
        horizontal.dismiss();
        // Only "not VISIBLE" is required, so either GONE or INVISIBLE passes after dismiss.
        assertFalse(horizontal.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLogoFromTheVrHostDecodes() throws Exception {
        StandIn.start();
        HorizontalLoadingGroup horizontal = new HorizontalLoadingGroup(activity, null);
        activity.setContentView(horizontal);
        horizontal.show();
        horizontal.setLogoUrl("https://vr.example/logo.webp?size=30x20");
        ImageView logo = horizontal.findViewById(R.id.logoView);
        // Polls until the drawable is a BitmapDrawable, the sign that the decoded image has
        // reached the view.
        Await.until("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        assertEquals("the served image's 3:2 shape, fitted", 1.5, (double) bitmap.getWidth() / bitmap.getHeight(), 0.02);
    }
}

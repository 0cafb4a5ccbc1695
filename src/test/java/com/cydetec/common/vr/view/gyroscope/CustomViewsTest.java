/*
 * Checks the custom image and layout views under Robolectric. One test reads the corner radii
 * RoundCornerLinearLayout parses from XML and measures an aspect-ratio image view. The same test
 * runs three Glide bitmap transformations through the apply helper. The other test feeds gyroscope
 * events into the GyroscopeManager singleton and reads the offsets GyroscopeImageView takes on its
 * next draw. Event timestamps are in nanoseconds, and the gap between two events sets how far the
 * tilt advances.
 */
package com.cydetec.common.vr.view.gyroscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.cydetec.common.vr.R;
import com.cydetec.common.vr.view.CornerClipper;
import com.cydetec.common.vr.view.NaspectRatioImageView;
import com.cydetec.common.vr.view.RoundCornerLinearLayout;
import com.cydetec.imageloader2.transform.CircleBorderTransForm;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Wraps the source in a Glide resource from the app's bitmap pool and transforms it at the
     * requested size. It then unwraps the result, so a transformation can be checked without a
     * real image request.
     */
    private Bitmap apply(Transformation<Bitmap> transformation, Bitmap source, int w, int h) {
        Resource<Bitmap> in = BitmapResource.obtain(source, Glide.get(activity).getBitmapPool());
        return transformation.transform(activity, in, w, h).get();
    }

    @Test
    public void decoratedViewsAndTransformsShapeWhatTheyShow() throws Exception {
        // Rounded corners: only the bottom-left radius is set in XML.
        RoundCornerLinearLayout round = new RoundCornerLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bottom_left_radius, "12px")
                .addAttribute(R.attr.corner_color, "#ffff0000")
                .build());
        // radii is private, so it is read by reflection. The assertion puts the bottom-left 12 px
        // pair in the last two of the eight slots, with every other corner zero.
        Field radiiField = CornerClipper.class.getDeclaredField("radii");
        radiiField.setAccessible(true);
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 12, 12}, (float[]) radiiField.get(round.getRoundCornerClipper()), 0f);

        // Aspect ratio 2, width dominant: a 300 px wide view is 150 px tall.
        NaspectRatioImageView ratio = new NaspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspect_ratio, "2.0")
                .addAttribute(R.attr.dominant_measurement, "width")
                .build());
        // Height is only bounded at 1000, leaving the view free to choose 300 / 2 = 150 from the
        // width.
        ratio.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(150, ratio.getMeasuredHeight());

        // A 2:1 source, 200 × 100, for all three transformations.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Target 800x400: 1/8 padding of the shorter side on each end gives 900 wide, 450 tall.
        Bitmap fitted = apply(new AspectFitBitmapTransformation(800, 400, "cover"), source, 800, 400);
        assertEquals(900, fitted.getWidth());
        assertEquals(450, fitted.getHeight());
        // The scale transformation must hit exactly 50 × 40, even though that turns the 2:1 shape
        // into 5:4.
        Bitmap scaled = apply(new ScaleBitmapTransformation(50, 40, "scale"), source, 50, 40);
        assertEquals(50, scaled.getWidth());
        assertEquals(40, scaled.getHeight());
        // Only a square result is required here; the 4 px border and its green colour are not
        // inspected.
        Bitmap circle = apply(new CircleBorderTransForm(activity, 4, 0xff00ff00), source, 80, 80);
        assertEquals(circle.getWidth(), circle.getHeight());
    }

    @Test
    public void gyroscopeViewShiftsItsDrawableWithTheTilt() {
        GyroscopeImageView view = new GyroscopeImageView(activity);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Attaching through root puts the view in the activity's window, which the last part of
        // the test undoes.
        root.addView(view, new ViewGroup.LayoutParams(200, 200));
        // A 200 × 200 view over a 400 × 300 drawable leaves 200 px of spare width and 100 px of
        // spare height.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));

        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        GyroscopeManager manager = GyroscopeManager.getInstance();
        // Events go straight into onSensorChanged, with no real sensor. The first event, at 1 s
        // with zero rates, only sets the time baseline.
        manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0f, 0f, 0f}).setTimestamp(1_000_000_000L).build());
        // 0.5 rad/s about y for 0.5 s, doubled: tiltY 0.5 rad of the ±π/2 range.
        manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0f, 0.5f, 0f}).setTimestamp(1_500_000_000L).build());
        // Offsets are read only after drawing, where the view picks up the manager's current tilt.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // Travel is half the size difference: (400 - 200) / 2 = 100 px across, 50 px down.
        assertEquals(100 * 0.5 / (Math.PI / 2), view.getOffsetX(), 0.01);
        assertEquals(0f, view.getOffsetY(), 0f);

        // A huge turn is clamped at the edge of the travel.
        manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{-100f, 0f, 0f}).setTimestamp(2_500_000_000L).build());
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(-50f, view.getOffsetY(), 0.01);

        // Once the view leaves the window, the tilt no longer reaches it.
        root.removeView(view);
        manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{100f, 0f, 0f}).setTimestamp(3_500_000_000L).build());
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertNotEquals(50f, view.getOffsetY(), 0.01);
    }
}

/*
 * Places a CropImageView at 800x800 in a bare activity with a 400x200 bitmap, drags its left-top
 * corner with synthetic touch events, and reads the crop points back in bitmap pixels. A listener
 * records each change in whether the frame covers the whole image.
 */
package com.teltedor.gkscan.view.cropImageView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.teltedor.gkscan.model.TempPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screens read the corners back in bitmap pixels after the user drags them.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void draggedCornerComesBackInBitmapPixels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        CropImageView view = new CropImageView(activity);
        parent.addView(view, new FrameLayout.LayoutParams(800, 800));
        // 400x200 bitmap in an 800x800 view: drawn 800x400 from y=200, two view pixels a bitmap pixel.
        view.setImageToCrop(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), null);
        final List<Boolean> selectAll = new ArrayList<>();
        view.setSelectRectChangeListener(selectAll::add);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);
        // Runs layout work posted to the main thread so the view's fit of the bitmap is known
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(800, view.getActWidth());
        assertEquals(200, view.getActTop());

        // Left-top corner (view 0,200) dragged to view (200,300).
        touch(view, MotionEvent.ACTION_DOWN, 3, 203);
        touch(view, MotionEvent.ACTION_MOVE, 100, 250);
        touch(view, MotionEvent.ACTION_MOVE, 200, 300);
        touch(view, MotionEvent.ACTION_UP, 200, 300);

        TempPoint[] points = view.getCropPoints();
        // Traced: view (200,300) minus the drawn origin (0,200) is (200,100), halved by the scale
        // of two into bitmap (100,50).
        assertEquals(100, points[0].x);
        assertEquals(50, points[0].y);
        // The right-bottom corner was not touched and stays at the bitmap's full size.
        assertEquals(400, points[2].x);
        assertEquals(200, points[2].y);
        assertEquals("the frame left the whole image once", 1, selectAll.size());
        assertEquals(Boolean.FALSE, selectAll.get(0));
    }

    /**
     * Down time and event time are both now; recycle() returns the event to the pool after
     * dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

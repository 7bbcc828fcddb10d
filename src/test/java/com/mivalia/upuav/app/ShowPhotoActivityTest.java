/*
 * Drives the full-screen photo viewer under Robolectric, opening it the way the file browser does:
 * the photo list goes on the application and the intent names the middle entry. One test steps
 * through three real JPEGs, runs off both ends of the list, pinches to zoom and toggles the arrow
 * bar by tapping. The other checks that stepping still works when every file is empty and cannot
 * be decoded.
 */
package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivalia.upuav.R;
import com.mivalia.upuav.bean.FileInfo;
import com.mivalia.upuav.ui.PhotoViewX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the viewer on the second of the list, as the file browser does. */
    private static ShowPhotoActivity openTheMiddleOf(ArrayList<FileInfo> list) {
        ((UPApplication) RuntimeEnvironment.getApplication()).setFileInfoList(list);
        // Only the URL travels in the intent, and the list itself reaches the viewer through the
        // application object.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putExtra("photo_url", list.get(1).getUrl());
        ShowPhotoActivity activity = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper before the caller starts clicking.
        shadowMainLooper().idle();
        return activity;
    }

    @Test
    public void zoomsStepsThroughTheListAndTapTogglesTheArrows() throws Exception {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = tmp.newFile("p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Writes a real 8x8 JPEG at quality 90, so each file holds a decodable image.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            FileInfo info = new FileInfo();
            info.setUrl(photo.getPath());
            list.add(info);
        }
        ShowPhotoActivity activity = openTheMiddleOf(list);

        // Starting at index 1, forward moves to index 0, and a second forward finds nothing before
        // it, so the have_no_pic toast appears; backward twice then goes from 0 to 1 to 2, and a
        // third backward hits the end.
        activity.findViewById(R.id.iv_forward).performClick();
        assertEquals(list.get(0).getUrl(), ReflectionHelpers.getField(activity, "mPhotoUrl"));
        activity.findViewById(R.id.iv_forward).performClick();
        assertEquals(activity.getString(R.string.have_no_pic), ShadowToast.getTextOfLatestToast());
        // Clears the earlier toast so the end-of-list check below can pass only on a newly shown
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.iv_backward).performClick();
        activity.findViewById(R.id.iv_backward).performClick();
        assertEquals(list.get(2).getUrl(), ReflectionHelpers.getField(activity, "mPhotoUrl"));
        activity.findViewById(R.id.iv_backward).performClick();
        assertEquals(activity.getString(R.string.have_no_pic), ShadowToast.getTextOfLatestToast());

        PhotoViewX photo = activity.findViewById(R.id.tv_photourl);
        long now = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1: the first goes down alone, then the second joins as
        // pointer index 1.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Both fingers stay on the diagonal and move apart, so their distance grows from about 283
        // (200·√2) to 424 to 566, doubling the spread.
        float[][] spreads = {{100, 300}, {50, 350}, {0, 400}};
        for (int i = 0; i < spreads.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = at[0].y = spreads[i][0];
            at[1].x = at[1].y = spreads[i][1];
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Each event comes 20 ms after the previous one and all share one down time, so they
            // form a single gesture.
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * (i + 1), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());

        // The first tap hides the arrow bar, and the second, sent through a fresh lookup of the
        // same view, shows it again.
        photo.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_switch).getVisibility());
        activity.findViewById(R.id.tv_photourl).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_switch).getVisibility());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeDecodedStillStepsBothWays() throws Exception {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            FileInfo info = new FileInfo();
            // newFile creates each file with no bytes.
            info.setUrl(tmp.newFile("empty" + i + ".jpg").getPath());
            list.add(info);
        }
        ShowPhotoActivity activity = openTheMiddleOf(list);
        activity.findViewById(R.id.iv_forward).performClick();
        assertEquals(list.get(0).getUrl(), ReflectionHelpers.getField(activity, "mPhotoUrl"));
        activity.findViewById(R.id.iv_backward).performClick();
        activity.findViewById(R.id.iv_backward).performClick();
        assertEquals(list.get(2).getUrl(), ReflectionHelpers.getField(activity, "mPhotoUrl"));
    }
}

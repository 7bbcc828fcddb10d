/*
 * Robolectric tests for the newer file browser, fed by photos and a video that PreviewActivity
 * really captures rather than files written by hand. The grid shows a first page of 18 items and
 * gets more when the user pulls to the bottom; the tests check paging, cancelling a load on
 * destroy, a late permission grant, opening the viewer and player, and edit-mode delete. The
 * static await and pullToTheEnd helpers are shared with FileManageActivityTest.
 */
package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivalia.stubs.Drone;
import com.mivalia.stubs.Phone;
import com.mivalia.upuav.R;
import com.mivalia.upuav.adapter.GridItemAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The landscape 731 x 411 dp qualifiers fix the screen size, which the scroll position and the
 * grid layout depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class FileManageActivityNewTest {
    /**
     * A fresh folder per test, deleted afterwards, so each test gets an empty drone card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The DCIM UP_ZX/Photo folder the preview saves into; tests count, rename and delete files in
     * it.
     */
    private File photos;
    private ActivityController<FileManageActivityNew> controller;
    private FileManageActivityNew activity;
    private GridView grid;

    /**
     * Takes 20 photos and records a video with the preview's buttons, on the drone stand-in, then
     * opens the file browser from the gallery button's intent.
     */
    @Before
    public void setUp() throws Exception {
        // Started before the preview, which links to the drone when created; the finally stops it
        // even when setup fails partway.
        Drone drone = Drone.start(tmp.newFolder("card"));
        try {
            // 1 GiB of free space, far above the 60 MB under which the preview refuses to take
            // photos.
            Phone.setUp(1L << 30);
            Phone.grantStorage();
            PreviewActivity preview = Robolectric.setupActivity(PreviewActivity.class);
            shadowMainLooper().idle();
            // Robolectric starts no GL thread, so the renderer is read from the view's private
            // field and its callbacks are called by hand on a 1000 x 500 surface.
            GLSurfaceView.Renderer renderer =
                    ReflectionHelpers.getField(preview.findViewById(R.id.glSurfaceView), "mRenderer");
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1000, 500);
            // Each click only asks for a photo; the 100 ms idle runs the request, and the drawn
            // frame after it is what writes the file, giving 20 photos.
            for (int i = 0; i < 20; i++) {
                preview.findViewById(R.id.iv_takePicture).performClick();
                shadowMainLooper().idleFor(Duration.ofMillis(100));
                renderer.onDrawFrame(null);
            }
            preview.findViewById(R.id.iv_startRecord).performClick();
            shadowMainLooper().idleFor(Duration.ofSeconds(1));
            preview.findViewById(R.id.iv_stopRecord).performClick();
            shadowMainLooper().idleFor(Duration.ofMillis(500));
            preview.findViewById(R.id.iv_gallery).performClick();
            // Robolectric records started activities instead of launching them, so the gallery
            // intent is taken and passed to buildActivity to open the browser with the same
            // extras.
            Intent gallery = shadowOf(preview).getNextStartedActivity();
            photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "UP_ZX/Photo");
            // Setup fails early unless the capture loop wrote exactly 20 photos.
            assertEquals(20, photos.list().length);
            controller = Robolectric.buildActivity(FileManageActivityNew.class, gallery).setup();
            activity = controller.get();
        } finally {
            drone.stop();
        }
        grid = activity.findViewById(R.id.MainGridViewGrid);
        // The first page holds 18 of the 20 photos; the other 2 only appear after a pull to the
        // end.
        await(() -> grid.getAdapter().getCount() == 18);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, idling the main looper each time so
     * results posted by worker threads are handled; the final assert turns a timeout into a test
     * failure.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Scrolls to the end of the list and lifts the finger there. */
    static void pullToTheEnd(ScrollView scroll) {
        // Runs pending main-thread work first so the heights read below are current.
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        // The target is content height minus viewport height, the lowest scroll position: 2000 px
        // of content in a 400 px view scrolls to 1600.
        scroll.scrollTo(0, scroll.findViewById(R.id.layout_show_media).getHeight() - scroll.getHeight());
        // A finger lift at the bottom is sent after the scroll; the tests see the next page only
        // once it has been released.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private GridItemAdapter adapter() {
        return (GridItemAdapter) grid.getAdapter();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void showsEighteenPhotosThenLoadsMoreAtTheEnd() throws InterruptedException {
        // Sorting the names gives the order the grid is checked against: its first item must be
        // the last name in sorted order.
        String[] names = photos.list();
        Arrays.sort(names);
        assertEquals(names[19], new File(adapter().mDatas.get(0).getUrl()).getName());
        ScrollView scroll = activity.findViewById(R.id.sv_media);
        pullToTheEnd(scroll);
        // The grid's list grows on the UI thread only, after the loading pause.
        Thread.sleep(300);
        // No looper idle has run since the pull, so the count must still be 18 after 300 ms of
        // real time.
        assertEquals(18, adapter().getCount());
        // await idles the looper, which lets the remaining 2 photos into the grid.
        await(() -> adapter().getCount() == 20);
        // A second pull with nothing left must end in the no-more-data label instead of another
        // load.
        pullToTheEnd(scroll);
        TextView pullUp = activity.findViewById(R.id.tv_pull_up);
        await(() -> activity.getString(R.string.no_more_data).equals(pullUp.getText().toString()));
    }

    @Test
    public void leavingWhileMoreLoadsLeavesTheGridEmpty() throws InterruptedException {
        // Destroying while the load is pending, then waiting 1.3 s of real time and idling, gives
        // the load time to finish; the grid must be left with 0 items rather than the new page.
        pullToTheEnd(activity.findViewById(R.id.sv_media));
        controller.destroy();
        Thread.sleep(1300);
        shadowMainLooper().idle();
        assertEquals(0, adapter().getCount());
    }

    @Test
    public void grantingStorageLaterScansThePhotos() throws InterruptedException {
        // Revoking storage before a new screen is created makes it request the permission at
        // creation.
        shadowOf(activity.getApplication()).denyPermissions(Phone.STORAGE);
        // Before the grant the app sees no photos.
        File unseen = new File(photos.getPath() + ".unseen");
        // With the folder moved aside, the empty grid holds whether or not the screen scans before
        // the grant.
        assertTrue(photos.renameTo(unseen));
        FileManageActivityNew fresh = Robolectric.setupActivity(FileManageActivityNew.class);
        GridView freshGrid = fresh.findViewById(R.id.MainGridViewGrid);
        // Real time plus an idle lets any scan started at creation post its result before the
        // count is read.
        Thread.sleep(200);
        shadowMainLooper().idle();
        assertEquals(0, freshGrid.getAdapter().getCount());
        // The folder is restored and the permission granted before the callback, so the rescan
        // finds the 20 photos and shows the first 18.
        assertTrue(unseen.renameTo(photos));
        Phone.grantStorage();
        // The request code and permissions come from the recorded request so the callback matches
        // what the screen asked; one grant result per requested permission, two here.
        ShadowActivity.PermissionsRequest request = shadowOf(fresh).getLastRequestedPermission();
        fresh.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> freshGrid.getAdapter().getCount() == 18);
    }

    @Test
    public void videoTabShowsVideosAndOpensThePlayer() throws InterruptedException {
        click(R.id.tv_video);
        // The video tab holds the single recording made in setUp.
        await(() -> adapter().getCount() == 1);
        // performItemClick with view, position and id calls the grid's item listener directly.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter().mDatas.get(0).getUrl(), started.getStringExtra("video_url"));
    }

    @Test
    public void photoOpensTheViewerWithTheWholeList() throws InterruptedException {
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter().mDatas.get(1).getUrl(), started.getStringExtra("photo_url"));
        // The viewer gets all 20 photos through the application object, not only the 18 on screen.
        assertEquals(20, ((UPApplication) activity.getApplication()).getFileInfoList().size());
    }

    @Test
    public void editModeSelectsAllAndDeletesTheSelectedFiles() throws InterruptedException {
        // Delete with nothing selected, before edit mode, only shows the please-select toast.
        click(R.id.iv_delete);
        assertEquals(activity.getString(R.string.pls_select_del_file), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_edit);
        assertTrue(adapter().getShowSelectedView());
        // The select button toggles: the first press selects all and relabels itself to cancel,
        // the second clears every selection.
        click(R.id.tv_select);
        assertEquals(activity.getString(R.string.select_cancel),
                ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        click(R.id.tv_select);
        assertFalse(adapter().mDatas.get(0).getSelectedFlag());
        // Items 0 and 2 are selected and 1 is left, so item 1's URL must move to the front after
        // the delete.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(adapter().mDatas.get(2).getSelectedFlag());
        String kept = adapter().mDatas.get(1).getUrl();
        click(R.id.iv_delete);
        // Two of the 20 files go from disk, and the grid falls from 18 to 16 without refilling
        // from the remaining photos.
        await(() -> photos.list().length == 18);
        assertEquals(16, adapter().getCount());
        assertEquals(kept, adapter().mDatas.get(0).getUrl());
        assertFalse(adapter().getShowSelectedView());
        click(R.id.iv_back);
        assertTrue(activity.isFinishing());
    }
}

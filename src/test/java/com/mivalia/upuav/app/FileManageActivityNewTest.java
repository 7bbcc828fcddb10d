package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivalia.stubs.Phone;
import com.mivalia.upuav.R;
import com.mivalia.upuav.adapter.GridItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class FileManageActivityNewTest {
    private File photos;
    private File videos;
    private FileManageActivityNew activity;
    private GridView grid;

    @Before
    public void setUp() throws IOException {
        Phone.grantStorage();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        photos = new File(dcim, "UP_ZX/Photo");
        videos = new File(dcim, "UP_ZX/Video");
        Constant.PHOTO_PATH = photos.getPath() + "/";
        Constant.VIDEO_PATH = videos.getPath() + "/";
        photos.mkdirs();
        videos.mkdirs();
        for (int i = 0; i < 20; i++) {
            new FileOutputStream(new File(photos, String.format("2026%02d.jpg", i))).close();
        }
        for (int i = 0; i < 2; i++) {
            new FileOutputStream(new File(videos, "v" + i + ".mp4")).close();
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowMainLooper().idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void start() throws InterruptedException {
        activity = Robolectric.setupActivity(FileManageActivityNew.class);
        grid = activity.findViewById(R.id.MainGridViewGrid);
        await(() -> grid.getAdapter().getCount() == 18);
    }

    /** Scrolls to the end of the list and lifts the finger there. */
    private void pullToTheEnd(ScrollView scroll) {
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        scroll.scrollTo(0, activity.findViewById(R.id.layout_show_media).getHeight() - scroll.getHeight());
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
        start();
        assertEquals("202619.jpg", new File(adapter().mDatas.get(0).getUrl()).getName());
        ScrollView scroll = activity.findViewById(R.id.sv_media);
        pullToTheEnd(scroll);
        await(() -> adapter().getCount() == 20);
        pullToTheEnd(scroll);
        TextView pullUp = activity.findViewById(R.id.tv_pull_up);
        await(() -> activity.getString(R.string.no_more_data).equals(pullUp.getText().toString()));
    }

    @Test
    public void videoTabShowsVideosAndOpensThePlayer() throws InterruptedException {
        start();
        click(R.id.tv_video);
        await(() -> adapter().getCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter().mDatas.get(0).getUrl(), started.getStringExtra("video_url"));
    }

    @Test
    public void photoOpensTheViewerWithTheWholeList() throws InterruptedException {
        start();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(adapter().mDatas.get(1).getUrl(), started.getStringExtra("photo_url"));
        assertEquals(20, ((UPApplication) activity.getApplication()).getFileInfoList().size());
    }

    @Test
    public void editModeSelectsAllAndDeletesTheSelectedFiles() throws InterruptedException {
        start();
        click(R.id.iv_delete);
        assertEquals(activity.getString(R.string.pls_select_del_file), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_edit);
        assertTrue(adapter().getShowSelectedView());
        click(R.id.tv_select);
        assertEquals(activity.getString(R.string.select_cancel),
                ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        click(R.id.tv_select);
        assertFalse(adapter().mDatas.get(0).getSelectedFlag());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(adapter().mDatas.get(2).getSelectedFlag());
        String kept = adapter().mDatas.get(1).getUrl();
        click(R.id.iv_delete);
        await(() -> photos.list().length == 18);
        assertEquals(16, adapter().getCount());
        assertEquals(kept, adapter().mDatas.get(0).getUrl());
        assertFalse(adapter().getShowSelectedView());
        click(R.id.iv_back);
        assertTrue(activity.isFinishing());
    }
}

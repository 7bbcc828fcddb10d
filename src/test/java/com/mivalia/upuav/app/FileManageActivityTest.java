package com.mivalia.upuav.app;

import static com.mivalia.upuav.app.FileManageActivityNewTest.await;
import static com.mivalia.upuav.app.FileManageActivityNewTest.pullToTheEnd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.mivalia.okhttpdownfile.view.RopeProgressBar;
import com.mivalia.stubs.Drone;
import com.mivalia.stubs.Phone;
import com.mivalia.upuav.R;
import com.mivalia.upuav.adapter.GridItemAdapter;
import com.mivalia.upuav.utils.FileDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The landscape 731 x 411 dp qualifiers fix the screen size the grid and scroll view are laid out
 * in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class FileManageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drone drone;
    private File photos;
    private File highPhotos;
    private ActivityController<FileManageActivity> controller;
    private FileManageActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        drone = Drone.start(tmp.newFolder("card"));
        Phone.setUp(1L << 30);
        Phone.grantStorage();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        photos = new File(dcim, "UP_ZX/Photo");
        highPhotos = new File(dcim, "UP_ZX/HighPhoto");
        photos.mkdirs();
        highPhotos.mkdirs();
        new File(dcim, "UP_ZX/Video").mkdirs();
        // The paths end with a slash because file names are appended straight to them, as the
        // expected video URL mVideopath + "v.mp4" shows.
        Constant.mPhotopath = photos.getPath() + "/";
        Constant.mPhotoHighpath = highPhotos.getPath() + "/";
        Constant.mVideopath = new File(dcim, "UP_ZX/Video").getPath() + "/";
        // Constant's fields are static and outlive a test, so each setUp sets them afresh.
        Constant.mSdcardStatus = 0;
        // Two 64 x 36 JPEGs, PIC_0001 and PIC_0002, give the drone list its two items; the
        // download test expects the processed picture at 128 wide, twice this width.
        for (int i = 1; i <= 2; i++) {
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(drone.card, "PIC_000" + i + ".jpg"));
        }
    }

    @After
    public void tearDown() {
        // controller is set only in start(), so every test has to call start() before this runs.
        controller.destroy();
        drone.stop();
    }

    private void start() {
        controller = Robolectric.buildActivity(FileManageActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.MainGridViewGrid);
    }

    private GridItemAdapter adapter() {
        return (GridItemAdapter) grid.getAdapter();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowMainLooper().idle();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + drone.port() + "/" + name;
    }

    /** Switches to the drone's card through the location popup. */
    private void switchToTheDrone() throws InterruptedException {
        // The adapter is set up after start() returns, so it may still be null here.
        await(() -> adapter() != null);
        GridItemAdapter phone = adapter();
        click(R.id.layout_media_location);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.team_member_layout).performClick();
        // The old adapter shares the list that the worker fills: wait for the new one.
        await(() -> adapter() != phone && adapter().getCount() == 2);
    }

    /** Switches to the drone's card, then taps the first item in edit mode. */
    private void selectFirstDroneFile() throws InterruptedException {
        // Edit mode has to be on before the tap, or the tap opens the item instead of selecting
        // it.
        switchToTheDrone();
        click(R.id.iv_edit);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
    }

    /** Waits, without running the UI thread, until the handler holds a message of this kind. */
    private static void waitFor(Handler handler, int what) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s; the main looper is never idled, so the
        // message found is still queued and unhandled when this returns.
        for (int i = 0; i < 250 && !handler.hasMessages(what); i++) {
            Thread.sleep(20);
        }
        assertTrue(handler.hasMessages(what));
    }

    @Test
    public void phoneListShowsTwentyAPageAndOpensTheViewerAndPlayer() throws Exception {
        // 25 empty HighPhoto files, more than one 20-item page, leave 5 for the second page.
        for (int i = 0; i < 25; i++) {
            new FileOutputStream(new File(highPhotos, "h" + i + ".jpg")).close();
        }
        new FileOutputStream(new File(Constant.mVideopath, "v.mp4")).close();
        start();
        await(() -> adapter() != null && adapter().getCount() == 20);
        // While more pages remain the pull-up label shows its load-more text.
        assertEquals("上拉加载更多", ((TextView) activity.findViewById(R.id.tv_pull_up)).getText().toString());
        pullToTheEnd(activity.findViewById(R.id.sv_media));
        // The screen's private handler is read by reflection and watched for what 0, which the
        // test takes as the next page being ready to join the grid.
        waitFor(ReflectionHelpers.getField(activity, "handler"), 0);
        // The next page joins the grid's list on the UI thread only.
        assertEquals(20, adapter().getCount());
        shadowMainLooper().idle();
        assertEquals(25, adapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(adapter().mDatas.get(0).getUrl(), viewer.getStringExtra("photo_url"));

        click(R.id.tv_video);
        await(() -> adapter().getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // Phone videos are passed to the player as plain file paths, not HTTP URLs.
        assertEquals(Constant.mVideopath + "v.mp4", player.getStringExtra("video_url"));
    }

    @Test
    public void deletingPhoneFilesRemovesTheirRows() throws Exception {
        // The local file shares its name with a drone file and the row points at the drone URL, so
        // deleting it locally must also remove that row.
        new FileOutputStream(new File(highPhotos, "PIC_0001.jpg")).close();
        FileDBManager db = new FileDBManager(RuntimeEnvironment.getApplication());
        // The arguments are table, file name and URL, as the later lookups by the filename and
        // fileurl columns show.
        db.insertIfNotExit(FileDBManager.PHOTO_TABLE_NAME, "PIC_0001.jpg", url("PIC_0001.jpg"));
        start();
        await(() -> adapter() != null && adapter().getCount() == 1);
        click(R.id.iv_edit);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(R.id.iv_delete);
        // The grid is already empty after the click's idle, so phone deletes need no waiting.
        assertEquals(0, adapter().getCount());
        assertFalse(new File(highPhotos, "PIC_0001.jpg").exists());
        assertFalse(db.hasThisData(FileDBManager.PHOTO_TABLE_NAME, "filename", "PIC_0001.jpg"));
    }

    @Test
    public void droneListMarksFilesRecordedInTheDatabase() throws Exception {
        // A row for PIC_0001 written before start() makes that drone item show as downloaded.
        new FileDBManager(RuntimeEnvironment.getApplication())
                .insertIfNotExit(FileDBManager.PHOTO_TABLE_NAME, "PIC_0001.jpg", url("PIC_0001.jpg"));
        start();
        selectFirstDroneFile();
        assertEquals(url("PIC_0001.jpg"), adapter().mDatas.get(0).getUrl());
        assertTrue(adapter().mDatas.get(0).isDownload());
        assertFalse(adapter().mDatas.get(1).isDownload());
        // Tapping an already downloaded item in edit mode shows a toast and leaves it unselected.
        assertEquals("该文件已经下载", ShadowToast.getTextOfLatestToast());
        assertFalse(adapter().mDatas.get(0).getSelectedFlag());
    }

    @Test
    public void downloadRecordsTheFileAndWritesTheSuperResolutionPicture() throws Exception {
        start();
        selectFirstDroneFile();
        assertTrue(adapter().mDatas.get(0).getSelectedFlag());
        click(R.id.iv_download);
        // The progress dialog is open while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RopeProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
        FileDBManager db = new FileDBManager(activity);
        // The row appears once the download has finished, by which point the bar stands at 100.
        await(() -> db.hasThisData(FileDBManager.PHOTO_TABLE_NAME, "fileurl", url("PIC_0001.jpg")));
        assertEquals(100, bar.getProgress());
        // A further second of looper time for the picture processing that follows the download.
        shadowMainLooper().idleFor(java.time.Duration.ofSeconds(1));
        await(() -> "图片处理完成".equals(ShadowToast.getTextOfLatestToast()));
        // The 64-px source ends up in HighPhoto at 128 px wide, and Photo is left empty.
        BufferedImage large = ImageIO.read(new File(highPhotos, "PIC_0001.jpg"));
        assertEquals(128, large.getWidth());
        assertArrayEquals(new String[0], photos.list());
    }

    @Test
    public void droneVideoTabDownloadsTheVideoOfTheChosenThumbnail() throws Exception {
        // A 4096-byte video plus a .thumb_ JPEG with the same base name: the video tab lists the
        // thumbnail, but downloading it must fetch the VID file.
        Files.write(new File(drone.card, "VID_0001.mp4").toPath(), new byte[4096]);
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(drone.card, ".thumb_VID_0001.jpg"));
        start();
        selectFirstDroneFile();
        // Kept so the await can tell the video tab's new adapter from the photo tab's.
        GridItemAdapter photoTab = adapter();
        click(R.id.tv_video);
        await(() -> adapter() != photoTab && adapter().getCount() == 1);
        assertEquals(url(".thumb_VID_0001.jpg"), adapter().mDatas.get(0).getUrl());
        click(R.id.iv_edit);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(R.id.iv_download);
        await(() -> "视频下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The size matching the 4096 bytes served shows the whole video arrived.
        assertEquals(4096, new File(Constant.mVideopath, "VID_0001.mp4").length());
        assertTrue(new FileDBManager(activity).hasThisData(FileDBManager.VIDEO_TABLE_NAME, "fileurl", url("VID_0001.mp4")));
    }

    @Test
    public void cancelButtonStopsTheDownload() throws Exception {
        // 200 KiB of seeded random bytes over a 20 KiB/s link take about 10 s, leaving time to
        // cancel once progress has started; the fixed seed keeps the data the same on every run.
        byte[] big = new byte[200 * 1024];
        new Random(1).nextBytes(big);
        Files.write(new File(drone.card, "PIC_0001.jpg").toPath(), big);
        drone.setLinkSpeed(20 * 1024);
        start();
        selectFirstDroneFile();
        click(R.id.iv_download);
        RopeProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
        await(() -> bar.getProgress() > 0);
        // Cancel is pressed mid-transfer through the dialog's no button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        shadowMainLooper().idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(adapter().mDatas.get(0).getSelectedFlag());
        // The partial file must be gone from Photo, and after 200 ms more no row may appear from a
        // transfer that finishes late.
        await(() -> photos.list().length == 0);
        Thread.sleep(200);
        shadowMainLooper().idle();
        assertFalse(new FileDBManager(activity).hasThisData(FileDBManager.PHOTO_TABLE_NAME, "fileurl", url("PIC_0001.jpg")));
    }

    @Test
    public void cancelAfterTheFileArrivedIgnoresItsSuccess() throws Exception {
        start();
        selectFirstDroneFile();
        // Clicked without idling, so the success message can be caught queued in mUIHandler before
        // the cancel is handled.
        activity.findViewById(R.id.iv_download).performClick();
        waitFor(ReflectionHelpers.getField(activity, "mUIHandler"), FileManageActivity.DOWN_SUCCESS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        shadowMainLooper().idle();
        // Cancelling with success already queued must still keep the row out of the database.
        assertFalse(new FileDBManager(activity).hasThisData(FileDBManager.PHOTO_TABLE_NAME, "fileurl", url("PIC_0001.jpg")));
    }

    @Test
    public void failedDownloadShowsTheToastAndLeavesNothingQueued() throws Exception {
        start();
        selectFirstDroneFile();
        // The file is moved off the card rather than deleted so the same download can be retried
        // once it is back.
        File photo = new File(drone.card, "PIC_0001.jpg");
        File away = new File(tmp.getRoot(), "PIC_0001.jpg");
        assertTrue(photo.renameTo(away));
        click(R.id.iv_download);
        await(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The failure closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(away.renameTo(photo));
        click(R.id.iv_download);
        TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_totle);
        FileDBManager db = new FileDBManager(activity);
        await(() -> db.hasThisData(FileDBManager.PHOTO_TABLE_NAME, "fileurl", url("PIC_0001.jpg")));
        // The retry's dialog counts a total of 1, so the failed attempt left no item queued to be
        // counted again.
        assertEquals("1", total.getText().toString());
    }

    @Test
    public void deleteRemovesTheSelectedDroneFile() throws Exception {
        start();
        selectFirstDroneFile();
        activity.findViewById(R.id.iv_delete).performClick();
        // The requests run off the UI thread, which reports only once they are done.
        assertNull(ShadowToast.getTextOfLatestToast());
        await(() -> "删除完成".equals(ShadowToast.getTextOfLatestToast()));
        // Only the selected PIC_0001 is removed from the card; PIC_0002 stays.
        assertFalse(new File(drone.card, "PIC_0001.jpg").exists());
        assertTrue(new File(drone.card, "PIC_0002.jpg").exists());
        assertEquals(1, adapter().getCount());
    }

    @Test
    public void failedDroneDeleteKeepsTheGridAndIsNotRepeated() throws Exception {
        start();
        selectFirstDroneFile();
        // Removing the file on the card first makes the screen's delete request for it fail.
        new File(drone.card, "PIC_0001.jpg").delete();
        click(R.id.iv_delete);
        await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete leaves both items in the grid.
        assertEquals(2, adapter().getCount());
        // Item 1 is now selected too; the second delete must end in the completion toast, which a
        // retried PIC_0001 request would fail again.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(R.id.iv_delete);
        await(() -> "删除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(drone.card, "PIC_0002.jpg").exists());
    }

    @Test
    public void droneVideoListThatFailsStillEndsTheLoading() throws Exception {
        // One video but two thumbnails, so one thumbnail has no video file behind it.
        Files.write(new File(drone.card, "VID_0001.mp4").toPath(), new byte[16]);
        for (String thumbnail : new String[]{".thumb_VID_0001.jpg", ".thumb_VID_0002.jpg"}) {
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", new File(drone.card, thumbnail));
        }
        start();
        switchToTheDrone();
        click(R.id.tv_video);
        TextView advice = activity.findViewById(R.id.tv_pull_up);
        // Listing fails, yet the label must still reach its no-data text and no dialog may be left
        // open.
        await(() -> "暂无数据".equals(advice.getText().toString()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Robolectric tests for the app's helpers: the two list-paging routines, FileUtil's capture paths
 * and media scan, FileDBManager's insert-once rule, BitmapUtil's JPEG shrinking and
 * PreferencesService's settings round trip. Each test builds its own input files, rows or
 * settings, then checks the helper's result through Android's own APIs where it can (File,
 * BitmapFactory, SQLite counts).
 */
package com.mivalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mivalia.upuav.bean.FileInfo;
import com.mivalia.upuav.utils.FileDBManager;
import com.mivalia.upuav.utils.FilePhotoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Empty FileInfo objects are enough, since paging only looks at each item's place in the list.
     */
    private static ArrayList<FileInfo> files(int count) {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new FileInfo());
        }
        return list;
    }

    @Test
    public void fileUtilPagesFromZeroAndFilePhotoUtilsFromOne() {
        ArrayList<FileInfo> list = files(23);
        // FileUtil.paging changes the list in place and counts pages from zero, page = index / 10:
        // index 9 gives 0, index 10 gives 1, index 22 gives 2.
        FileUtil.paging(list, 10);
        assertEquals(0, list.get(9).getPage());
        assertEquals(1, list.get(10).getPage());
        assertEquals(2, list.get(22).getPage());

        // FilePhotoUtils.paging is read through its returned list and counts pages from one: with
        // 20 a page, indexes 0 and 19 are page 1, index 20 is page 2 and index 44 is page 3.
        list = FilePhotoUtils.paging(files(45), 20);
        assertEquals(1, list.get(0).getPage());
        assertEquals(1, list.get(19).getPage());
        assertEquals(2, list.get(20).getPage());
        assertEquals(3, list.get(44).getPage());
        // A list shorter than one page is page 1, and 40 items fill exactly two pages, so a full
        // last page does not open a third.
        assertEquals(1, FilePhotoUtils.paging(files(5), 20).get(4).getPage());
        assertEquals(2, FilePhotoUtils.paging(files(40), 20).get(39).getPage());
    }

    @Test
    public void captureFilesGoIntoTheirFoldersAndScanFindsThemNewestFirst() throws Exception {
        File photo = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM, ".jpg");
        File video = FileUtil.getVideoFile(Environment.DIRECTORY_DCIM, ".mp4");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(new File(dcim, "UP_ZX/Photo"), photo.getParentFile());
        assertEquals(new File(dcim, "UP_ZX/Video"), video.getParentFile());
        assertEquals(new File(dcim, "UP_ZX/thumbPhoto").getPath(), FileUtil.getThumbnailDir(Environment.DIRECTORY_DCIM));
        // Capture names are eight digits, an underscore, nine digits and the extension.
        assertTrue(photo.getName().matches("\\d{8}_\\d{9}\\.jpg"));
        new File(photo.getParentFile(), "20260101_000000000.jpg").createNewFile();
        new File(photo.getParentFile(), "20270101_000000000.JPG").createNewFile();
        new File(photo.getParentFile(), "notes.txt").createNewFile();

        ArrayList<FileInfo> found = new ArrayList<>();
        // The scan starts at UP_ZX and still finds files in UP_ZX/Photo, so it goes into
        // subfolders. ".JPG" matches the ".jpg" filter, and notes.txt does not. Only the two files
        // made here are found, so getPictureFile returns a path without creating the file.
        FileUtil.scanMediaFile(new File(dcim, "UP_ZX").getPath(), found, new String[]{".jpg"});
        assertEquals(2, found.size());
        assertEquals("20270101_000000000.JPG", found.get(0).getFileName());
        // A path that is a plain file finds nothing, and the two earlier entries are gone too, so
        // scanMediaFile clears the list before it fills it.
        FileUtil.scanMediaFile(new File(photo.getParentFile(), "notes.txt").getPath(), found, new String[]{".jpg"});
        assertEquals(0, found.size());
        FileUtil.scanMediaFile(new File(dcim, "UP_ZX").getPath(), found, new String[]{".jpg"});
        FileUtil.deleteFileList(found);
        // The list still holds its entries after deleteFileList, while their files are gone from
        // disk.
        assertFalse(new File(found.get(1).getUrl()).exists());
    }

    @Test
    public void insertIfNotExistAddsEachNameAndUrlPairOnce() {
        FileDBManager db = new FileDBManager(RuntimeEnvironment.getApplication());
        db.insertIfNotExit(FileDBManager.PHOTO_TABLE_NAME, "a.jpg", "http://d/a.jpg");
        db.insertIfNotExit(FileDBManager.PHOTO_TABLE_NAME, "a.jpg", "http://d/a.jpg");
        db.insertIfNotExit(FileDBManager.PHOTO_TABLE_NAME, "a.jpg", "http://e/a.jpg");
        // The two calls with the same name and URL add one row, and a new URL under the same name
        // adds a second. A row is skipped only when both the name and the URL match.
        assertEquals(2, db.getReadableDatabase().compileStatement("select count(*) from photodownload")
                .simpleQueryForLong());
        assertTrue(db.hasThisData(FileDBManager.PHOTO_TABLE_NAME, "fileurl", "http://e/a.jpg"));
        db.delete(FileDBManager.PHOTO_TABLE_NAME, "a.jpg");
        // Deleting by file name removes both "a.jpg" rows.
        assertFalse(db.hasThisData(FileDBManager.PHOTO_TABLE_NAME, "filename", "a.jpg"));
    }

    /**
     * NATIVE graphics mode really encodes and decodes the JPEGs, so the decoded widths and heights
     * are the true ones.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressPictureScalesTheLongerSideToOneHundred() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String wide = new File(dir, "wide.jpg").getPath();
        String square = new File(dir, "square.jpg").getPath();
        BitmapUtil.bitmapToJpg(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), wide);
        BitmapUtil.bitmapToJpg(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), square);
        BitmapUtil.compressPicture(wide, wide + ".small");
        BitmapUtil.compressPicture(square, square + ".small");
        Bitmap small = BitmapFactory.decodeFile(wide + ".small");
        // 400x300 scaled so the longer side is 100 gives a factor of 1/4, which makes it 100x75.
        // The 300x300 square becomes 100 wide.
        assertEquals(100, small.getWidth());
        assertEquals(75, small.getHeight());
        assertEquals(100, BitmapFactory.decodeFile(square + ".small").getWidth());
        // A source that does not exist writes no output and does not throw.
        BitmapUtil.compressPicture(new File(dir, "missing.jpg").getPath(), wide + ".none");
        assertFalse(new File(wide + ".none").exists());
    }

    @Test
    public void preferencesServiceReadsBackWhatItSaved() {
        PreferencesService service = new PreferencesService(RuntimeEnvironment.getApplication());
        // Before anything is saved, "havevoice" reads as true.
        assertEquals(true, service.getSettingdata().get("havevoice"));
        // The reads below show the argument order: havevoice, model, angle, resolution.
        service.saveSettingdata(false, true, "45", "720P");
        Map<String, Object> settings = service.getSettingdata();
        assertEquals(false, settings.get("havevoice"));
        assertEquals(true, settings.get("model"));
        assertEquals("45", settings.get("angle"));
        assertEquals("720P", settings.get("resolution"));
    }
}

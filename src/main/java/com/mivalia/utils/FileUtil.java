/*
 * Builds timestamp-named files in folders under UP_ZX in a public external storage directory,
 * writes strings to the app cache, collects media files into FileInfo lists, deletes files and
 * folders, numbers list items by page, and asks the media scanner to index a file. The three file
 * getters name files with getDateTimeString; they and getThumbnailDir return null when their
 * folder cannot be written. scanMediaFile sorts by name in reverse, so with timestamp names newer
 * files come first.
 */
package com.mivalia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mivalia.upuav.bean.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FileUtil {


    /**
     * Names read year, month and day, an underscore, then hours, minutes, seconds and
     * milliseconds, so two files made in the same millisecond with the same extension get the same
     * name.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
    private static final String DIR_NAME = "UP_ZX";

    /*
     * 生成保存文件的名字
     */
    public static final String getDateTimeString() {
        GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    /**
     * The result of mkdirs is ignored; canWrite alone decides, which also covers a folder that
     * already existed.
     */
    public static final File getCaptureFile(final String type, final String ext) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() + ext);
        }
        return null;
    }

    /**
     * 建立照片文件夹
     */
    public static final File getPictureFile(final String type, final String ext) {
        // Works like getCaptureFile, one level deeper in UP_ZX/Photo.
        final File dir = new File(Environment.getExternalStoragePublicDirectory(type).getAbsolutePath() + File.separator + DIR_NAME + File.separator + "Photo");
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() + ext);
        }
        return null;
    }

    /**
     * 建立video文件夹
     */
    public static final File getVideoFile(final String type, final String ext) {
        // Works like getCaptureFile, one level deeper in UP_ZX/Video.
        final File dir = new File(Environment.getExternalStoragePublicDirectory(type).getAbsolutePath() + File.separator + DIR_NAME + File.separator + "Video");
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() + ext);
        }
        return null;
    }

    /**
     * 建立缩略图文件夹
     */
    public static final String getThumbnailDir(final String type) {
        // Returns the folder's path rather than a file, or null when the folder cannot be written.
        final File dir = new File(Environment.getExternalStoragePublicDirectory(type).getAbsolutePath() + File.separator + DIR_NAME + File.separator + "thumbPhoto");
        dir.mkdirs();
        if (dir.canWrite()) {
            return dir.getAbsolutePath();
        }else {
            return null;
        }
    }

    /**
     * The path is returned even when writing fails; getBytes encodes with the platform default
     * charset, and an existing file is overwritten.
     */
    public final static String writeToCacheFile(Context context, String fileName,
                                                String data) {
        File file = new File(context.getCacheDir(), fileName);
        String path = file.getAbsolutePath();
        try {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(data.getBytes());
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Only the file name is trimmed and lowercased, so suffixes must be given in lower case:
     * ".jpg" matches "A.JPG", and ".JPG" matches nothing.
     */
    private static boolean filterFile(String fileStr, String suffixes[]) {
        for (String suffix : suffixes) {
            if (fileStr.trim().toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each subfolder is scanned into a fresh list, because every call clears the list it is given,
     * and the results are then appended. Every level sorts by file name descending, so the
     * top-level sort sets the final order across all folders: "b.mp4" comes before "a.mp4".
     */
    public static void scanMediaFile(String type_path, ArrayList<FileInfo> list, String suffixes[]) {
        //list.clear()是用来清空Arraylist集合的.如果有数据的话。如果没有数据，不影响，也不报错
        list.clear();
        File Path = new File(type_path);
        // listFiles gives null for a missing path, a regular file or an unreadable folder.
        File[] files = Path.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                ArrayList<FileInfo> sub = new ArrayList<FileInfo>();
                scanMediaFile(f.getAbsolutePath(), sub, suffixes);
                list.addAll(sub);
            } else {
                String url = f.getAbsolutePath();
                if (filterFile(url, suffixes)) {
                    FileInfo tmp = new FileInfo();
                    tmp.setUrl(url);
                    tmp.setSelectedFlag(false);
                    // The text after the last '/' is the file name, because getAbsolutePath uses
                    // '/' as the separator on Android.
                    tmp.setFileName(url.substring(url.lastIndexOf('/') + 1));
                    list.add(tmp);
                }
            }
        }
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo info1, FileInfo info2) {
                return info1.getFileName().compareTo(info2.getFileName()) * -1;
            }
        });
    }

    /**
     * Deletes depth-first: a file goes at once, and a folder goes only after its children. A path
     * that is neither an existing file nor a folder is left alone.
     */
    public static void deleteFile(File file) {
        if (file.exists() && file.isFile()) {
            deleteFileSafely(file);
            return;
        }

        if (!file.isDirectory())
            return;

        // A null listing, such as from an unreadable folder, is handled like an empty one, and
        // only the folder itself is deleted.
        File[] flist = file.listFiles();
        // 处理空文件夹
        if (flist == null || flist.length == 0) {
            deleteFileSafely(file);
            return;
        }

        for (File f : flist) {
            deleteFile(f);
        }
        deleteFileSafely(file);
    }

    /**
     * Each url goes to deleteFile, so a url that names a folder removes the folder with its
     * contents.
     */
    public static void deleteFileList(ArrayList<FileInfo> list) {
        for (FileInfo f : list) {
            FileUtil.deleteFile(new File(f.getUrl()));
        }
    }

    //删除文件，可以是文件或文件夹
    public static boolean deleteFileSafely(File file) {
        if (file != null) {
            String tmpPath = file.getParent() + File.separator
                    + String.valueOf(System.currentTimeMillis());
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    /**
     * Gives each item a page number starting at 0: with 25 items and pageSize 10, items 0-9 get
     * page 0, 10-19 page 1 and 20-24 page 2. pageSize must be above zero, because the size is
     * divided by it.
     */
    public static void paging(ArrayList<FileInfo> dataList, int pageSize) {
        int morePage = dataList.size() % pageSize;
        int nowPage = dataList.size() / pageSize;
        int count;
        if (dataList.size() == 0) {
            return;
        } else {
            for (count = 0; count < nowPage; count++) {
                for (int i = count * pageSize; i < (count + 1) * pageSize; i++) {
                    dataList.get(i).setPage(count);
                }
            }
            // After the loop count equals nowPage, so the leftover items get the page after the
            // last full one.
            for (int i = 0; i < morePage; i++) {
                dataList.get(count * pageSize + i).setPage(count);
            }
        }
    }

    /**
     * Asks the media scanner to index the given file.
     */
    public static void updateMedia(Context context, File f) {
        // Uri.fromFile gives a file: Uri, and sendBroadcast returns without waiting for the scan.
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}

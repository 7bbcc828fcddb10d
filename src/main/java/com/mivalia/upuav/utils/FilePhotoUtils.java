/*
 * Builds paged lists of the picture and video files found directly in one folder. Each scan keeps
 * files by extension, wraps their absolute paths in unselected FileInfo objects and sorts them
 * newest first by modification time. It then passes the list to paging, which stamps a page
 * number, starting at 1, on every item. The other helpers delete files by path and cut a path down
 * to its last segment.
 */
package com.mivalia.upuav.utils;

import com.mivalia.upuav.bean.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FilePhotoUtils {

    private static String TAG = "FilePhotoUtils";

    /**
     * Only the folder's direct children are scanned; subfolders are skipped, not searched.
     */
    public static ArrayList<FileInfo> getImagePathFromSD0(String path) {
        // 图片列表
        ArrayList<FileInfo> imagePathList = new ArrayList<FileInfo>();
        // 得到该路径文件夹下所有的文件

        File fileAll = new File(path);

        File[] files = fileAll.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // 跳过文件夹
            if (!file.isDirectory()) {
                // 文件名小写
                String filename = file.getAbsolutePath();
                // Only the copy used for the extension test is lower-cased, so ".JPG" matches
                // while the stored URL keeps its original case.
                String filename2 = filename.trim().toLowerCase();
                // 是否图片
                if (filename2.endsWith(".jpg")||filename2.endsWith(".png")) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setUrl(filename);
                    fileInfo.setSelectedFlag(false);
                    // 添加
                    imagePathList.add(fileInfo);
                }
            }
        }
        // 按修改时间排序，最新的在前
        Collections.sort(imagePathList, new Comparator<FileInfo>() {

            public int compare(FileInfo lhs, FileInfo rhs) {

                File file = new File(lhs.getUrl());
                File file2 = new File(rhs.getUrl());

                // Both times become fixed-width digit strings, so comparing them as text orders
                // them by time to the second. Negating the result puts newer files first, and
                // files changed within the same second compare equal.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String time1 = format.format(new Date(file.lastModified()));
                String time2 = format.format(new Date(file2.lastModified()));

                int flag = time1.compareTo(time2);
                return -flag;
            }
        });

        if (imagePathList != null)
            return paging(imagePathList, 20);
        else
            return null;
    }

    /**
     * pageNo is the page size, not a page index. With 45 items and a size of 20, the remainder is
     * 5 and pageTimes is 3, so items 0-19 get page 1, items 20-39 get page 2 and items 40-44 get
     * page 3. With 40 items both pages are full, an empty list gets no pages, and a size of 0
     * throws ArithmeticException.
     */
    public static ArrayList<FileInfo> paging(ArrayList<FileInfo> imagePathList, int pageNo) {
        int remainder = imagePathList.size() % pageNo;
        int fullPages = imagePathList.size() / pageNo;
        int pageTimes = 0;
        if (remainder > 0) {
            pageTimes = fullPages + 1;
        } else if (remainder == 0) {
            pageTimes = fullPages;
        }
        for (int j = 0; j < pageTimes; j++) {
            if (remainder > 0) {
                // When there is a remainder, every page except the last is full, and the last page
                // holds just the remainder items.
                if (pageTimes > 1 && (pageTimes - j) > 1) {
                    for (int i = j * pageNo; i < (j + 1) * pageNo; i++) {
                        imagePathList.get(i).setPage(j + 1);
                    }
                } else {
                    for (int i = j * pageNo; i < j * pageNo + remainder; i++) {
                        imagePathList.get(i).setPage(j + 1);
                    }
                }
                for (int i = j * pageNo; i < remainder; i++) {
                    imagePathList.get(i).setPage(j + 1);
                }
            } else if (remainder == 0) {
                for (int i = j * pageNo; i < (j + 1) * pageNo; i++) {
                    imagePathList.get(i).setPage(j + 1);
                }
            }
        }
        return imagePathList;
    }

    public static ArrayList<FileInfo> getVideoFromSD(String path) {
        // 视频列表
        ArrayList<FileInfo> imagePathList = new ArrayList<FileInfo>();
        // 得到该路径文件夹下所有的文件
        File fileAll = new File(path);
        File[] files = fileAll.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // 跳过文件夹
            if (!file.isDirectory()) {
                // 文件名小写
                String filename = file.getAbsolutePath();
                String filename2 = filename.trim().toLowerCase();
                // 是否视频
                if (filename2.endsWith(".mp4")) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setUrl(filename);
                    fileInfo.setSelectedFlag(false);
                    // 添加
                    imagePathList.add(fileInfo);
                }
            }
        }
        // 按修改时间排序，最新的在前
        Collections.sort(imagePathList, new Comparator<FileInfo>() {
            public int compare(FileInfo lhs, FileInfo rhs) {
                File file = new File(lhs.getUrl());
                File file2 = new File(rhs.getUrl());

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String time1 = format.format(new Date(file.lastModified()));
                String time2 = format.format(new Date(file2.lastModified()));

                int flag = time1.compareTo(time2);
                return -flag;
            }
        });

        if (imagePathList != null)
            return paging(imagePathList, 20);
        else
            return null;
    }

    /**
     * Returns false both when nothing exists at the path and when the deletion fails, so callers
     * cannot tell these cases apart.
     */
    public static boolean deleteFile(String fileUrl) {
        File file = new File(fileUrl);
        // 如果文件路径所对应的文件存在，则直接删除
        if (file.exists() && file.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteFileList(ArrayList<FileInfo> fileInfoList) {
        for (FileInfo file : fileInfoList) {
            // Each result is ignored, so a file that fails to delete is not reported.
            deleteFile(file.getUrl());
        }
    }

    public static String getFileName(String uri) {
        // For "a/b/c.jpg" this gives "c.jpg". A path with no slash comes back unchanged, and one
        // ending in a slash gives an empty string.
        int idx = uri.lastIndexOf("/");
        if (idx >= 0)
            uri = uri.substring(idx + 1, uri.length());

        return uri;
    }
}

package com.mivalia.upuav.app;

import android.app.Application;

import com.mivalia.upuav.bean.FileInfo;

import java.util.ArrayList;

/**
 * Holds the file list that the browsers hand to the photo viewer.
 */
public class UPApplication extends Application {
    private ArrayList<FileInfo> mFileInfoList = new ArrayList<FileInfo>();

    public ArrayList<FileInfo> getFileInfoList() {
        return mFileInfoList;
    }

    public void setFileInfoList(ArrayList<FileInfo> fileInfoList) {
        mFileInfoList = fileInfoList;
    }
}

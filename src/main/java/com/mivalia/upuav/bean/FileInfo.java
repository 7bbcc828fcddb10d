/*
 * Mutable holder for one photo or video entry. It keeps a URL, file name, thumbnail URL, type,
 * page and two flags. Each has a getter and setter that store and return the value unchanged, with
 * no checks.
 */
package com.mivalia.upuav.bean;

/**
 * One photo or video shown in the file browsers, on the phone or on the drone's card.
 */
public class FileInfo {
    /**
     * HttpUtil requests this URL for both delete and download, and saves a download under
     * getFileName inside its target folder.
     */
    private String url;
    private String fileName;
    private String thumbUrl;
    private int fileType;
    private boolean selectedFlag;
    private boolean downloadFlag;
    private int page;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean getSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    /**
     * Getter for downloadFlag, named isDownload rather than after the field.
     */
    public boolean isDownload() {
        return downloadFlag;
    }

    public void setDownloadFlag(boolean downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

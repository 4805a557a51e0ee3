/*
 * Holds one entry of a transfer list as plain getters and setters. A file's position in the list
 * is its index, which both devices use to match FILE_TRANSFER and FILE_TRANSFER_COMPLETE frames to
 * entries.
 */
package com.app.share.models;

import java.io.Serializable;

/**
 * One file of a transfer list. The list travels as a serialized ArrayList, and
 * Utils.readTransferList lets through only primitives, java.lang types, ArrayList and this
 * package, so the fields keep to those kinds.
 */
public class FileData implements Serializable {

    /**
     * Both devices must have the same value here, because Java serialization rejects the list with
     * an InvalidClassException when the sender's and receiver's values differ.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The receiver keeps only the last component of this name when saving its copy, so any folders
     * given here are dropped.
     */
    private String fileName;
    /**
     * A path on the sender's storage that the sender opens to stream the bytes; on the sender it
     * is also reported back when the receiver acknowledges that file.
     */
    private String filePath;
    private long fileSize;
    /**
     * Bytes of the whole transfer; set on entry 0 only.
     */
    private long totalFileSize;
    private int mediaType;
    private String packageName;
    private boolean completed;
    private boolean canceled;
    private String formatFileSize;
    private String transferTxt;
    private int transferProgress;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * The receiver compares entry 0's value with the usable space on its storage; when it is
     * larger, the receiver answers DEVICE_LOW_MEMORY and keeps no files. An empty list skips this
     * check.
     */
    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public String getFormatFileSize() {
        return formatFileSize;
    }

    public void setFormatFileSize(String formatFileSize) {
        this.formatFileSize = formatFileSize;
    }

    public String getTransferTxt() {
        return transferTxt;
    }

    public void setTransferTxt(String transferTxt) {
        this.transferTxt = transferTxt;
    }

    public int getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(int transferProgress) {
        this.transferProgress = transferProgress;
    }
}

/*
 * Holds the full size and the bytes already done for one download, and turns them into a
 * whole-number percent.
 */
package com.lanvinex.miracle.service.download;

/**
 * 下载进度: 文件总大小与已下载的字节数
 */
public class LoadInfo {

    private long fileSize;
    private long complete;
    private String url;

    public LoadInfo(long fileSize, long complete, String url) {
        this.fileSize = fileSize;
        this.complete = complete;
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getComplete() {
        return complete;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 已下载的百分比, 不带百分号
     */
    public String getPercent() {
        // An unknown (-1) or zero size gives "0" instead of dividing by zero.
        if (fileSize <= 0) {
            return "0";
        }
        // Truncates: 512 of 2048 gives "25", and 1023 of 2048 gives "49".
        return String.valueOf((int) (complete * 100 / fileSize));
    }
}

/*
 * Downloads one URL into one file over HttpURLConnection and can pause and resume. prepareLoadInfo
 * is meant to run first: it reads the content length and sets the resume offset. The offset is the
 * file's current length when a file_down row for this url and path exists; otherwise a new row is
 * inserted and the offset is zero. Without that call fileSize stays 0 and every progress message
 * reads 0. startDownload then does the transfer on the calling thread, continuing from the offset
 * with a Range request and posting message codes to the handler. pauseDownload only changes the
 * volatile state, which the read loop checks after each buffer.
 */
package com.lanvinex.miracle.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.FileDown;
import com.lanvinex.miracle.sql.model.FileDownDao;
import com.lanvinex.miracle.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * 可暂停、可续传的文件下载. 下载记录(地址与保存路径)存于 file_down 表, 有记录时从文件已有长度续传.
 * 进度经 handler 发出: 3 开始, 2 进度(persent/persents), 1 完成, 0 出错, 4 已暂停
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    public static final int STATE_INIT = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;

    /**
     * Volatile so that a pause set on another thread is seen by the read loop. A failed download
     * also ends in STATE_PAUSED, so startDownload can be called again.
     */
    public volatile int state = STATE_INIT;

    private String url;
    private Handler handler;
    private File file;
    private FileDownDao dao;
    /**
     * Content length from prepareLoadInfo. HttpURLConnection gives -1 when the length is unknown,
     * and then progress reads 0.
     */
    private long fileSize;
    /**
     * Bytes already in the file, which is also the next write position. It grows during the
     * transfer and keeps its value after a pause or error so a later start can resume.
     */
    private long complete;

    public FileDownloader(String url, Context context, Handler handler, File file) {
        this.url = url;
        this.handler = handler;
        this.file = file;
        DaoMasterManager.getInstance().init(context.getApplicationContext());
        dao = DaoMasterManager.getInstance().getDaoSession().getFileDownDao();
    }

    /**
     * 取得文件大小, 无下载记录时新建记录并从头下载
     */
    public LoadInfo prepareLoadInfo() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            // A reply other than 200 throws; the finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("response " + conn.getResponseCode());
            }
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        if (findRecord() == null) {
            dao.insert(new FileDown(null, url, file.getAbsolutePath()));
            complete = 0;
        } else {
            // Resumes from what is on disk, capped at the full size: a 4096-byte file of a
            // 10000-byte download resumes at 4096.
            complete = Math.min(file.length(), fileSize);
        }
        return new LoadInfo(fileSize, complete, url);
    }

    public void startDownload() {
        // The check and the set happen together under the lock, so only one thread can start. A
        // call made while a download is running returns at once without sending any message.
        synchronized (this) {
            if (state == STATE_DOWNLOADING) {
                return;
            }
            state = STATE_DOWNLOADING;
        }
        // Code 3 (started) is sent before connecting, so it comes even when the connection then
        // fails.
        handler.sendEmptyMessage(3);
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            // Asks only for the rest of the file: with complete at 4096 the header is
            // "bytes=4096-".
            if (complete > 0) {
                conn.setRequestProperty("Range", "bytes=" + complete + "-");
            }
            int code = conn.getResponseCode();
            // 206 means the server honored the range. 200 means it sent the whole body, so writing
            // starts again from zero. Any other code throws and ends in the catch block.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("response " + code);
                }
                // 服务端不支持续传时从头写
                complete = 0;
            }
            out = new RandomAccessFile(file, "rwd");
            // Truncates the file to the offset, dropping bytes past it; with complete reset to 0
            // this empties the file. The "rwd" mode writes file content through to storage as it
            // goes.
            out.setLength(complete);
            out.seek(complete);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            int len;
            int lastPercent = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                complete += len;
                // Long arithmetic avoids overflow on large files; for example 2500 of 10000 bytes
                // gives 25.
                int percent = fileSize > 0 ? (int) (complete * 100 / fileSize) : 0;
                // A message is posted only when the whole-number percent changes, not for each 8
                // KB buffer.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    HashMap<String, String> progress = new HashMap<String, String>();
                    progress.put("persent", percent + "%");
                    progress.put("persents", String.valueOf(percent));
                    handler.sendMessage(handler.obtainMessage(2, progress));
                }
                // The pause is checked after each buffer has been written, so complete still
                // matches the file length and the next start resumes from there.
                if (state == STATE_PAUSED) {
                    in.close();
                    handler.sendEmptyMessage(4);
                    return;
                }
            }
            in.close();
            state = STATE_FINISHED;
            handler.sendEmptyMessage(1);
        } catch (IOException e) {
            Logger.error(TAG, "download " + url, e);
            // Any I/O failure leaves the state PAUSED and posts code 0, so the caller may retry
            // from complete.
            state = STATE_PAUSED;
            handler.sendEmptyMessage(0);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void pauseDownload() {
        // Takes effect at the next buffer; if called before startDownload, it is overwritten when
        // the download starts.
        state = STATE_PAUSED;
    }

    /**
     * 删除下载记录, key 为下载地址或保存的文件名
     */
    public void deleteRecord(String key) {
        // Loads every row and matches in memory. The key matches a row's url, or the file-name
        // part of its path, so "a.apk" matches a path ending in /a.apk. Each matching row is
        // deleted.
        List<FileDown> records = dao.loadAll();
        for (FileDown record : records) {
            if (key.equals(record.getUrl())
                    || (record.getPath() != null && key.equals(new File(record.getPath()).getName()))) {
                dao.delete(record);
            }
        }
    }

    private FileDown findRecord() {
        List<FileDown> records = dao.queryBuilder().where(FileDownDao.Properties.url.eq(url),
                FileDownDao.Properties.path.eq(file.getAbsolutePath())).list();
        return records.isEmpty() ? null : records.get(0);
    }
}

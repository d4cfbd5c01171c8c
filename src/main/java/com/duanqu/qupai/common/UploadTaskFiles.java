/*
 * Stores pending upload tasks as JSON files, one per task and named by its uuid, in a
 * qupaiUploadTask folder under the app's external files area. It reloads them as QupaiUploadTask
 * objects marked not yet uploaded. For chunked upload, getCuteRange turns a "start-end" string
 * into byte offsets, cuteFile copies that slice of a video into a temp file, and getFileMD5 hashes
 * a whole file. getJsonString and getUploadTaskList must agree on key names, and the save, delete
 * and list methods resolve the folder through getStorageDir.
 */
package com.duanqu.qupai.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.duanqu.qupai.bean.QupaiUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskFiles {
    private static String LOG_TAG = "LOG";
    /**
     * Root of external storage, read once when the class loads; cuteFile writes its temp slice
     * here.
     */
    private static final String DEFAULT_SDPATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * 获取文件的md5
     */
    public static String getFileMD5(File file) {
        // Returns null for a directory or missing path and on any read or algorithm failure below,
        // so callers must treat null as no hash. The digest comes back as 32 uppercase hex digits
        // from HashUtils.byteArrayToHex, unlike the lowercase output of HashUtils.md5.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];

        int len = 0;
        try {
            digest = MessageDigest.getInstance("MD5");

            in = new FileInputStream(file);

            while ((len = in.read(buffer,0,1024)) != -1) {

                digest.update(buffer, 0, len);

            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return HashUtils.byteArrayToHex(digest.digest());
    }

    /**
     * 截取视频文件
     * @param file 目录文件
     * @param start 开始范围
     * @param end 截止范围
     */
    public static File cuteFile(File file, long start, long end) {
        // Every slice goes to the same upload_part.temp file, overwritten on each call, so a
        // caller must finish with one slice before cutting the next. A null or missing source is
        // returned unchanged, and an I/O error returns null.
        File tempFile = null;
        FileOutputStream out = null;
        RandomAccessFile raf = null;
        if(file != null && file.exists()) {
            tempFile = new File(DEFAULT_SDPATH, "upload_part.temp");
            try {
                out = new FileOutputStream(tempFile);
                raf = new RandomAccessFile(file, "r");
                raf.seek(start);
                int len = -1;
                int count = 0;
                byte[] buf = new byte[1024];
                // The requested length is clamped at zero. When end <= start the read asks for 0
                // bytes and returns 0, so the loop stops and leaves an empty temp file. For start
                // 204800 and end 409600 the loop reads 200 full buffers.
                while((len = raf.read(buf, 0, (int) Math.max(0, Math.min(buf.length, end - start - count)))) > 0) {
                    out.write(buf, 0, len);
                    count += len;
                    // Stops once start + count reaches end, or at end of file. Each read is capped
                    // to the bytes still needed. 0-204800 is exactly 200 full 1024-byte buffers.
                    if(start+count == end) {
                        out.flush();
                        break;
                    }
                }
                out.flush();
                out.close();
                raf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if(out != null)
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if(raf != null)
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return tempFile;
        }
        return file;
    }

    /**
     * 获取范围
     */
    public static long[] getCuteRange(String range) {
        // With no range, the first chunk, 0 to 204800, is returned. "204800-409600" gives {204800,
        // 409600}. A string that does not split into exactly two parts gives null, and non-numeric
        // parts throw NumberFormatException.
        int partSize = 204800;
        if(range == null) {
            return new long[]{0, partSize};
        }else {
            String[] splits = range.split("-");
            if(splits.length != 2) return null;
            return new long[]{Long.valueOf(splits[0]), Long.valueOf(splits[1])};
        }
    }

    /**
     * 保存json文件
     * @param context 系统context
     * @param obj uploadtask对象
     */
    public static void saveJsonFile(Context context, QupaiUploadTask obj) {

        File aviaryFolder = getStorageDir(context);
        // getStorageDir only logs a failed mkdirs, so this check is what skips writing when the
        // folder is missing; the task is then not saved.
        if(aviaryFolder.exists()) {
            try {
                // FileWriter replaces any earlier file for the same uuid, so saving a task again
                // overwrites its stored state.
                FileWriter fileWriter = new FileWriter(aviaryFolder.getPath()+"/"+obj.getUuid());
                String jsonString = getJsonString(obj);
                fileWriter.write(jsonString);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                Log.e("TAG", "Error in Writing: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 删除任务里面的json文件
     */
    public static boolean deleteJsonFile(Context context) {
        // Same folder as getStorageDir, but it is not created here. Every file inside is removed,
        // and true is returned whatever the single deletes report.
        File file = new File(context.getExternalFilesDir("mounted"),"qupaiUploadTask");
        if ( file.isDirectory() )
        {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(file, children[i]).delete();
            }
        }
        return true;
    }

    /**
     * 将uploadtask对象生成json字符串，方便生成文件
     * @param obj uploadtask对象
     */
    public static String getJsonString(QupaiUploadTask obj) {
        // org.json drops a key whose value is null. A task with null tags, description, videoFile
        // or thumbnail is written without that key, and getUploadTaskList then fails to read that
        // file and skips it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", obj.getUuid());
            jsonObject.put("uploadId", obj.getUploadId());
            jsonObject.put("videoFile", obj.getVideoFile());
            jsonObject.put("thumbnail", obj.getThumbnail());
            jsonObject.put("fileMd5", obj.getFileMd5());
            jsonObject.put("range", obj.getRange());
            jsonObject.put("fileSize", obj.getFileSize());
            jsonObject.put("accessToken", obj.getAccessToken());
            jsonObject.put("quid", obj.getQuid());
            jsonObject.put("share", obj.getShare());
            jsonObject.put("tags", obj.getTags());
            jsonObject.put("description", obj.getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取到保存任务的地址
     */
    private static File getStorageDir(Context context) {
        File file = new File(context.getExternalFilesDir("mounted"),"qupaiUploadTask");
        if ( !file.exists() ) {
            if( !file.mkdirs() )
                Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }

    /**
     * 删除任务
     */
    public static boolean deleteTaskFile(Context context, String uuid) {
        File aviaryFolder = getStorageDir(context);
        // Returns false both when no file exists for the uuid and when the delete fails.
        File file = new File(aviaryFolder.getPath() + "/" +uuid);
        if(file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 获取未上传的任务列表
     */
    public static List<QupaiUploadTask> getUploadTaskList(Context context){
        File storageDir = getStorageDir(context);
        List<QupaiUploadTask> list = new ArrayList<QupaiUploadTask>();
        File[] taskList = storageDir.listFiles();
        if(taskList != null && taskList.length > 0) {
            // The catch is inside the loop, so one bad file is skipped and the scan goes on
            // with the later ones.
                File file = null;
                FileInputStream inputStream = null;
                for(int i = 0; i < taskList.length; i++) {
                  try {
                    file = taskList[i];
                    inputStream = new FileInputStream(file);
                    try {
                        FileChannel fc = inputStream.getChannel();
                        // The whole file is mapped and decoded with the platform default charset,
                        // the same charset FileWriter used when saveJsonFile wrote it.
                        MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        String jsonStr = Charset.defaultCharset().decode(mbb).toString();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        QupaiUploadTask uploadTask = new QupaiUploadTask();
                        // getString and getLong throw for a missing key, which makes uuid,
                        // videoFile, thumbnail, fileSize, tags and description required. The opt
                        // calls fall back to an empty string, or 0 for share, when the key is
                        // absent.
                        uploadTask.setUuid(jsonObject.getString("uuid"));
                        uploadTask.setVideoFile(jsonObject.getString("videoFile"));
                        uploadTask.setThumbnail(jsonObject.getString("thumbnail"));
                        uploadTask.setFileMd5(jsonObject.optString("fileMd5"));
                        uploadTask.setFileSize(jsonObject.getLong("fileSize"));
                        uploadTask.setAccessToken(jsonObject.optString("accessToken"));
                        uploadTask.setQuid(jsonObject.optString("quid"));
                        uploadTask.setShare(jsonObject.optInt("share"));
                        uploadTask.setTags(jsonObject.getString("tags"));
                        uploadTask.setDescription(jsonObject.getString("description"));
                        uploadTask.setUploadId(jsonObject.optString("uploadId"));
                        uploadTask.setRange(jsonObject.optString("range"));
                        //未上传
                        uploadTask.setUploadStatus(QupaiUploadTask.UploadType.UNUPLOAD);
                        list.add(uploadTask);
                    } finally {
                        // Closed in finally, so a JSON error in this file still releases the
                        // stream before the catch below moves on to the next file.
                        inputStream.close();
                    }
                  } catch (FileNotFoundException e) {
                      e.printStackTrace();
                  } catch (IOException e) {
                      e.printStackTrace();
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                }
        }
        return list;
    }

}

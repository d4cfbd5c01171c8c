/*
 * Provides static file helpers for an Android app: resolving and caching an image directory,
 * creating, copying and deleting files, listing JPEG images from the media store, extracting zip
 * archives, preloading guide images, grabbing video thumbnails and storing a key string in a file.
 * Background work goes through one shared, bounded thread pool. Zip extraction combines the stream
 * copier, a canonical-path containment check and an entry-path builder so that each entry lands
 * under the target directory. The resolved image directory is kept in a static field shared by all
 * callers.
 */
package com.lanvinex.miracle.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.model.GuideImage;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ResultParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    private static final String	IMAGE_DIR_NAME			= "image";

    private static final String	NOMEDIA_NAME			= ".nomedia";

    private static final String	APP_KEY_FILE_NAME		= "appkey.txt";

    private static File			cacheDir;

    private static final int	CPU_COUNT				= Runtime.getRuntime().availableProcessors();

    /**
     * With 8 processors the pool keeps 5 core threads and may grow to 9.
     */
    private static final int	CORE_POOL_SIZE			= CPU_COUNT / 2 + 1;

    private static final int	MAX_POOL_SIZE			= CPU_COUNT + 1;

    private static final int	KEEP_ALIVE_SECONDS		= 4;

    /**
     * Capacity 10; ThreadPoolExecutor starts threads beyond the core count only after this queue
     * is full.
     */
    private static final BlockingQueue<Runnable>	taskQueue	= new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory				threadFactory = new ThreadFactory() {

		// Starts at 1, so threads are named "Miracle File#1", "Miracle File#2", and so on.
		private final AtomicInteger	threadCount	= new AtomicInteger(1);

		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "Miracle File#" + threadCount.getAndIncrement());
		}

	};

    /**
     * When all threads are busy and the queue is full, DiscardOldestPolicy silently drops the
     * longest-waiting queued task to admit the new one, so a submitted task may never run.
     */
    private static Executor		executor		= new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, taskQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public FileUtil() {
	}

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Double-checked locking resolves the directory at most once after it becomes non-null; later
     * calls return the cached folder even if the storage state changes. If the external folder
     * cannot be created, null is kept and resolution is tried again on the next call.
     */
    public static File getImageDir(Context context) {
	if (cacheDir == null) {
	    synchronized (FileUtil.class) {
		if (cacheDir == null) {
		    cacheDir = isExternalStorageMounted() ? getExternalImageDir() : getImageCacheDir(context);
		}
	    }
	}
	return cacheDir;
    }

    private static boolean isExternalStorageMounted() {
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isMounted;
    }

    /**
     * Returns an "image" folder under external storage, creating it if needed, or null when it
     * neither exists nor can be created.
     */
    private static File getExternalImageDir() {
	File folder;
	File appDir = null;
	if (isExternalStorageMounted()) {
	    folder = Environment.getExternalStorageDirectory();
	} else {
	    folder = Environment.getRootDirectory();
	}

	if (folder != null) {
	    appDir = new File(folder, IMAGE_DIR_NAME);
	    if (!appDir.exists() && !appDir.mkdirs()) {
		appDir = null;
	    }
	}
	return appDir;
    }

    /**
     * Same lookup as getExternalImageDir but for a ".nomedia" directory, which holds the key file
     * used by saveAppKey and readAppKey.
     */
    private static File getNomediaDir() {
	File folder;
	File appDir = null;
	if (isExternalStorageMounted()) {
	    folder = Environment.getExternalStorageDirectory();
	} else {
	    folder = Environment.getRootDirectory();
	}

	if (folder != null) {
	    appDir = new File(folder, NOMEDIA_NAME);
	    if (!appDir.exists() && !appDir.mkdirs()) {
		appDir = null;
	    }
	}
	return appDir;
    }

    /**
     * 确保文件夹存在
     */
    public static boolean ensureDirectory(String path) {
	// Returns true for any existing path, including a plain file, without checking that it is a
	// directory.
	File file = new File(path);
	if (!file.exists()) { return file.mkdirs(); }
	return true;
    }

    /**
     * 创建文件
     * 
     * @param fileName
     *            文件绝对路径
     * @return 是否成功创建了该文件
     */
    public static boolean createFile(String fileName) {
	// Returns false for an existing path, a name ending in the separator, or a parent directory
	// that cannot be created; true only if this call created the file.
	boolean flag = false;
	File file = new File(fileName);

	// 检查是否存在该文件
	if (file.exists()) { return false; }
	// 以分隔符结尾的是目录，不是文件
	if (fileName.endsWith(File.separator)) { return false; }
	// 确保父目录存在
	if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) { return false; }

	try {
	    flag = file.createNewFile();
	} catch (IOException e) {
	    e.printStackTrace();
	    flag = false;
	}
	return flag;
    }

    /** 创建目录
     *
     */
    public static boolean createDirectory(String dirname) {
	// False when the path already exists; true only when mkdirs created it here.
	File file = new File(dirname);
	if (file.exists()) { return false; }
	if (!dirname.endsWith(File.separator)) {
	    dirname = dirname + File.separator;
	}
	if (file.mkdirs()) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Uses the app's own cache directory, external when mounted, and returns the folder even if
     * mkdirs fails.
     */
    public static File getImageCacheDir(final Context context) {
	File folder;
	if (isExternalStorageMounted()) {
	    folder = new File(context.getExternalCacheDir(), IMAGE_DIR_NAME);
	} else {
	    folder = new File(context.getCacheDir(), IMAGE_DIR_NAME);
	}
	if (!folder.exists()) {
	    folder.mkdirs();
	}
	return folder;
    }

    /**
     * Copy the content of the input file to the location specified by dest.
     * @param source		input file
     * @param destination	file containing the content of the source after successfully return
     */
    public static File copyFile(final File source, final File destination) {
	// Returns destination on success or null on failure; this method closes the source stream,
	// while copyStreamToFile closes the output.
	InputStream sourceStream = null;

	try {
	    sourceStream = new FileInputStream(source);
	    return copyStreamToFile(sourceStream, destination);
	} catch (IOException ex) {
	    ex.printStackTrace();
	    return null;
	} finally {
	    if (sourceStream != null) {
		try {
		    sourceStream.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	    }
	}
    }

    /**
     * Copy data from the InputStream source to the file described by destination param.
     *
     * @param source		the input stream
     * @param destination	file describing the path of the destination
     */
    public static File copyStreamToFile(final InputStream source, final File destination) {
	// Copies in 1 KB chunks until read returns -1, overwriting destination; the caller owns and
	// closes source. Any exception yields null.
	OutputStream output = null;
	try {
	    output = new FileOutputStream(destination);

	    byte[] buffer = new byte[1024];
	    int readCount;

	    while ((readCount = source.read(buffer)) != -1) {
		output.write(buffer, 0, readCount);
	    }

	    return destination;
	} catch (Exception ex) {
	    ex.printStackTrace();
	    return null;
	} finally {
	    if (output != null) {
		try {
		    output.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * Null-safe; the result of delete is ignored.
     */
    public static void deleteFile(File deleteObj) {
	if ((deleteObj != null) && deleteObj.exists()) {
	    deleteObj.delete();
	}
    }

    /**
     * 删除文件夹或文件
     * @param filePath
     * @param isRecursive
     */
    public static void deleteFiles(String filePath, boolean isRecursive) {
	// A file is deleted directly. For a directory, children are deleted and subdirectories are
	// entered only when isRecursive is true; directories themselves, at every level, are emptied
	// but kept.
	if (TextUtils.isEmpty(filePath)) return;
	File deleteFileObj = new File(filePath);
	if ((deleteFileObj != null) && deleteFileObj.exists()) {
	    if (deleteFileObj.isFile()) {
		deleteFileObj.delete();
		return;
	    }
	    File[] files = deleteFileObj.listFiles();
	    if (files == null) { return; }
	    for (File file : files) {
		if (file.isDirectory() && isRecursive) {
		    deleteFiles(file.getAbsolutePath(), isRecursive);
		} else {
		    // 普通文件直接删除
		    file.delete();
		}
	    }
	}
    }

    /**
     * 获取SD卡jpg文件列表
     */
    public static synchronized List<HashMap<String, String>> getJpegImageList(final Context context) {
	// 使用ContentProvider获取图片信息
	ContentResolver cr = context.getContentResolver();
	// Synchronized on the class. Rows come newest-modified first, each map holding imageID,
	// imageName, imageInfo and data.
	Cursor cursor = null;
	Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	String[] projection = new String[] { // 内部可扩充
			MediaStore.Images.Media._ID, // ID
							MediaStore.Images.Media.DISPLAY_NAME, // Name
							MediaStore.Images.ImageColumns.DATA, // Data like the file path
							MediaStore.Images.ImageColumns.SIZE // Size
	};
	String where = MediaStore.Images.Media.MIME_TYPE + "=?";
	String[] select_args = new String[] { "image/jpeg" };

	cursor = cr.query(uri, projection, where, select_args, MediaStore.Images.Media.DATE_MODIFIED + " desc");

	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	if (cursor != null) {
	    while (cursor.moveToNext()) {
		HashMap<String, String> Image = new HashMap<String, String>();
		Image.put("imageID", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

		Image.put("imageName", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));

		// Integer division truncates: 2560 bytes gives 2, stored as "2kb"; anything under 1024
		// bytes gives "0kb".
		Long fSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)) / 1024;
		Image.put("imageInfo", fSize + "kb");

		Image.put("data", "file:///" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		list.add(Image);
	    }
	    cursor.close();
	}
	return list;

    }

    /**
     *解压zip包至工作目录
     */
    public static boolean unzipFile(final File filename, final String Path) {

	// True only when every entry was processed without an IOException; entries that fail the
	// containment check are skipped and still count toward success.
	boolean unzipped = false;
	ZipFile zfile = null;
	try {
	    zfile = new ZipFile(filename);
	    Enumeration<? extends ZipEntry> zList = zfile.entries();

	    ZipEntry ze = null;

	    while (zList.hasMoreElements()) {
		ze = zList.nextElement();
		if (ze.isDirectory()) {
		    Logger.debug("upZipFile", "ze.getName() = " + ze.getName());
		    String dirstr = Path + ze.getName();
		    // Directory names only are re-decoded, reading the string's ISO-8859-1 bytes as
		    // GB2312; file entry names are used unchanged.
		    dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
		    Logger.debug("upZipFile", "str = " + dirstr);
		    File f = new File(dirstr);
		    if (!isWithinDirectory(Path, f)) {
			Logger.debug("upZipFile", "skip entry = " + ze.getName());
			continue;
		    }
		    // mkdir creates a single level; file entries get their missing parents from
		    // getZipEntryFile.
		    f.mkdir();
		    continue;
		}
		Logger.debug("upZipFile", "ze.getName() = " + ze.getName());
		// Checks new File(Path, name) while the write goes through getZipEntryFile; both resolve
		// to the same place when Path ends with a separator.
		if (!isWithinDirectory(Path, new File(Path, ze.getName()))) {
		    Logger.debug("upZipFile", "skip entry = " + ze.getName());
		    continue;
		}
		InputStream is = zfile.getInputStream(ze);
		try {
		    // A null from the copier becomes an IOException, so extraction stops at this entry and
		    // returns false.
		    if (copyStreamToFile(is, FileUtil.getZipEntryFile(Path, ze.getName())) == null) {
			throw new IOException("cannot write " + ze.getName());
		    }
		} finally {
		    is.close();
		}
	    }
	    unzipped = true;
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (zfile != null) {
		try {
		    zfile.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	Logger.debug("upZipFile", "finish");
	return unzipped;
    }

    /**
     *解压zip包至工作目录
     */
    public static boolean unzipFile(final String filename, final String Path) {
	// Path is concatenated directly with entry names, so it should end with a separator.
	File file = new File(Path);
	if(!file.exists())
	{
		FileUtil.ensureDirectory(Path);
	}

	return unzipFile(new File(filename), Path);
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. With base /data/out,
     * /data/out/../x becomes /data/x and is rejected; /data/outside/a starts with /data/out but
     * not with /data/out/, so the appended separator rejects it too. The base itself is accepted.
     */
    private static boolean isWithinDirectory(final String basePath, final File target) throws IOException {
	String base = new File(basePath).getCanonicalPath();
	String targetPath = target.getCanonicalPath();
	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	return targetPath.equals(base) || targetPath.startsWith(prefix);
    }

    /**
     * 获取指定文件
     * @param basePath
     * @param entryName
     * @return
     */
    public static File getZipEntryFile(final String basePath, final String entryName) {
	// Splits on "/", the zip separator. For "a/b/c.png" with basePath "/w/" it creates /w/a/ and
	// /w/a/b/ and returns /w/a/b/c.png; a single-segment name becomes a direct child of basePath.
	String[] entryDirs = entryName.split("/");
	if (entryDirs.length > 1) { // 有子目录,需要创建！
	    String entryFileName = null;
	    String subBasePath = basePath;
	    for (int i = 0; i < (entryDirs.length - 1); i++) {
		subBasePath += entryDirs[i] + "/";
		File dir = new File(subBasePath);
		if (!dir.exists()) {
		    dir.mkdirs();
		    Logger.debug("getRealFileName", "create dir = " + subBasePath + "/" + entryDirs[i]);
		}
	    }
	    entryFileName = entryDirs[entryDirs.length - 1];
	    File ret = new File(subBasePath, entryFileName);
	    Logger.debug("upZipFile", "2ret = " + ret);
	    return ret;
	} else {
	    return new File(basePath, entryName);
	}
    }

    /**
     * The Thread object serves only as a Runnable, so run executes on a pool thread and may be
     * discarded by the queue policy. Each image is loaded synchronously and recycled at once,
     * because only the successful load matters. JSON and state are saved only when every image
     * loaded; an empty list counts as all loaded, since 0 equals 0.
     */
    public static void preloadGuideImages(final Result<Object> result, final AppLaunchGuideContext.Type type) {
	final List<GuideImage> images = result.getArrimageList();
	Thread worker = new Thread() {
	    @Override
	    public void run() {
		int loadSuccess = 0;
		ImageLoader imageloader = ImageLoader.getInstance();
		for (GuideImage imageInfo : images) {
		    Bitmap bitmap = imageloader.loadImageSync(imageInfo.getStrImage(), ImageOptions.getPlaceholderOptions());
		    if (bitmap != null) {
			bitmap.recycle();
			loadSuccess++;
		    }
		}
		boolean allLoaded = (loadSuccess == images.size());
		if (allLoaded) {
		    AppLaunchGuideContext guideContext = AppLaunchGuideContext.getInstance();
		    guideContext.saveImagesJson(ResultParser.toJson(result), type);
		    guideContext.saveImageState(allLoaded, type);
		}
	    }
	};
	executor.execute(worker);
    }

    /**
     * Reaches MediaMetadataRetriever by reflection and returns the embedded picture if it decodes,
     * otherwise a frame, or null on any failure.
     */
    public static Bitmap createVideoThumbnail(final String url) {
	Bitmap bitmap = null;

	Class clazz = null;
	Object instance = null;
	try {
	    clazz = Class.forName("android.media.MediaMetadataRetriever");
	    instance = clazz.newInstance();

	    Method method = clazz.getMethod("setDataSource", String.class);
	    method.invoke(instance, url);

	    // The method name changes between API Level 9 and 10.
	    if (Build.VERSION.SDK_INT <= 9) {
		bitmap = (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
	    } else {
		byte[] embedPic = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);
		// Returns null if no embedded picture was found
		if (embedPic != null) {
		    // Convert the SDK Embedded Picture to Bitmap example
		    Bitmap embedBmp = BitmapFactory.decodeByteArray(embedPic, 0, embedPic.length);
		    // If a picture has been embedded
		    if (embedBmp != null) { return embedBmp; }
		}

		bitmap = (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
	    }
	} catch (IllegalArgumentException ex) {
	    // Assume this is a corrupt video file
	} catch (RuntimeException ex) {
	    // Assume this is a corrupt video file.
	} catch (InstantiationException e) {
	    Logger.error("FileUtil", "createVideoThumbnail", e);
	} catch (InvocationTargetException e) {
	    Logger.error("FileUtil", "createVideoThumbnail", e);
	} catch (ClassNotFoundException e) {
	    Logger.error("FileUtil", "createVideoThumbnail", e);
	} catch (NoSuchMethodException e) {
	    Logger.error("FileUtil", "createVideoThumbnail", e);
	} catch (IllegalAccessException e) {
	    Logger.error("FileUtil", "createVideoThumbnail", e);
	} finally {
	    try {
		if (instance != null) {
		    // Runs even after the early return of the embedded bitmap, so release is always called
		    // once an instance exists; its errors are ignored.
		    clazz.getMethod("release").invoke(instance);
		}
	    } catch (Exception ignored) {
	    }
	}

	return bitmap;
    }

    private static boolean isJpgFile(final String filename) {
	return filename.toLowerCase().endsWith(".jpg");
    }

    private static boolean isPngFile(final String filename) {
	return filename.toLowerCase().endsWith(".png");
    }

    private static boolean isBmpFile(final String filename) {
	return filename.toLowerCase().endsWith(".bmp");
    }

    /**
     * Overwrites the file with the key's bytes in the platform default charset; any error is
     * logged and swallowed.
     */
    public static void saveAppKey(final String strAppKey) {
	try {
	    File appKeyFile = new File(getNomediaDir(), APP_KEY_FILE_NAME);
	    Logger.debug("FileUtil", "strAppKeyPath:" + getNomediaDir() + "/" + APP_KEY_FILE_NAME);
	    if (!appKeyFile.getParentFile().exists()) {
		appKeyFile.getParentFile().mkdirs();
	    }
	    if (!appKeyFile.exists()) {
		appKeyFile.createNewFile();
	    }
	    File noMediaFile = new File(getNomediaDir(), NOMEDIA_NAME);
	    if (!appKeyFile.exists()) {
		appKeyFile.createNewFile();
	    }
	    FileOutputStream appkeyWriteStream = new FileOutputStream(appKeyFile);
	    try {
		appkeyWriteStream.write(strAppKey.getBytes());
	    } finally {
		appkeyWriteStream.close();
	    }
	} catch (Exception e) {

	    Logger.error("FileUtil", "e :" + e.getMessage());
	}
    }

    /**
     * Returns "" when the file is missing or reading fails, otherwise only the first line, which
     * is null for an empty file.
     */
    public static String readAppKey() {
	String strAppKey = "";
	File appKeyFile = new File(getNomediaDir(), APP_KEY_FILE_NAME);
	if (!appKeyFile.exists()) {
	    return strAppKey;
	}
	try {
	    FileReader reader = new FileReader(appKeyFile);
	    BufferedReader bReader = new BufferedReader(reader);

	    try {
		strAppKey = bReader.readLine();
	    } finally {
		bReader.close();
	    }
	} catch (Exception e) {
	    Logger.error("FileUtil", "e :" + e.getMessage());
	    return "";
	}
	Logger.debug("FileUtil", "strAppKey loaded");
	return strAppKey;
    }

}

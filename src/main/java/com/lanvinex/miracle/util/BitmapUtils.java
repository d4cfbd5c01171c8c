/*
 * Scales image files down while decoding, crops a centred square, encodes bitmaps as PNG bytes or
 * JPEG files, and writes raw bytes to files. Both decoding paths take the sample size from the
 * image's pixel count, found by a bounds-only pass. Every save goes through saveBitmapToFile,
 * which gets the application context from AppConfig, so that singleton must hold a context before
 * any save.
 */
package com.lanvinex.miracle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 对图片进行解码，压缩等计算
 * 
 */
public class BitmapUtils {
	/**
	 * 对图片大小进行压缩并保存
	 * @param fullFilePath 压缩前的图片路径
	 * @param destFilePath 压缩后的图片路径
	 * @return 保存后的图片路径，失败时为null
	 */
	public static String decodeAndSaveSampled(String fullFilePath,
			String destFilePath) {
		// Decodes twice: first only the bounds, to pick a sample size, then the pixels at that
		// reduced size. Returns the saved path, or null if decoding or saving fails.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns null and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(fullFilePath, options);
		options.inJustDecodeBounds = false;
		int widthRatio = options.outWidth;
		int heightRatio = options.outHeight;
		// The cast truncates the square root of the megapixel count before doubling. A 4000 by
		// 3000 image gives sqrt(11.44) = 3.38, truncated to 3, so the sample size is 6. Anything
		// under one megapixel truncates to 0, which the next line turns into 1.
		int sacleRatio = (int) Math.sqrt(widthRatio * heightRatio / 1024.0
				/ 1024.0) * 2;
		options.inSampleSize = (sacleRatio <= 0) ? 1 : sacleRatio;
		options.inPurgeable = true;
		options.inInputShareable = true;
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(fullFilePath));
			bitmap = BitmapFactory.decodeStream(is, null, options);
			String filepath = saveBitmapToFile(bitmap, destFilePath);// 将压缩后的图片存起来
			// If decodeStream returns null, the compress call inside saveBitmapToFile throws, the
			// catch below swallows it, and the method returns null.
			return new File(filepath).exists() ? filepath : null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The decoded bitmap is recycled here after saving, so the caller only gets back the
			// path, never the pixels.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 从原始文件中截取那部分中间正方形的图片
	 * @param fullFilePath 截取前的图片路径
	 * @return 截取后的图片
	 */
	public static Bitmap decodeCenterSquare(String fullFilePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fullFilePath, options);
		options.inJustDecodeBounds = false;

		int widthRatio = options.outWidth;
		int heightRatio = options.outHeight;
		int sacleRatio = (int) Math
				.sqrt((widthRatio * heightRatio) / 1024.0 / 1024.0) * 2;
		options.inSampleSize = (sacleRatio <= 0) ? 1 : sacleRatio;

		try {
			// Uses the same sample-size rule as decodeAndSaveSampled. If this decode returns null,
			// getWidth throws, the catch swallows it and null is returned.
			bitmap = BitmapFactory.decodeFile(fullFilePath, options);

			int width, height;
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			// The square's side is the shorter edge, centred on the longer one: a 600 by 800
			// result is cut at y = (800 - 600) / 2 = 100 into a 600 by 600 square.
			if (width < height) {
				bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2,
						width, width);
			} else {
				bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0,
						height, height);
			}

		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError thrown by createBitmap leaves bitmap holding the uncropped
			// decode, and that bitmap is returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 把bitmap转换成png图片的数据
	 * 
	 * @param bm
	 *            原始bitmap
	 * @return PNG类型的图片数据
	 */
	public static byte[] toPngBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 90 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 90, baos);

		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Replaces any existing file at saveFilePath with a JPEG at quality 90 and returns the path
	 * whether or not writing succeeded. Only FileNotFoundException is caught, so a null bitmap
	 * throws out of this method.
	 */
	public static String saveBitmapToFile(Bitmap bitmap, String saveFilePath) {
		FileOutputStream fos = null;
		File photoFile = new File(saveFilePath);
		if (photoFile.exists()) {
			photoFile.delete();
		}

		try {
			photoFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fos = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Runs after the stream is closed and passes the path and the application context to
		// BitmapUtil.scanMediaFile.
		BitmapUtil.scanMediaFile(saveFilePath, AppConfig.getInstance()
				.getContext().getApplicationContext());

		return saveFilePath;
	}

	/**
	 * 保存图片二进制数据到文件
	 * 
	 * @param data
	 *            图片数据
	 * @param saveFilePath
	 *            保存文件路径
	 * @return 保存文件路径
	 */
	public static String writeBytesToFile(byte[] data, String saveFilePath) {
		File photoFile = new File(saveFilePath);
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file. Write errors are only printed, and the
			// path is still returned.
			fos = new FileOutputStream(photoFile);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saveFilePath;
	}

	/**
	 * 保存图片到文件, 图片为空时不保存
	 */
	public static String saveBitmap(Bitmap bitmap, String saveFilePath) {
		if (bitmap == null) {
			return null;
		}
		return saveBitmapToFile(bitmap, saveFilePath);
	}

	/**
	 * 压缩图片并保存, 同decodeAndSaveSampled
	 */
	public static String compressImage(String fullFilePath, String destFilePath) {
		return decodeAndSaveSampled(fullFilePath, destFilePath);
	}
}

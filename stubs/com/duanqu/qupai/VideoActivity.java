/*
 * Stand-in for the Qupai video recorder SDK's recording screen (com.duanqu.qupai), which no
 * registry serves. The camera recorder is a device: this plain activity "records" at once and
 * returns. It writes a short placeholder video (an MP4 container whose media data is empty, as
 * long as the session's shortest recording) into a draft directory, exports it to the output video
 * path that the app set, writes a plain thumbnail picture of the set size to the output thumbnail
 * path, and finishes with RESULT_OK and a result that com.duanqu.qupai.editor.EditorResult reads.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.duanqu.qupai.engine.session.SessionIntents;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoActivity extends Activity {
	/** Result extras: the video's path, the thumbnails' paths (String[]) and the draft directory. */
	public static final String RESULT_PATH = "com.duanqu.qupai.RESULT_PATH";
	public static final String RESULT_THUMBNAILS = "com.duanqu.qupai.RESULT_THUMBNAILS";
	public static final String RESULT_DRAFT = "com.duanqu.qupai.RESULT_DRAFT";
	private static final int DEFAULT_SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditorCreateInfo create = new EditorCreateInfo(getIntent());
		VideoSessionCreateInfo session = SessionIntents.getCreateInfo(getIntent());
		long stamp = System.currentTimeMillis();
		File draft = new File(getCacheDir(), "qupai-drafts/" + stamp);
		String video = create.get_OutputVideoPath() != null ? create.get_OutputVideoPath()
				: new File(getCacheDir(), "qupai-" + stamp + ".mp4").getPath();
		String thumbnail = create.get_OutputThumbnailPath() != null ? create.get_OutputThumbnailPath()
				: new File(getCacheDir(), "qupai-" + stamp + ".jpg").getPath();
		int width = create._OutputThumbnailWidth > 0 ? create._OutputThumbnailWidth : DEFAULT_SIZE;
		int height = create._OutputThumbnailHeight > 0 ? create._OutputThumbnailHeight : DEFAULT_SIZE;
		long durationMs = session == null ? 3000 : (long) (Math.max(1, session.getOutputDurationMin()) * 1000);
		try {
			byte[] clip = placeholderVideo(durationMs);
			write(new File(draft, "clip.mp4"), clip);
			write(new File(video), clip);
			Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.DKGRAY);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			write(new File(thumbnail), jpeg.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, video);
		result.putExtra(RESULT_THUMBNAILS, new String[] {thumbnail});
		result.putExtra(RESULT_DRAFT, draft.getPath());
		setResult(RESULT_OK, result);
		finish();
	}

	/** An MP4 container (ftyp, an mvhd-only moov with the duration, an empty mdat). */
	private static byte[] placeholderVideo(long durationMs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(20);
		out.writeBytes("ftypisom");
		out.writeInt(0x200);
		out.writeBytes("isom");
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.writeInt(0); // version, flags
		out.writeInt(0); // created
		out.writeInt(0); // modified
		out.writeInt(1000); // time scale: ms
		out.writeInt((int) durationMs);
		out.writeInt(0x00010000); // rate 1.0
		out.writeShort(0x0100); // volume 1.0
		out.write(new byte[10]); // reserved
		int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
		for (int m : matrix) {
			out.writeInt(m);
		}
		out.write(new byte[24]); // pre-defined
		out.writeInt(1); // next track id
		out.writeInt(8);
		out.writeBytes("mdat");
		out.flush();
		return bytes.toByteArray();
	}

	private static void write(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}

/*
 * Fixed encoder and muxer settings, read as constants.
 */
package com.lanvinex.miracle.config2;

/**
 * 趣拍录制后导出视频的编码参数 (480x480, H.264)
 */
public class VideoEncodeConfig {
	/**
	 * 800 * 1000 = 800,000 bits per second.
	 */
	public static final int VIDEO_BITRATE = 800 * 1000;
	public static final String VIDEO_PRESET = "faster";
	public static final int VIDEO_RATE_CRF = 23;
	public static final int OUTPUT_VIDEO_LEVEL = 30;
	public static final String OUTPUT_VIDEO_TUNE = "zerolatency";
	public static final String MUXER_OPTION_KEY = "movflags";
	/**
	 * The +faststart movflag moves the MP4 index to the start of the file, so playback can begin
	 * before the whole file has arrived.
	 */
	public static final String MUXER_OPTION_VALUE = "+faststart";
}

/*
 * Carries an editor's export result inside an Android Bundle: output path, thumbnails, duration,
 * render time, timestamp, content type and the ids of the assets used. The object either wraps a
 * given Bundle, takes the nested Bundle stored under RESULT_KEY in an Intent, or starts with an
 * empty one. Setters write typed entries under fixed keys and getters read them back from the same
 * Bundle, so get() is what a caller passes on. fromProject fills all four asset-id lists from a
 * Project2 in one call.
 */
package com.duanqu.qupai.edit;

import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.PasterOverlay;
import com.duanqu.qupai.project.Project2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class EditResult {
	
	public static final String RESULT_KEY = "qupai.edit.result";

	private static final String XTRA_CONTENT_TYPE = "content_type";

	public static final String XTRA_PATH = "path";

	public static final String XTRA_THUMBNAIL = "thumbnail";
	public static final String XTRA_THUMBNAIL_WITHOUT_ANIMATION = "thumbnail_without_animation";
	public static final String XTRA_DURATION = "duration";
	public static final String XTRA_TIMESTAMP = "timestamp";

	private static final String XTRA_RENDER_TIME = "render_time";

	private static final String XTRA_MV_LIST = "mv_list";
	private static final String XTRA_MUSIC_LIST = "music_list";
	private static final String XTRA_COLOR_EFFECT_LIST = "color_effect_list";
	private static final String XTRA_PASTER_LIST = "paster_list";
	private static final String XTRA_FONT_LIST = "font_list";
	
	private final Bundle _Bundle;

	public EditResult(Bundle bundle) {
		super();
		_Bundle = bundle;
	}

	public EditResult(Intent data) {
		super();
		// The sender must have stored get() under RESULT_KEY for this Intent to yield the result's
		// fields.
		_Bundle = data.getBundleExtra(RESULT_KEY);
	}

	public EditResult() {
		_Bundle = new Bundle();
	}

	public Bundle get() {
		return _Bundle;
	}

	public void setDurationNano(long duration) {
		
		TimeUnit.NANOSECONDS.toSeconds(duration);
		
		// The argument is stored unchanged, so getDuration returns exactly what was passed here.
		_Bundle.putLong(XTRA_DURATION, duration);
	}
	
	public void setRenderTimeNano(long duration) {
		
		_Bundle.putLong(XTRA_RENDER_TIME, duration);
	}

	public long getRenderTimeNano(){

		// Returns 0 when no render time was ever set.
		return _Bundle.getLong(XTRA_RENDER_TIME, 0);
	}

	public void setExportThumbnail(String[] ths) {
		
		_Bundle.putStringArray(XTRA_THUMBNAIL, ths);
	}

	public void setExportThumbnailWithoutAnimation(String[] ths) {
		
		_Bundle.putStringArray(XTRA_THUMBNAIL_WITHOUT_ANIMATION, ths);
	}
	
	public void setExportPath(String path) {

		_Bundle.putString(XTRA_PATH, path);
	}

	public void setTimestamp(long time) {
		
		_Bundle.putLong(XTRA_TIMESTAMP, time);
	}

	public void setTimestamp() {

		// Uses wall-clock milliseconds at the moment of the call.
		setTimestamp(System.currentTimeMillis());
	}

	public int getContentType(){
		// Bundle.getInt yields 0 when no content type was stored.
		return _Bundle.getInt(XTRA_CONTENT_TYPE);
	}

	public void setContentType(int type){
		_Bundle.putInt(XTRA_CONTENT_TYPE, type);
	}

	public String getPath() {

		return _Bundle.getString(XTRA_PATH);
	}

	public String[] getThumbnail() {

		return _Bundle.getStringArray(XTRA_THUMBNAIL);
	}

	public long getDuration(){
		return _Bundle.getLong(XTRA_DURATION);
	}
	
	public long getTimestamp(){
		return _Bundle.getLong(XTRA_TIMESTAMP);
	}
	
	public void setUsedMV(final AssetID asset) {

		// A single id is wrapped in a one-element array so every asset kind is read back the same
		// way, as an int array; a null asset stores null.
		final int[] mvList = (asset == null ? null
				: new int[] { asset.id });
		
		_Bundle.putIntArray(XTRA_MV_LIST, mvList);
	}

	public void setUsedColorEffect(final AssetID asset) {
		
		final int[] colorEffectList = (asset == null ? null
				: new int[] { asset.id });
		
		_Bundle.putIntArray(XTRA_COLOR_EFFECT_LIST, colorEffectList);		
	}

	public void setUsedPaster(final List<PasterOverlay> pasterList) {

		int[] pasters = null;
		List<Integer> fonts = null;
		
		// A null or empty list leaves both arrays null, so the paster and font keys are both
		// stored as null.
		if(pasterList != null && pasterList.size() != 0){
			pasters = new int[pasterList.size()];
			fonts = new ArrayList<Integer>();
			for(int i = 0; i < pasterList.size(); ++i) {
				PasterOverlay pasterLoader = pasterList.get(i);
				// Text-only overlays record 1 in place of their id. For example, a text-only
				// overlay with fontId 5 followed by overlay id 7 with fontId -1 gives pasters {1,
				// 7} and fonts {5}.
				pasters[i] = pasterLoader.isTextOnly ? 1: (int)pasterLoader.id;
				
				// -1 means the overlay has no font; only real font ids are collected, so the font
				// array can be shorter than the paster array.
				if(pasterLoader.fontId != -1L) {
					fonts.add((int)pasterLoader.fontId);
				}
			}
			
		}
		
		int[] fontList = null;
		// The boxed list is copied into an int[] because the Bundle stores primitive arrays; when
		// no font was found the key gets null.
		if(fonts != null && fonts.size() > 0) {
			fontList = new int[fonts.size()];
			for(int i = 0; i < fonts.size(); i++) {
				fontList[i] = fonts.get(i);
			}
		}
		
		_Bundle.putIntArray(XTRA_FONT_LIST, fontList);
		_Bundle.putIntArray(XTRA_PASTER_LIST, pasters);
	}

	public void setUsedMusic(final AssetID asset) {

		// Only an asset whose type is 1 is recorded; a null asset or any other type stores a null
		// music list.
		final boolean ok = (asset != null)
				&& (asset.type == 1);

		final int[] musicList = (!ok ? null : new int[] { asset.id });

		_Bundle.putIntArray(XTRA_MUSIC_LIST, musicList);
	}
	
	/**
	 * p must be non-null; each setter replaces whatever list was stored before.
	 */
	public void fromProject(final Project2 p) {

		setUsedMV(p.getResolvedMV());
		setUsedMusic(p.getResolvedAudioMix());
		setUsedColorEffect(p.getColorEffect());
		setUsedPaster(p.getDIYOverlays());
	}
	
	public int[] getUsedMVList() {

		return _Bundle.getIntArray(XTRA_MV_LIST);
	}

	public int[] getUsedMusicList() {

		return _Bundle.getIntArray(XTRA_MUSIC_LIST);
	}

	public int[] getUsedColorEffectList() {

		return _Bundle.getIntArray(XTRA_COLOR_EFFECT_LIST);
	}
	
	public int[] getUsedPasterList() {

		return _Bundle.getIntArray(XTRA_PASTER_LIST);
	}
	
	public int[] getUsedFontList() {
		
		return _Bundle.getIntArray(XTRA_FONT_LIST);
	}
	
	public boolean isWithMV() {

		final int[] mvList = getUsedMVList();
		// False both when the MV key was never set and when setUsedMV(null) stored null.
		return mvList != null && mvList.length > 0;
	}
}

package com.lanvinex.miracle.storage;

/**
 * Defines one string constant used as a preference key.
 */
public class ListPrefKeys {
	public static final String HAS_VIDEO_IN_LIST_KEY = "Qupai_has_video_exist_in_user_list_pref";
}

/*
 * Stand-in for U-Share 5.x's social service (com.umeng.socialize.controller), which no registry
 * serves: only its config is asked for.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}
}

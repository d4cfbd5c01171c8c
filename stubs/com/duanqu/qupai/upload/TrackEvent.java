/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.upload), which no
 * registry serves and which the shipped tracking code uses: one usage event, its name, time (ms)
 * and parameters.
 */
package com.duanqu.qupai.upload;

import java.util.Map;

public class TrackEvent {
	private String name;
	private long time;
	private Map<String, String> params;

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		return name + "@" + time + (params == null ? "" : " " + params);
	}
}

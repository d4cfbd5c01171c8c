package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * The config update of Setting.cleanCache (JSON arrCacheData: value, code, version, type, time),
 * also kept per app version in PatchCacheDatabase.
 */
public class OptionItem implements Serializable {

	private String value;
	private int code;
	private String version;
	private String type;
	private int time;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}

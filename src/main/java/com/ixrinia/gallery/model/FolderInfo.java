/*
 * Plain holder for one image folder, filled through its setters and read back through its getters,
 * with no checks of its own.
 */
package com.ixrinia.gallery.model;

/**
 * 图片文件夹: 名称, 图片数和封面图片路径
 * 
 */
public class FolderInfo {
	private String name;
	private int count;
	private String cover;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}

/*
 * Mutable model of one grid item. The camera and addButton flags decide, through isDrawable,
 * whether path is read as a file path or as a resource id written as decimal text.
 */
package com.ixrinia.gallery.model;

/**
 * 图库中的一项: 图片文件, 或者以drawable资源id为路径的相机项/添加按钮
 * 
 */
public class GalleryPhoto {
	private String path;
	private boolean selected;
	private boolean camera;
	private boolean addButton;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isCamera() {
		return camera;
	}

	public void setCamera(boolean camera) {
		this.camera = camera;
	}

	public boolean isAddButton() {
		return addButton;
	}

	public void setAddButton(boolean addButton) {
		this.addButton = addButton;
	}

	/**
	 * 路径是drawable资源id而不是文件
	 */
	public boolean isDrawable() {
		// Either flag alone is enough, and setting both acts the same as setting one.
		return camera || addButton;
	}
}

/*
 * Callback for a click on a view inside a grid cell, given the cell's position.
 */
package com.ixrinia.gallery;

import android.view.View;

/**
 * 图片队列里的视图可以回调实现接口给出动作
 * 
 */
public interface OnItemViewClickListener {
	public void onItemViewClick(View v,int position);
}

package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * One entry of a menu list: its text and text color.
 */
public class ListMenuItem implements Serializable {

	private String text;
	private int textColor;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}

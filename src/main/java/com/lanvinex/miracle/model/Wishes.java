package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * A post card greeting offered by News.getWishesList (JSON keys strContent, strTab).
 */
public class Wishes implements Serializable {

	private String strContent;
	private String strTab;

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public String getStrTab() {
		return strTab;
	}

	public void setStrTab(String strTab) {
		this.strTab = strTab;
	}
}

/*
 * Serializable description of a special topic: its ID, name, an app picture string and a topic
 * URL. The fixed serialVersionUID keeps stored copies readable across compatible class changes.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class SpecialTopic implements Serializable {

	private static final long serialVersionUID = -7733262232381147557L;

	private String strTopicName;

	private String strAppPicture;

	private int nTopicID;

	private String strTopicUrl;

	public String getStrTopicName() {
		return strTopicName;
	}

	public void setStrTopicName(String strTopicName) {
		this.strTopicName = strTopicName;
	}

	public String getStrAppPicture() {
		return strAppPicture;
	}

	public void setStrAppPicture(String strAppPicture) {
		this.strAppPicture = strAppPicture;
	}

	public int getnTopicID() {
		return nTopicID;
	}

	public void setnTopicID(int nTopicID) {
		this.nTopicID = nTopicID;
	}

	public String getStrTopicUrl() {
		return strTopicUrl;
	}

	public void setStrTopicUrl(String strTopicUrl) {
		this.strTopicUrl = strTopicUrl;
	}

}

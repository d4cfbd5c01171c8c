/*
 * Holds a contact entry with display data, a relation code and a user ID, and defines identity by
 * the mobile number alone, since equals and hashCode both look only at mobile. Two entries with
 * the same mobile but different names or IDs are therefore equal, so a HashSet or HashMap keeps
 * only one of them.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Contacts implements Serializable {
	private static final long serialVersionUID = -8935354425211040080L;

	private String photo;
	private String agencyName;
	private int relation;// 1：好友、点击会话 -1：非好友、点击详情
	private String nickName;
	private int userid;
	private String mobile;
	private String realName;

	public Contacts() {
	}

	public String getStrRealName() {
		return realName;
	}

	public void setStrRealName(String strRealName) {
		this.realName = strRealName;
	}

	public String getStrPhoto() {
		return photo;
	}

	public void setStrPhoto(String strPhoto) {
		this.photo = strPhoto;
	}

	public String getStrAgencyName() {
		return agencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.agencyName = strAgencyName;
	}

	public int getnRelation() {
		return relation;
	}

	public void setnRelation(int nRelation) {
		this.relation = nRelation;
	}

	public String getStrNickName() {
		return nickName;
	}

	public void setStrNickName(String strNickName) {
		this.nickName = strNickName;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getStrMobile() {
		return mobile;
	}

	public void setStrMobile(String strMobile) {
		this.mobile = strMobile;
	}

	// 以手机号判断是否为同一联系人
	@Override
	public boolean equals(Object o) {
		// Anything that is not a Contacts is unequal; two contacts without a mobile count as equal.
		if (!(o instanceof Contacts)) {
			return false;
		}
		Contacts st = (Contacts) o;
		if (mobile == null ? st.mobile == null : mobile.equals(st.mobile)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Derived from mobile only, which keeps it consistent with equals; a null mobile hashes to
		// 0, the same bucket as every other contact without a mobile.
		return mobile == null ? 0 : mobile.hashCode();
	}

}

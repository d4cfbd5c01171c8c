/*
 * Parcelable model of one comment on a shared-experience topic. It carries the comment text and
 * photo, the author's names, photo and agency, a hot value and an upper count and status. For
 * replies it also carries the replied-to user's ID and names. Seventeen fields are written by
 * writeToParcel and read back by the Parcel constructor in one fixed sequence that mixes ints and
 * strings. Because a Parcel is read by position, that sequence must stay identical on both sides.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareExperienceComment implements Parcelable {

	private int nCommentID;

	private int nTopicID;

	private int nUserID;

	private String strCommentContent;

	private int nHot;

	/**
	 * Stored as a plain int. The class sets no link between this value and the reply fields below,
	 * so keeping them consistent is up to whoever fills the object.
	 */
	private int nIsReply;

	private int nCommentCreatetime;

	public int getnUserCommentUpperStatus() {
		return nUserCommentUpperStatus;
	}

	public void setnUserCommentUpperStatus(int nUserCommentUpperStatus) {
		this.nUserCommentUpperStatus = nUserCommentUpperStatus;
	}

	public int getnHot() {
		return nHot;
	}

	public void setnHot(int nHot) {
		this.nHot = nHot;
	}

	private int nCommentUppercount;

	private String strCommentPhoto;

	private String strUserName;

	private String strNickName;

	private String strUserPhoto;

	/**
	 * Its getter sits near the top of the class, but in the Parcel sequence it goes between
	 * strUserPhoto and strAgencyName. That position, not where it is declared, is what writer and
	 * reader must agree on.
	 */
	private int nUserCommentUpperStatus;

	private String strAgencyName;

	private int nReplyUserID;

	private String strReplyUserName;

	private String strReplyNickName;

	public int getnCommentID() {
		return nCommentID;
	}

	public void setnCommentID(int nCommentID) {
		this.nCommentID = nCommentID;
	}

	public int getnTopicID() {
		return nTopicID;
	}

	public void setnTopicID(int nTopicID) {
		this.nTopicID = nTopicID;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrCommentContent() {
		return strCommentContent;
	}

	public void setStrCommentContent(String strCommentContent) {
		this.strCommentContent = strCommentContent;
	}

	public int getnIsReply() {
		return nIsReply;
	}

	public void setnIsReply(int nIsReply) {
		this.nIsReply = nIsReply;
	}

	public int getnCommentCreatetime() {
		return nCommentCreatetime;
	}

	public void setnCommentCreatetime(int nCommentCreatetime) {
		this.nCommentCreatetime = nCommentCreatetime;
	}

	public int getnCommentUppercount() {
		return nCommentUppercount;
	}

	public void setnCommentUppercount(int nCommentUppercount) {
		this.nCommentUppercount = nCommentUppercount;
	}

	public String getStrCommentPhoto() {
		return strCommentPhoto;
	}

	public void setStrCommentPhoto(String strCommentPhoto) {
		this.strCommentPhoto = strCommentPhoto;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public String getStrUserPhoto() {
		return strUserPhoto;
	}

	public void setStrUserPhoto(String strUserPhoto) {
		this.strUserPhoto = strUserPhoto;
	}

	public String getStrAgencyName() {
		return strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public int getnReplyUserID() {
		return nReplyUserID;
	}

	public void setnReplyUserID(int nReplyUserID) {
		this.nReplyUserID = nReplyUserID;
	}

	public String getStrReplyUserName() {
		return strReplyUserName;
	}

	public void setStrReplyUserName(String strReplyUserName) {
		this.strReplyUserName = strReplyUserName;
	}

	public String getStrReplyNickName() {
		return strReplyNickName;
	}

	public void setStrReplyNickName(String strReplyNickName) {
		this.strReplyNickName = strReplyNickName;
	}

	/**
	 * No-argument constructor for filling a comment through setters. Ints start at zero and
	 * strings at null.
	 */
	public ShareExperienceComment() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints and strings are written interleaved. A reader that takes a string where an int was
		// written misreads every following field. A new field must therefore be added at the same
		// position here and in the Parcel constructor.
		dest.writeInt(nCommentID);
		dest.writeInt(nTopicID);
		dest.writeInt(nUserID);
		dest.writeString(strCommentContent);
		dest.writeInt(nHot);
		dest.writeInt(nIsReply);
		dest.writeInt(nCommentCreatetime);
		dest.writeInt(nCommentUppercount);
		dest.writeString(strCommentPhoto);
		dest.writeString(strUserName);
		dest.writeString(strNickName);
		dest.writeString(strUserPhoto);
		dest.writeInt(nUserCommentUpperStatus);
		dest.writeString(strAgencyName);
		dest.writeInt(nReplyUserID);
		dest.writeString(strReplyUserName);
		dest.writeString(strReplyNickName);
	}

	/**
	 * Used to regenerate the object. All Parcelables must have a CREATOR that
	 * implements these two methods
	 */
	public static final Creator<ShareExperienceComment> CREATOR = new Creator<ShareExperienceComment>() {
		@Override
		public ShareExperienceComment createFromParcel(Parcel source) {
			return new ShareExperienceComment(source);
		}

		@Override
		public ShareExperienceComment[] newArray(int size) {
			return new ShareExperienceComment[size];
		}
	};

	/**
	 * Mirrors writeToParcel step for step. For example, nCommentUppercount is the fourth int read
	 * after the content string (after nHot, nIsReply and nCommentCreatetime), just as it is the
	 * fourth int written after it.
	 */
	protected ShareExperienceComment(Parcel in) {
		this.nCommentID = in.readInt();
		this.nTopicID = in.readInt();
		this.nUserID = in.readInt();
		this.strCommentContent = in.readString();
		this.nHot = in.readInt();
		this.nIsReply = in.readInt();
		this.nCommentCreatetime = in.readInt();
		this.nCommentUppercount = in.readInt();
		this.strCommentPhoto = in.readString();
		this.strUserName = in.readString();
		this.strNickName = in.readString();
		this.strUserPhoto = in.readString();
		this.nUserCommentUpperStatus = in.readInt();
		this.strAgencyName = in.readString();
		this.nReplyUserID = in.readInt();
		this.strReplyUserName = in.readString();
		this.strReplyNickName = in.readString();
	}

}

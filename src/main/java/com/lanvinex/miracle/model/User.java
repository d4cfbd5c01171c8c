/*
 * Describes one user with IDs, login type, names, photo, agency, department, class and status
 * values, and can travel both by Java serialization and by Android's Parcel. Most String getters
 * turn a null field into an empty string, and getUid turns it into "0". writeToParcel and the
 * Parcel constructor copy the raw fields, so nulls survive a parcel round trip and are still
 * masked when read through the getters. The write and read sequences must match field for field.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class User implements Parcelable,Serializable {


	private static final long serialVersionUID = 875234666031585819L;
	private String uid;

	private int loginType;

	private int nUserID;

	private String strRealName;

	private String strNickName;

	private int nAgencyID;

	private String strAgencyName;

	private String strPhoto;

	private int nGender;

	private String strCommon;

	private int nTime;

	private int nUserFollowStatus;

	private int nIsManager;
	
	private String strDepartemt;
	
	private int nMajorID;
	
	private String strClass;
	
	private String strUserName;
	
	private int nIsAdmin;
	
	private int nIsInvited;
	
	/**
	 * Starts at 0 and is read through isTag, which returns the int itself rather than a boolean.
	 */
	private int tag = 0;

	public User()
	{
	}

	/**
	 * This constructor also sets nUserFollowStatus to 1; every field not named here keeps its
	 * default of 0 or null.
	 */
	public User(int nUserID, String strNickName, String strPhoto)
	{
		this.nUserID = nUserID;
		this.nUserFollowStatus = 1;
		this.strNickName = strNickName;
		this.strPhoto = strPhoto;
	}
	
	public int isTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}
	
	public int getnIsInvited()
	{
		return nIsInvited;
	}

	public void setnIsInvited(int nIsInvited)
	{
		this.nIsInvited = nIsInvited;
	}

	public int getnIsAdmin()
	{
		return nIsAdmin;
	}

	public void setnIsAdmin(int nIsAdmin)
	{
		this.nIsAdmin = nIsAdmin;
	}

	/**
	 * getStrDepartemt, getStrClass and getStrUserName return their fields as is and can yield
	 * null, unlike getStrNickName and the other defaulted getters.
	 */
	public String getStrDepartemt()
	{
		return strDepartemt;
	}

	public void setStrDepartemt(String strDepartemt)
	{
		this.strDepartemt = strDepartemt;
	}

	public int getnMajorID()
	{
		return nMajorID;
	}

	public void setnMajorID(int nMajorID)
	{
		this.nMajorID = nMajorID;
	}

	public String getStrClass()
	{
		return strClass;
	}

	public void setStrClass(String strClass)
	{
		this.strClass = strClass;
	}

	public String getStrUserName()
	{
		return strUserName;
	}

	public void setStrUserName(String strUserName)
	{
		this.strUserName = strUserName;
	}

	/**
	 * A null uid reads as the string "0" rather than an empty string, unlike the other defaulted
	 * String getters.
	 */
	public String getUid() {
		return uid==null?"0":uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrRealName() {
		return strRealName==null?"":strRealName;
	}

	public void setStrRealName(String strRealName) {
		this.strRealName = strRealName;
	}

	public String getStrNickName() {
		return strNickName==null?"":strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public int getnAgencyID() {
		return nAgencyID;
	}

	public void setnAgencyID(int nAgencyID) {
		this.nAgencyID = nAgencyID;
	}

	public String getStrAgencyName() {
		return strAgencyName==null?"":strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public String getStrPhoto() {
		return strPhoto==null?"":strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public String getStrCommon() {
		return strCommon==null?"":strCommon;
	}

	public void setStrCommon(String strCommon) {
		this.strCommon = strCommon;
	}

	public int getnGender() {
		return nGender;
	}

	public void setnGender(int nGender) {
		this.nGender = nGender;
	}

	public int getnTime()
	{
		return nTime;
	}

	public void setnTime(int nTime)
	{
		this.nTime = nTime;
	}

	public int getnUserFollowStatus() {
		return nUserFollowStatus;
	}

	public void setnUserFollowStatus(int nUserFollowStatus) {
		this.nUserFollowStatus = nUserFollowStatus;
	}

    public int getnIsManager()
    {
        return nIsManager;
    }

    public void setnIsManager(int nIsManager)
    {
        this.nIsManager = nIsManager;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 20 values in a fixed order, from uid through tag, and the Parcel constructor reads
	 * the same 20 in the same order. A field added, removed or moved in one method must be matched
	 * in the other, or every later value is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(uid);
		parcel.writeInt(loginType);
		parcel.writeInt(nUserID);
		parcel.writeString(strRealName);
		parcel.writeString(strNickName);
		parcel.writeInt(nAgencyID);
		parcel.writeString(strAgencyName);
		parcel.writeString(strPhoto);
		parcel.writeInt(nGender);
		parcel.writeString(strCommon);
		parcel.writeInt(nTime);
	    parcel.writeInt(nUserFollowStatus);
        parcel.writeInt(nIsManager);
        parcel.writeString(strDepartemt);
        parcel.writeInt(nMajorID);
        parcel.writeString(strClass);
        parcel.writeString(strUserName);
        parcel.writeInt(nIsAdmin);
        parcel.writeInt(nIsInvited);
        parcel.writeInt(tag);
	}

	/**
	 * Android calls createFromParcel to rebuild a User and newArray to size arrays. UserListData
	 * and UserResult pass this CREATOR when reading their user lists.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel pc) {
			return new User(pc);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/**
	 * Mirrors writeToParcel exactly, reading strings with readString and ints with readInt in the
	 * same sequence.
	 */
	protected User(Parcel parcel) {
		uid = parcel.readString();
		loginType = parcel.readInt();
		nUserID = parcel.readInt();
		strRealName = parcel.readString();
		strNickName = parcel.readString();
		nAgencyID = parcel.readInt();
		strAgencyName = parcel.readString();
		strPhoto = parcel.readString();
		nGender = parcel.readInt();
		strCommon = parcel.readString();
		nTime = parcel.readInt();
		nUserFollowStatus =  parcel.readInt();
	    nIsManager =  parcel.readInt();
        strDepartemt = parcel.readString();
        nMajorID = parcel.readInt();
        strClass = parcel.readString();
        strUserName = parcel.readString();
        nIsAdmin = parcel.readInt();
        nIsInvited = parcel.readInt();
        tag =  parcel.readInt();
    }
}

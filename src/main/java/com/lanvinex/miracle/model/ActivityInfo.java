/*
 * Parcelable record for one activity: its IDs, title, description, picture, agency name, official
 * and manager flags, applicant total, end time and the list of users who applied. writeToParcel
 * and the private Parcel constructor are a pair that must stay in step. Ints and strings are
 * written and read in one fixed order, and the user list comes last, written with writeTypedList
 * and rebuilt with User.CREATOR. Adding a field means adding it at the same position in both
 * methods.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 功能: 活动列表
 */
public class ActivityInfo implements Parcelable{

	private int nActivityID;		//活动ID
	private int nUserID;			//用户ID
	private String strTitle;		//标题
	private String strDescription;	//描述内容
	private int nIsOfficial;		//0:官方活动 1：临时活动
	private int nIsManager;			//0：普通活动 1：管理活动
	private int nApplyTotal;		//总报名人数
	private List<User> arrActivityUsers;	//报名用户（如果是官方活动，值为空）
	private int nEndTime; //活动结束时间
	private String strPic;//图片
	private String strAgencyName;
	public String getStrAgencyName() {
		return strAgencyName;
	}
	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}
	public String getStrPic() {
		return strPic;
	}
	public void setStrPic(String strPic) {
		this.strPic = strPic;
	}
	public int getnActivityID() {
		return nActivityID;
	}
	public void setnActivityID(int nActivityID) {
		this.nActivityID = nActivityID;
	}
	public int getnUserID() {
		return nUserID;
	}
	
	public int getnEndTime() {
		return nEndTime;
	}
	public void setnEndTime(int nEndTime) {
		this.nEndTime = nEndTime;
	}
	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrDescription() {
		return strDescription;
	}
	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}
	public int getnIsManager() {
		return nIsManager;
	}
	public void setnIsManager(int nIsManager) {
		this.nIsManager = nIsManager;
	}
	public int getnApplyTotal() {
		return nApplyTotal;
	}
	public void setnApplyTotal(int nApplyTotal) {
		this.nApplyTotal = nApplyTotal;
	}
	public List<User> getArrActivityUsers() {
		return arrActivityUsers;
	}
	public void setArrActivityUsers(List<User> arrActivityUsers) {
		this.arrActivityUsers = arrActivityUsers;
	}
	public int getnIsOfficial() {
		return nIsOfficial;
	}
	public void setnIsOfficial(int nIsOfficial) {
		this.nIsOfficial = nIsOfficial;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel order differs from the declaration order: strPic and strAgencyName come right
		// after strDescription and before the int flags. The reader follows this order, not the
		// field list.
		dest.writeInt(nActivityID);
		dest.writeInt(nUserID);
		dest.writeString(strTitle);
		dest.writeString(strDescription);
		dest.writeString(strPic);
		dest.writeString(strAgencyName);
		dest.writeInt(nIsOfficial);
		dest.writeInt(nIsManager);
		dest.writeInt(nApplyTotal);
		
		dest.writeInt(nEndTime);
		// writeTypedList writes a length, or -1 for a null list, followed by each User's own
		// parcel form. This is why the list has to be read back with the matching typed call.
		dest.writeTypedList(arrActivityUsers);
	
	}
	public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {
		public ActivityInfo createFromParcel(Parcel in) {
			return new ActivityInfo(in);
		}
		public ActivityInfo[] newArray(int size) {
			return new ActivityInfo[size];
		}
	};
	/**
	 * Only CREATOR calls this. Each read mirrors the write at the same position, so a changed
	 * order in either method shifts every value after it.
	 */
	private ActivityInfo(Parcel in) {
		nActivityID = in.readInt();
		nUserID = in.readInt();
		strTitle = in.readString();
		strDescription = in.readString();
		strPic = in.readString();
		strAgencyName = in.readString();
		 nIsOfficial = in.readInt();
		 nIsManager = in.readInt();
		 nApplyTotal = in.readInt();
		
		 
		 nEndTime = in.readInt();
		 // createTypedArrayList rebuilds each User through User.CREATOR. A list written as null
		 // comes back null, and an empty list comes back empty.
		 arrActivityUsers = in.createTypedArrayList(User.CREATOR);
	}
	/**
	 * The no-arg constructor leaves the ints at 0 and the strings and the list null until setters
	 * fill them.
	 */
	public ActivityInfo(){
		
	}
	

}

/*
 * Holds one activity record that Android screens pass to each other as a Parcelable, and that can
 * also go through Java serialization. Callers fill it with the setters. writeToParcel then
 * flattens every field into a Parcel in a fixed sequence, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in exactly that sequence. The String getters never
 * return null and substitute an empty string, and the two list getters substitute a new empty
 * ArrayList. A field that is added or reordered must be changed in writeToParcel and the Parcel
 * constructor together.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//自主活动
public class ClubActivity implements Parcelable, Serializable {
	private int activityId;//活动id
	private String activityTheme;//活动主题
	private String activityName;//活动名字
	private String organiserName;//组织者名字
	private String agencyName;//组织者单位
	private String imageUrl;//活动照片
	private int registerStart;//报名开始时间
	private int registerEnd;//报名结束时间
	private int eventStart;//活动开始时间
	private int eventEnd;//活动结束时间
	private int currentTime;//当前时间
	private int activityType;//1:校外举办活动；2：学校组织活动	

	private String summary;//活动简介
	private String details;//活动详情

	private int number;//->>活动人数 -1:无人数限制 0:无人报名 其他值：当前报名人数
	private double sponsorship;//所需赞助
	private double money;//所需费用
	private String address;//活动地点
	private int registerCount;//已报名个数
	private int applyLimit;//报名限制
/**
feeType = 1(免费)
feeType =2(非免费) , registerType = 1(拉卡拉绑定)，registerType = 2(线下支付)
*/
	private int feeType;//活动费用类型1:免费2:非免费
	private int registerType;//报名类型1:拉卡拉绑定2:线下支付
	private int registerStatus;//0未报名 1已报名 2已缴费 3已确认

	private String photo;//活动照片
	private int orgContactor;//组织联系人
	private int mobile;//组织联系人电话
	private int email;//活动咨询邮箱
	private int qq;//活动咨询qq
	private int applyType;// 1:创建者 2:二级管理员 3:成员 4:预备成员

	private int classifyId;//活动分类id
	private int attentionCount;//关注的次数
	/**
	 * May be null when never set; getRegUserList then hands out a new empty list on each call, so
	 * adding to that result stores nothing in this object.
	 */
	private List<User> registeredUsers;//已报名的用户列表(头像,举办活动时使用)
	/**
	 * Same null rule as registeredUsers, applied through getOrglist; elements must be Club
	 * instances that can be rebuilt through Club.CREATOR.
	 */
	private List<Club> organisations;//参与主办活动的所有组织(标识单位等信息)
	
	private int applyActLevel;//申请null:没有 6:未认证 1:活动专员 2:废弃 3:实习专员 4:职务专员 
	private int attentionActLevel;//权限null:没有 1:活动专员 2:废弃 3:实习专员 4:职务专员 

	/**
	 * Leaves every int at 0, the doubles at 0.0 and every reference null, so registerStatus,
	 * feeType and the other codes read as 0 until a setter or the Parcel constructor assigns them.
	 */
	public ClubActivity() {
	}

	public int getnAttrention() {
		return attentionCount;
	}

	public void setnAttrention(int nAttention) {
		this.attentionCount = nAttention;
	}

	public int getnId() {
		return activityId;
	}

	public void setnId(int nId) {
		this.activityId = nId;
	}

	/**
	 * A theme that was never set comes back as "" rather than null, so callers need no null check;
	 * every String getter in this class applies the same substitution.
	 */
	public String getStrTheme() {
		return activityTheme == null ? "" : activityTheme;
	}

	public void setStrTheme(String strTheme) {
		this.activityTheme = strTheme;
	}

	public String getStrName() {
		return activityName == null ? "" : activityName;
	}

	public void setStrName(String strName) {
		this.activityName = strName;
	}

	public String getStrOrganiserName() {
		return organiserName == null ? "" : organiserName;
	}

	public void setStrOrganiserName(String strOrganiserName) {
		this.organiserName = strOrganiserName;
	}

	public String getStrAgencyname() {
		return agencyName == null ? "" : agencyName;
	}

	public void setStrAgencyname(String strAgencyName) {
		this.agencyName = strAgencyName;
	}

	public String getStrImg() {
		return imageUrl == null ? "" : imageUrl;
	}

	public void setStrImg(String strImg) {
		this.imageUrl = strImg;
	}

	/**
	 * Despite the Str prefix, the four registration and event time accessors take and return int
	 * values, the same type the Parcel carries through writeInt.
	 */
	public int getStrRstart() {
		return registerStart;
	}

	public void setStrRstart(int strRstart) {
		this.registerStart = strRstart;
	}

	public int getStrRend() {
		return registerEnd;
	}

	public void setStrRend(int strRend) {
		this.registerEnd = strRend;
	}

	public int getStrEstart() {
		return eventStart;
	}

	public void setStrEstart(int strEstart) {
		this.eventStart = strEstart;
	}

	public int getStrEend() {
		return eventEnd;
	}

	public void setStrEend(int strEend) {
		this.eventEnd = strEend;
	}

	public String getStrSummary() {
		return summary == null ? "" : summary;
	}

	public void setStrSummary(String strSummary) {
		this.summary = strSummary;
	}

	public String getStrDetails() {
		return details == null ? "" : details;
	}

	public void setStrDetails(String strDetails) {
		this.details = strDetails;
	}

	public int getnNumber() {
		return number;
	}

	public void setnNumber(int nNumber) {
		this.number = nNumber;
	}

	/**
	 * sponsorship and money are the only double fields and travel with writeDouble/readDouble, so
	 * their position in the Parcel sequence must stay aligned with a double read.
	 */
	public double getnSponsorship() {
		return sponsorship;
	}

	public void setnSponsorship(double nSponsorship) {
		this.sponsorship = nSponsorship;
	}

	public double getnMoney() {
		return money;
	}

	public void setnMoney(double nMoney) {
		this.money = nMoney;
	}

	public String getStrAddress() {
		return address == null ? "" : address;
	}

	public void setStrAddress(String strAddress) {
		this.address = strAddress;
	}

	public int getnApplyLimit() {
		return applyLimit;
	}

	public void setnApplyLimit(int nApplyLimit) {
		this.applyLimit = nApplyLimit;
	}

	public int getnFtype() {
		return feeType;
	}

	public void setnFtype(int nFtype) {
		this.feeType = nFtype;
	}

	public int getnRtype() {
		return registerType;
	}

	public void setnRtype(int nTtype) {
		this.registerType = nTtype;
	}

	public int getnRstatu() {
		return registerStatus;
	}

	public void setnRstatu(int nRstatu) {
		this.registerStatus = nRstatu;
	}

	public int getnCurrentTime() {
		return currentTime;
	}

	public void setnCurrentTime(int nCurrentTime) {
		this.currentTime = nCurrentTime;
	}

	/**
	 * Returns the stored list itself when present, so changes to it are seen by this object; when
	 * the field is null it returns a fresh empty list that is not kept.
	 */
	public List<User> getRegUserList() {
		return registeredUsers == null ? new ArrayList<User>() : registeredUsers;
	}

	public void setRegUserList(List<User> RegUserList) {
		this.registeredUsers = RegUserList;
	}

	public int getnRcount() {
		return registerCount;
	}

	public void setnRcount(int nRcount) {
		this.registerCount = nRcount;
	}

	public int getnApplyType() {
		return applyType;
	}

	public void setnApplyType(int nApplyType) {
		this.applyType = nApplyType;
	}

	/**
	 * Same handling as getRegUserList: the live list if set, otherwise a new empty ArrayList that
	 * is discarded after use.
	 */
	public List<Club> getOrglist() {
		return organisations == null ? new ArrayList<Club>() : organisations;
	}

	public void setOrglist(List<Club> Orglist) {
		this.organisations = Orglist;
	}

	public int getnOrgContactor() {
		return orgContactor;
	}

	public void setnOrgContactor(int nOrgContactor) {
		this.orgContactor = nOrgContactor;
	}

	public int getnMobile() {
		return mobile;
	}

	public void setnMobile(int nMobile) {
		this.mobile = nMobile;
	}

	public int getnEmail() {
		return email;
	}

	public void setnEmail(int nEmail) {
		this.email = nEmail;
	}

	public int getnQQ() {
		return qq;
	}

	public void setnQQ(int nQQ) {
		this.qq = nQQ;
	}

	public String getStrPhoto() {
		return photo == null ? "" : photo;
	}

	public void setStrPhoto(String strphoto) {
		this.photo = strphoto;
	}

	public int getnType() {
		return activityType;
	}

	public void setnType(int nType) {
		this.activityType = nType;
	}

	public int getnClassifyID() {
		return classifyId;
	}

	public void setnClassifyID(int nClassifyID) {
		this.classifyId = nClassifyID;
	}

	public int getnApplyActLevel() {
		return applyActLevel;
	}

	public void setnApplyActLevel(int nApplyActLevel) {
		this.applyActLevel = nApplyActLevel;
	}

	public int getnAttentionActLevel() {
		return attentionActLevel;
	}

	public void setnAttentionActLevel(int nAttentionActLevel) {
		this.attentionActLevel = nAttentionActLevel;
	}

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are among the flattened contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in a fixed sequence that the Parcel constructor reads with the
		// same order and types. photo goes after registerType and before registerStatus, unlike
		// the declaration order, and the constructor follows that.
		dest.writeInt(this.activityId);
		dest.writeString(this.activityTheme);
		dest.writeString(this.activityName);
		dest.writeString(this.organiserName);
		dest.writeString(this.agencyName);
		dest.writeString(this.imageUrl);
		dest.writeInt(this.registerStart);
		dest.writeInt(this.registerEnd);
		dest.writeInt(this.eventStart);
		dest.writeInt(this.eventEnd);
		dest.writeInt(this.currentTime);
		dest.writeInt(this.activityType);
		dest.writeString(this.summary);
		dest.writeString(this.details);
		dest.writeInt(this.number);
		dest.writeDouble(this.sponsorship);
		dest.writeDouble(this.money);
		dest.writeString(this.address);
		dest.writeInt(this.registerCount);
		dest.writeInt(this.applyLimit);
		dest.writeInt(this.feeType);
		dest.writeInt(this.registerType);
		dest.writeString(this.photo);
		dest.writeInt(this.registerStatus);
		dest.writeInt(this.orgContactor);
		dest.writeInt(this.mobile);
		dest.writeInt(this.email);
		dest.writeInt(this.qq);
		dest.writeInt(this.applyType);
		dest.writeInt(this.classifyId);
		// writeTypedList needs Club and User to be Parcelable. organisations comes before
		// registeredUsers both here and in the constructor. Each list is written with a length
		// first, so a null list is recorded and restored as null rather than as an empty list.
		dest.writeTypedList(this.organisations);
		dest.writeTypedList(this.registeredUsers);
		dest.writeInt(this.attentionCount);
		dest.writeInt(this.applyActLevel);
		dest.writeInt(this.attentionActLevel);
	}

	/**
	 * Rebuilds an instance from a Parcel filled by writeToParcel; reading one field out of step
	 * would shift every later value into the wrong field or type.
	 */
	protected ClubActivity(Parcel in) {
		this.activityId = in.readInt();
		this.activityTheme = in.readString();
		this.activityName = in.readString();
		this.organiserName = in.readString();
		this.agencyName = in.readString();
		this.imageUrl = in.readString();
		this.registerStart = in.readInt();
		this.registerEnd = in.readInt();
		this.eventStart = in.readInt();
		this.eventEnd = in.readInt();
		this.currentTime = in.readInt();
		this.activityType = in.readInt();
		this.summary = in.readString();
		this.details = in.readString();
		this.number = in.readInt();
		this.sponsorship = in.readDouble();
		this.money = in.readDouble();
		this.address = in.readString();
		this.registerCount = in.readInt();
		this.applyLimit = in.readInt();
		this.feeType = in.readInt();
		this.registerType = in.readInt();
		this.photo = in.readString();
		this.registerStatus = in.readInt();
		this.orgContactor = in.readInt();
		this.mobile = in.readInt();
		this.email = in.readInt();
		this.qq = in.readInt();
		this.applyType = in.readInt();
		this.classifyId = in.readInt();
		// Club.CREATOR and User.CREATOR rebuild each element, producing new ArrayList instances
		// that are not shared with the sender.
		this.organisations = in.createTypedArrayList(Club.CREATOR);
		this.registeredUsers = in.createTypedArrayList(User.CREATOR);
		this.attentionCount = in.readInt();
		this.applyActLevel = in.readInt();
		this.attentionActLevel = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name when unparceling a ClubActivity, for
	 * example from an Intent extra; createFromParcel delegates to the protected constructor.
	 */
	public static final Parcelable.Creator<ClubActivity> CREATOR = new Parcelable.Creator<ClubActivity>() {
		@Override
		public ClubActivity createFromParcel(Parcel source) {
			return new ClubActivity(source);
		}

		@Override
		public ClubActivity[] newArray(int size) {
			// Only allocates the array; its slots stay null until they are filled.
			return new ClubActivity[size];
		}
	};
}

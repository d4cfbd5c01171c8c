/*
 * Describes one organization: its identity, profile text, the viewer's admin, application and
 * follow status, counts, a member list, its ranking and its experience figures. It moves between
 * Android components as a Parcelable. writeToParcel writes every field in declaration order, and
 * the protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The counts, star rating, IDs, type and level are kept as Strings, while the status flags,
 * ranking, sponsorship and experience are ints. Getters return stored values unchanged, including
 * null.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * 组织
 * 
 */
public class Community implements Parcelable {
	private String organizationId;//组织ID
	private String organizationName;//组织名称
	private String organizationSummary;//组织简介
	private String star;//组织评分
	private String agencyId;//所在学校ID
	private String organizationPhoto;//组织图片
	private String agencyName;//所属单位
	private int isAdmin;//是否是管理员[0:否][1:是]
	private int applyStatus;//组织申请状态[0:未申请][1:审核中][2:通过][3:失败]
	private int followStatus;// 是否关注了该组织[0:未关注][1:已关注]
	private String activityCount;//组织发布活动数量
	private String followCount;//组织关注数
	private String organizationMemberCount;//组织成员人数
	/**
	 * Holds whatever list was set or unparceled; its size is independent of the
	 * organizationMemberCount string.
	 */
	private List<User> organizationMemberList;// 前面3个成员
	private String orgType;//组织类型[1:校团委2:院团委3:校学生会4:院学生会5:学生组织]
	private String orgLevel; // [1:特级组织 2:一级组织 3:二级组织 4:三级组织 5:四级组织 6:五级组织]
	private int ranking;// 组织最新排名
	private int sponsorship;// 组织赞助数额
	private int totalExp;// 组织总经验，试用期不算经验
	private int totalSponsorship;// 组织总赞助
	/**
	 * nowExp and nextExp are stored separately, and no method here compares them. A caller showing
	 * progress does that itself: for example, nowExp 30 with nextExp 120 gives 25%.
	 */
	private int nextExp;// 升级所需经验
	private int nowExp;// 当前经验
	
	/**
	 * Leaves every String and the member list null and every int 0; the getters pass those values
	 * straight through, so callers must handle null.
	 */
	public Community() {
	}
	//以下是get和set方法
	public String getNOrganizationID() {
		return organizationId;
	}

	public void setNOrganizationID(String nOrganizationID) {
		this.organizationId = nOrganizationID;
	}

	public String getStrOrganizationName() {
		return organizationName;
	}

	public void setStrOrganizationName(String strOrganizationName) {
		this.organizationName = strOrganizationName;
	}

	public String getStrOrganizationSummary() {
		return organizationSummary;
	}

	public void setStrOrganizationSummary(String strOrganizationSummary) {
		this.organizationSummary = strOrganizationSummary;
	}

	/**
	 * The N prefix notwithstanding, the rating is a String and is never parsed in this class.
	 */
	public String getNStar() {
		return star;
	}

	public void setNStar(String nStar) {
		this.star = nStar;
	}

	public String getNAgencyID() {
		return agencyId;
	}

	public void setNAgencyID(String nAgencyID) {
		this.agencyId = nAgencyID;
	}

	public String getStrOrganizationPhoto() {
		return organizationPhoto;
	}

	public void setStrOrganizationPhoto(String strOrganizationPhoto) {
		this.organizationPhoto = strOrganizationPhoto;
	}

	public String getStrAgencyName() {
		return agencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.agencyName = strAgencyName;
	}

	public int getNIsAdmin() {
		return isAdmin;
	}

	public void setNIsAdmin(int nIsAdmin) {
		this.isAdmin = nIsAdmin;
	}

	public int getNApplyStatus() {
		return applyStatus;
	}

	public void setNApplyStatus(int nApplyStatus) {
		this.applyStatus = nApplyStatus;
	}

	public int getNFollowStatus() {
		return followStatus;
	}

	public void setNFollowStatus(int nFollowStatus) {
		this.followStatus = nFollowStatus;
	}

	public String getNActivityCount() {
		return activityCount;
	}

	public void setNActivityCount(String nActivityCount) {
		this.activityCount = nActivityCount;
	}

	public String getNFollowCount() {
		return followCount;
	}

	public void setNFollowCount(String nFollowCount) {
		this.followCount = nFollowCount;
	}

	public String getNOrganizationMemberCount() {
		return organizationMemberCount;
	}

	public void setNOrganizationMemberCount(String nOrganizationPopulation) {
		this.organizationMemberCount = nOrganizationPopulation;
	}

	public String getStrOrgType() {
		return orgType;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this object; it is null
	 * when nothing was set.
	 */
	public List<User> getArrOrganizationMemberList() {
		return organizationMemberList;
	}

	public void setArrOrganizationMemberList(
			List<User> arrOrganizationMemberList) {
		this.organizationMemberList = arrOrganizationMemberList;
	}

	public void setStrOrgType(String strOrgType) {
		this.orgType = strOrgType;
	}

	public String getStrOrgLevel() {
		return orgLevel;
	}

	public void setStrOrgLevel(String strOrgLevel) {
		this.orgLevel = strOrgLevel;
	}

	public int getNRanking() {
		return ranking;
	}

	public void setNRanking(int nRanking) {
		this.ranking = nRanking;
	}

	public int getNSponsorship() {
		return sponsorship;
	}

	public void setNSponsorship(int nSponsorship) {
		this.sponsorship = nSponsorship;
	}

	public int getNTotalExp() {
		return totalExp;
	}

	public void setNTotalExp(int nTotalExp) {
		this.totalExp = nTotalExp;
	}

	public int getnTotalSponsorship() {
		return totalSponsorship;
	}

	public void setnTotalSponsorship(int nTotalSponsorship) {
		this.totalSponsorship = nTotalSponsorship;
	}

	public int getnNextExp() {
		return nextExp;
	}

	public void setnNextExp(int nNextExp) {
		this.nextExp = nNextExp;
	}

	public int getNNowExp() {
		return nowExp;
	}

	public void setNNowExp(int nNowExp) {
		this.nowExp = nNowExp;
	}

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are among the flattened contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields go out in declaration order, and the constructor below must read them with
		// the same types in the same order. Inserting a field in only one of the two places
		// misaligns every later read.
		dest.writeString(this.organizationId);
		dest.writeString(this.organizationName);
		dest.writeString(this.organizationSummary);
		dest.writeString(this.star);
		dest.writeString(this.agencyId);
		dest.writeString(this.organizationPhoto);
		dest.writeString(this.agencyName);
		dest.writeInt(this.isAdmin);
		dest.writeInt(this.applyStatus);
		dest.writeInt(this.followStatus);
		dest.writeString(this.activityCount);
		dest.writeString(this.followCount);
		dest.writeString(this.organizationMemberCount);
		// writeTypedList requires User to be Parcelable and writes a length first, so a null
		// member list comes back as null rather than empty.
		dest.writeTypedList(this.organizationMemberList);
		dest.writeString(this.orgType);
		dest.writeString(this.orgLevel);
		dest.writeInt(this.ranking);
		dest.writeInt(this.sponsorship);
		dest.writeInt(this.totalExp);
		dest.writeInt(this.totalSponsorship);
		dest.writeInt(this.nextExp);
		dest.writeInt(this.nowExp);
	}

	/**
	 * Mirrors writeToParcel step by step; the alternation of String and int reads must match the
	 * writes exactly.
	 */
	protected Community(Parcel in) {
		this.organizationId = in.readString();
		this.organizationName = in.readString();
		this.organizationSummary = in.readString();
		this.star = in.readString();
		this.agencyId = in.readString();
		this.organizationPhoto = in.readString();
		this.agencyName = in.readString();
		this.isAdmin = in.readInt();
		this.applyStatus = in.readInt();
		this.followStatus = in.readInt();
		this.activityCount = in.readString();
		this.followCount = in.readString();
		this.organizationMemberCount = in.readString();
		// User.CREATOR rebuilds each member into a new ArrayList.
		this.organizationMemberList = in.createTypedArrayList(User.CREATOR);
		this.orgType = in.readString();
		this.orgLevel = in.readString();
		this.ranking = in.readInt();
		this.sponsorship = in.readInt();
		this.totalExp = in.readInt();
		this.totalSponsorship = in.readInt();
		this.nextExp = in.readInt();
		this.nowExp = in.readInt();
	}

	/**
	 * Android reads this static CREATOR field when unparceling a Community. CommunityResult also
	 * passes it to createTypedArrayList to rebuild its organization list.
	 */
	public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {
		@Override
		public Community createFromParcel(Parcel source) {
			return new Community(source);
		}

		@Override
		public Community[] newArray(int size) {
			return new Community[size];
		}
	};
}

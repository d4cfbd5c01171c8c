/*
 * Holds one job posting: the company, the position name and category, the location, education and
 * other requirements, the headcount, the salary text and bounds, the like count, the current
 * user's like and send states, and a list of strong points. It is a plain bean, so each field is
 * set and read only through its own accessor, and no method checks a value or derives one value
 * from another. Because it is Serializable, a Job can be written to an object stream as long as
 * everything it references can be written too.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class Job  implements Serializable {

	/**
	 * The explicit serialVersionUID keeps the class identity in the stream fixed, so adding or
	 * removing fields does not by itself make Jobs serialized earlier unreadable; changing this
	 * number does.
	 */
	private static final long serialVersionUID = -2081112398572185944L;
	private String strCompanyName;//公司名称
	private String strCompanyPhoto;//封面图片名称
	/**
	 * Both IDs start at -1 rather than 0, so a Job whose ID was never set can be told apart from
	 * one whose ID is 0.
	 */
	private int nCompanyID = -1;//公司id
	private int nPositionID = -1;//职位id
	private String strPositionName;//职位name
	private int nTime;//时间
	private int nType;//类型
	private int nGoodCount ;//赞数

	private String strTradename;//职位类别
	private String strAreaName;//工作地点
	private String strEducaTionName;//学历要求
	private String strDetail;//职位详情
	private String strDemand;//任职要求
	private String strOtherRequire;//其他要求
	private int nSendStatus;//发送状态
	private int nUserGoodStatus ;//是否赞过该职位

	private int nPeopleneed;//招聘人数
	private String strSalary;//薪资
	/**
	 * The list is stored and returned by reference with no copy. Serializing a Job that holds a
	 * non-null list needs the list and each StrongPoint in it to be serializable, or the write
	 * throws NotSerializableException.
	 */
	private List<StrongPoint> arrStrongpointList;//优势
	/**
	 * minsalary and maxsalary are plain ints that default to 0 and are set apart from strSalary.
	 * No setter relates them to each other or to the salary text.
	 */
	private int minsalary;
	private int maxsalary;

	private String strHint;

	public String getStrHint() {
		return strHint;
	}

	public void setStrHint(String strHint) {
		this.strHint = strHint;
	}

	public int getMinsalary() {
		return minsalary;
	}

	public void setMinsalary(int minsalary) {
		this.minsalary = minsalary;
	}

	public int getMaxsalary() {
		return maxsalary;
	}

	public void setMaxsalary(int maxsalary) {
		this.maxsalary = maxsalary;
	}

	public List<StrongPoint> getArrStrongpointList() {
		return arrStrongpointList;
	}
	public void setArrStrongpointList(List<StrongPoint> arrStrongpointList) {
		this.arrStrongpointList = arrStrongpointList;
	}
	public int getnUserGoodStatus() {
		return nUserGoodStatus;
	}
	public void setnUserGoodStatus(int nUserGoodStatus) {
		this.nUserGoodStatus = nUserGoodStatus;
	}
	public String getStrCompanyName() {
		return strCompanyName;
	}
	public void setStrCompanyName(String strCompanyName) {
		this.strCompanyName = strCompanyName;
	}
	public String getStrCompanyPhoto() {
		return strCompanyPhoto;
	}
	public void setStrCompanyPhoto(String strCompanyPhoto) {
		this.strCompanyPhoto = strCompanyPhoto;
	}
	public int getnCompanyID() {
		return nCompanyID;
	}
	public void setnCompanyID(int nCompanyID) {
		this.nCompanyID = nCompanyID;
	}
	public int getnPositionID() {
		return nPositionID;
	}
	public void setnPositionID(int nPositionID) {
		this.nPositionID = nPositionID;
	}
	public String getStrPositionName() {
		return strPositionName;
	}
	public void setStrPositionName(String strPositionName) {
		this.strPositionName = strPositionName;
	}
	public int getnTime() {
		return nTime;
	}
	public void setnTime(int nTime) {
		this.nTime = nTime;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getnGoodCount() {
		return nGoodCount;
	}
	public void setnGoodCount(int nGoodCount) {
		this.nGoodCount = nGoodCount;
	}
	public String getStrTradename() {
		return strTradename;
	}
	public void setStrTradename(String strTradename) {
		this.strTradename = strTradename;
	}
	public String getStrAreaName() {
		return strAreaName;
	}
	public void setStrAreaName(String strAreaName) {
		this.strAreaName = strAreaName;
	}
	public String getStrEducaTionName() {
		return strEducaTionName;
	}
	public void setStrEducaTionName(String strEducaTionName) {
		this.strEducaTionName = strEducaTionName;
	}
	public String getStrDetail() {
		return strDetail;
	}
	public void setStrDetail(String strDetail) {
		this.strDetail = strDetail;
	}
	public String getStrDemand() {
		return strDemand;
	}
	public void setStrDemand(String strDemand) {
		this.strDemand = strDemand;
	}
	public String getStrOtherRequire() {
		return strOtherRequire;
	}
	public void setStrOtherRequire(String strOtherRequire) {
		this.strOtherRequire = strOtherRequire;
	}
	public int getnSendStatus() {
		return nSendStatus;
	}
	public void setnSendStatus(int nSendStatus) {
		this.nSendStatus = nSendStatus;
	}
	public int getnPeopleneed() {
		return nPeopleneed;
	}
	public void setnPeopleneed(int nPeopleneed) {
		this.nPeopleneed = nPeopleneed;
	}
	public String getStrSalary() {
		return strSalary;
	}
	public void setStrSalary(String strSalary) {
		this.strSalary = strSalary;
	}
}

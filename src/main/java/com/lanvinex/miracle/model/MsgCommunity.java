/*
 * Holds one community message: push message ID, title, content, message type, organization message
 * type and child type, organization ID, nApplyUserID, time, push and read flags, organization
 * name, photo, and a nested MessageContent. It moves between Android components as a Parcel.
 * writeToParcel writes the fourteen fields in declaration order, the Parcel constructor reads them
 * back in exactly that order, and CREATOR calls that constructor.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgCommunity implements Parcelable {

    private int nPushMsgID;  //	消息编号
    private String strTitle; //    消息标题
    private String strContent; //    消息内容
    private int nMsgType; //    消息类型
    private int nOrgMsgType; //    机构消息类型
    private int nOrgChildType;//机构消息子类型

    private int nOrgID;
    /**
     * Stored as a String, so it goes through writeString and readString at the eighth position in
     * the Parcel.
     */
    private String nApplyUserID;
    /**
     * Stored as an int, so it is handled with writeInt and readInt even though its accessors say
     * Str.
     */
    private int strMsgTime; //    发布时间
    private int nIsPush; //    是否推送
    private int nIsRead; //    是否阅读
    private String strOrganizationName;//社团名
    private String strPhoto;//图片头像
    private MessageContent messageContent;

    public int getNPushMsgID() {
        return nPushMsgID;
    }

    public void setNPushMsgID(int nPushMsgID) {
        this.nPushMsgID = nPushMsgID;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    public int getNMsgType() {
        return nMsgType;
    }

    public void setNMsgType(int nMsgType) {
        this.nMsgType = nMsgType;
    }

    public int getNOrgMsgType() {
        return nOrgMsgType;
    }

    public void setNOrgMsgType(int nOrgMsgType) {
        this.nOrgMsgType = nOrgMsgType;
    }

    public int getNOrgChildType() {
        return nOrgChildType;
    }

    public void setNOrgChildType(int nOrgChildType) {
        this.nOrgChildType = nOrgChildType;
    }

    public int getNOrgID() {
        return nOrgID;
    }

    public void setNOrgID(int nOrgID) {
        this.nOrgID = nOrgID;
    }

    /**
     * These accessors keep a lowercase n while the rest of the class uses uppercase N, so code
     * that looks accessors up by name must use getnApplyUserID and setnApplyUserID.
     */
    public String getnApplyUserID() {
        return nApplyUserID;
    }

    public void setnApplyUserID(String nApplyUserID) {
        this.nApplyUserID = nApplyUserID;
    }

    public int getStrMsgTime() {
        return strMsgTime;
    }

    public void setStrMsgTime(int strMsgTime) {
        this.strMsgTime = strMsgTime;
    }

    public int getNIsPush() {
        return nIsPush;
    }

    public void setNIsPush(int nIsPush) {
        this.nIsPush = nIsPush;
    }

    public int getNIsRead() {
        return nIsRead;
    }

    public void setNIsRead(int nIsRead) {
        this.nIsRead = nIsRead;
    }

    public String getStrOrganizationName() {
        return strOrganizationName;
    }

    public void setStrOrganizationName(String strOrganizationName) {
        this.strOrganizationName = strOrganizationName;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is int, string, string, int, int, int, int, string, int, int, int,
        // string, string, parcelable. A new field must go at the same position in both this method
        // and the Parcel constructor, or every later read picks up the wrong data.
        dest.writeInt(this.nPushMsgID);
        dest.writeString(this.strTitle);
        dest.writeString(this.strContent);
        dest.writeInt(this.nMsgType);
        dest.writeInt(this.nOrgMsgType);
        dest.writeInt(this.nOrgChildType);
        dest.writeInt(this.nOrgID);
        dest.writeString(this.nApplyUserID);
        dest.writeInt(this.strMsgTime);
        dest.writeInt(this.nIsPush);
        dest.writeInt(this.nIsRead);
        dest.writeString(this.strOrganizationName);
        dest.writeString(this.strPhoto);
        // Passes 0 as the nested flags; a null messageContent is written as a null marker and
        // comes back as null.
        dest.writeParcelable(this.messageContent, 0);
    }

    public MsgCommunity() {
    }

    protected MsgCommunity(Parcel in) {
        this.nPushMsgID = in.readInt();
        this.strTitle = in.readString();
        this.strContent = in.readString();
        this.nMsgType = in.readInt();
        this.nOrgMsgType = in.readInt();
        this.nOrgChildType = in.readInt();
        this.nOrgID=in.readInt();
        this.nApplyUserID=in.readString();
        this.strMsgTime = in.readInt();
        this.nIsPush = in.readInt();
        this.nIsRead = in.readInt();
        this.strOrganizationName = in.readString();
        this.strPhoto = in.readString();
        // MessageContent's class loader lets readParcelable find its CREATOR; the result is null
        // if a null value was written.
        this.messageContent = in.readParcelable(MessageContent.class.getClassLoader());
    }

    public static final Parcelable.Creator<MsgCommunity> CREATOR = new Parcelable.Creator<MsgCommunity>() {
        public MsgCommunity createFromParcel(Parcel source) {
            return new MsgCommunity(source);
        }

        public MsgCommunity[] newArray(int size) {
            return new MsgCommunity[size];
        }
    };
}

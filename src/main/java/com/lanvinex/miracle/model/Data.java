/*
 * Holds a wide, flat set of unrelated values as one Java-serializable bean. Each private field has
 * one public getter and one setter that read or write it directly, with no checks or conversion.
 * The only defaults are Java's own: numbers start at zero, while strings, lists and the
 * subscription start at null. No method depends on another being called first, and only toString
 * reads several fields at once.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {

    /**
     * Declared explicitly so Java does not derive a UID from the class shape. Adding or removing
     * fields then keeps older serialized forms readable, with any field absent from the stream
     * left at its default.
     */
    private static final long serialVersionUID = -3560165089499801750L;


    private String appKey;
    private int score;
    /**
     * Exposed through getArrUserNews and setArrUserNews rather than accessors named after the
     * field. Serializing a Data also writes this object, so its type must be Serializable whenever
     * the field is non-null, or writeObject throws NotSerializableException.
     */
    private Subscription subscription;
    private String userPostCardPhoto;
    /**
     * userFollowStatus and pwStatus are stored as given; the meaning of each int value is decided
     * outside this class.
     */
    private int userFollowStatus;
    private int followCount;//关注数
    private int fansCount;//粉丝数
    private int userJoinNewsCount;//个人的参加的活动数量
    private int pwStatus;//密码状态
    private String studentPhoto;//学生证照片路径
    private int topicId;
    private String topic;//话题
    /**
     * integrity, status and role are plain ints with no range checks, so any value a caller sets
     * is kept.
     */
    private int integrity;
    private String backPhoto;//背景照片
    private int status;
    private int role;
    private int friendCount;//好友数
    private int newsCount;//发布的话题数
    /**
     * Java serialization writes this list and each of its elements, so the list class and Comment
     * must be serializable when the list is non-null. The same holds for imageList and ImageList.
     */
    private List<Comment> commentList;//话题评论列表
    private int newsId;//话题id
    private String title;//标题
    private String content;//内容
    private String userName;
    private int goodCount;//表态-赞的个数
    private int noGoodCount;//表态-踩的个数
    private List<ImageList> imageList;//话题相关图片列表
    private int majorId; //专业id
    private int agencyId; //学校id
    private String realName; //用户真实姓名
    /**
     * gender is an int with no mapping here, so any value is kept.
     */
    private int gender;
    private String photo;
    private String agencyName;
    private String nickName; //用户昵称
    private String department; //所在院系
    private String className; // 所在班级
    /**
     * Zero is both the default and a storable value, so an unset userId cannot be told apart from
     * an id of zero. The same holds for every int id and count here.
     */
    private int userId;             // 用户Id
    /**
     * salt, token, coreToken, time and tokenId, together with userId, are the only fields toString
     * prints.
     */
    private String salt;
    private String token;
    private String coreToken;
    private int time;
    private int tokenId;
    private int isRecommended;
    /**
     * Held as a long, so an 11-digit mobile number fits; leading zeros are dropped.
     */
    private long mobile;

    /**
     * These five strings are only stored and returned. fileSize is text here, unlike the int file
     * size in FixData, so any arithmetic on it needs parsing by the caller.
     */
    private String version;
    private String downUrl;
    private String updateInfo;
    private String md5;
    private String fileSize;

    private int isPass;
    private int isBlack;

    /**
     * isPass and isBlack are ints rather than booleans, so any int is accepted and nothing limits
     * them to two states.
     */
    public int getnIsPass() {
        return isPass;
    }

    public void setnIsPass(int isPass) {
        this.isPass = isPass;
    }

    public String getStrAppKey() {
        return appKey;
    }

    public void setStrAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getnScore() {
        return score;
    }

    public void setnScore(int score) {
        this.score = score;
    }

    /**
     * Returns the subscription field itself, which stays null until setArrUserNews or
     * deserialization fills it.
     */
    public Subscription getArrUserNews() {
        return subscription;
    }

    public void setArrUserNews(Subscription subscription) {
        this.subscription = subscription;
    }

    public String getStrUserPostCardPhoto() {
        return userPostCardPhoto;
    }

    public void setStrUserPostCardPhoto(String userPostCardPhoto) {
        this.userPostCardPhoto = userPostCardPhoto;
    }

    public int getnUserFollowStatus() {
        return userFollowStatus;
    }

    public void setnUserFollowStatus(int userFollowStatus) {
        this.userFollowStatus = userFollowStatus;
    }

    public int getnFollowCout() {
        return followCount;
    }

    public void setnFollowCout(int followCount) {
        this.followCount = followCount;
    }

    public int getnFansCount() {
        return fansCount;
    }

    public void setnFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getnUserJoinNewsCount() {
        return userJoinNewsCount;
    }

    public void setnUserJoinNewsCount(int userJoinNewsCount) {
        this.userJoinNewsCount = userJoinNewsCount;
    }

    public int getnPwStatus() {
        return pwStatus;
    }

    public void setnPwStatus(int pwStatus) {
        this.pwStatus = pwStatus;
    }

    public String getStrStudentPhoto() {
        return studentPhoto;
    }

    public void setStrStudentPhoto(String studentPhoto) {
        this.studentPhoto = studentPhoto;
    }

    public int getnTopicID() {
        return topicId;
    }

    public void setnTopicID(int topicId) {
        this.topicId = topicId;
    }

    public String getStrTopic() {
        return topic;
    }

    public void setStrTopic(String topic) {
        this.topic = topic;
    }

    public int getnIntegrity() {
        return integrity;
    }

    public void setnIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public String getStrBackPhoto() {
        return backPhoto;
    }

    public void setStrBackPhoto(String backPhoto) {
        this.backPhoto = backPhoto;
    }

    public int getnStatus() {
        return status;
    }

    public void setnStatus(int status) {
        this.status = status;
    }

    public int getnFriendCount() {
        return friendCount;
    }

    public void setnFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getnNewsCount() {
        return newsCount;
    }

    public void setnNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through the result change this bean; it
     * is null until set.
     */
    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public int getnNewsID() {
        return newsId;
    }

    public void setnNewsID(int newsId) {
        this.newsId = newsId;
    }

    public String getStrTitle() {
        return title;
    }

    public void setStrTitle(String title) {
        this.title = title;
    }

    public String getStrContent() {
        return content;
    }

    public void setStrContent(String content) {
        this.content = content;
    }

    public String getStrUserName() {
        return userName;
    }

    public void setStrUserName(String userName) {
        this.userName = userName;
    }

    /**
     * goodCount and noGoodCount are independent counters; nothing keeps them consistent with each
     * other or with newsCount.
     */
    public int getnGoodCount() {
        return goodCount;
    }

    public void setnGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public int getnNoGoodCount() {
        return noGoodCount;
    }

    public void setnNoGoodCount(int noGoodCount) {
        this.noGoodCount = noGoodCount;
    }

    /**
     * Works like getCommentList: it returns the live list, or null if none was set.
     */
    public List<ImageList> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageList> imageList) {
        this.imageList = imageList;
    }

    public int getnMajorID() {
        return majorId;
    }

    public void setnMajorID(int majorId) {
        this.majorId = majorId;
    }

    public int getnAgencyid() {
        return agencyId;
    }

    public void setnAgencyid(int agencyId) {
        this.agencyId = agencyId;
    }

    public String getStrRealName() {
        return realName;
    }

    public void setStrRealName(String realName) {
        this.realName = realName;
    }

    public int getnGender() {
        return gender;
    }

    public void setnGender(int gender) {
        this.gender = gender;
    }

    public String getStrPhoto() {
        return photo;
    }

    public void setStrPhoto(String photo) {
        this.photo = photo;
    }

    public String getStrAgencyName() {
        return agencyName;
    }

    public void setStrAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getStrNickName() {
        return nickName;
    }

    public void setStrNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getStrDepartemt() {
        return department;
    }

    public void setStrDepartemt(String department) {
        this.department = department;
    }

    public String getStrClass() {
        return className;
    }

    public void setStrClass(String className) {
        this.className = className;
    }

    public int getnUserID() {
        return userId;
    }

    public void setnUserID(int userId) {
        this.userId = userId;
    }

    public String getStrSalt() {
        return salt;
    }

    public void setStrSalt(String salt) {
        this.salt = salt;
    }

    public String getStrToken() {
        return token;
    }

    public void setStrToken(String token) {
        this.token = token;
    }

    public String getStrCoreToken() {
        return coreToken;
    }

    public void setStrCoreToken(String coreToken) {
        this.coreToken = coreToken;
    }

    public int getnTime() {
        return time;
    }

    public void setnTime(int time) {
        this.time = time;
    }

    public int getnTokenID() {
        return tokenId;
    }

    public void setnTokenID(int tokenId) {
        this.tokenId = tokenId;
    }


    /**
     * Builds its text from six fields only; for example, userId 7 and tokenId 3 give "Data
     * [nUserID=7, ..., nTokenID=3]". Two instances that differ only in other fields print
     * identically.
     */
    @Override
    public String toString() {
        return "Data [nUserID=" + userId + ", strSalt=" + salt + ", strToken="
                + token + ", strCoreToken=" + coreToken + ", nTime=" + time
                + ", nTokenID=" + tokenId + "]";
    }

    public String getStrVersion() {
        return version;
    }

    public void setStrVersion(String version) {
        this.version = version;
    }

    public String getStrDownUrl() {
        return downUrl;
    }

    public void setStrDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getStrUpdateInfo() {
        return updateInfo;
    }

    public void setStrUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public int getnRole() {
        return role;
    }

    public void setnRole(int role) {
        this.role = role;
    }

    public String getStrMD5() {
        return md5;
    }

    public void setStrMD5(String md5) {
        this.md5 = md5;
    }

    public String getStrFileSize() {
        return fileSize;
    }

    public void setStrFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getnIsRecommended() {
        return isRecommended;
    }

    public void setnIsRecommended(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    /**
     * Returns the long mobile field, which is zero when never set.
     */
    public long getnMoblie() {
        return mobile;
    }

    public void setnMoblie(long mobile) {
        this.mobile = mobile;
    }

    public int getnIsBlack() {
        return isBlack;
    }

    public void setnIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }
}

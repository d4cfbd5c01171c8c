/*
 * Plain data holder with no logic: ContactDao.readEntity builds it through the nine-argument
 * constructor, whose parameters follow the table's column order from id to updatetime, and
 * ContactDao.bindValues reads it back through the getters.
 */
package com.lanvinex.miracle.sql.model;

/**
 * One phone-book entry kept by ContactDao. name and telphone come from the device; nickname,
 * photo, school, userid and state come from the server once the number is matched to a user.
 */
public class Contact {

    /**
     * Null until the row is inserted; ContactDao then leaves id unbound so SQLite picks the next
     * AUTOINCREMENT value, and updateKeyAfterInsert copies it here.
     */
    private Long id;
    private String name;
    private String telphone;
    private String nickname;
    private String photo;
    private String school;
    /**
     * Every field is boxed or a String, so any of them can be left null and is then stored as
     * NULL.
     */
    private Long userid;
    private Integer state;
    private Long updatetime;

    public Contact() {
    }

    /**
     * Parameter order must stay in step with ContactDao.readEntity, which passes cursor values by
     * position; several neighbours share a type, such as name and telphone, so a swap would still
     * compile.
     */
    public Contact(Long id, String name, String telphone, String nickname, String photo, String school, Long userid, Integer state, Long updatetime) {
        this.id = id;
        this.name = name;
        this.telphone = telphone;
        this.nickname = nickname;
        this.photo = photo;
        this.school = school;
        this.userid = userid;
        this.state = state;
        this.updatetime = updatetime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }
}

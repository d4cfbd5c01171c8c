/*
 * Holds one entrance's id, name, URL and photo URL, annotated for Jackson and serializable by
 * Java. Each accessor reads or writes one field directly and nothing is validated, so a key
 * missing from the JSON leaves its string null or the id zero.
 */
package com.lanvinex.miracle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

//@JsonIgnoreProperties(ignoreUnknown = true)用于对json的反序列化，在bean类添加此注解
//@JsonIgnoreProperties(ignoreUnknown = true)将该注解置于类上，即意味着，所有在JSON里有，但类里没有这个属性的时候，会
//自动忽略
@JsonIgnoreProperties(ignoreUnknown = true)
public class Entrance implements Serializable {

    private String photoUrl; //图片url

    private int entranceId; //入口id

    /**
     * No constructor is declared, so Jackson and other callers use Java's implicit no-argument
     * one.
     */
    private String entranceName;

    private String entranceUrl;

    public String getStrPhotoUrl() {
        return photoUrl;
    }

    public void setStrPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getnEntranceID() {
        return entranceId;
    }

    public void setnEntranceID(int entranceId) {
        this.entranceId = entranceId;
    }

    public void setStrEntranceName(String entranceName) {
        this.entranceName = entranceName;
    }

    public void setStrEntranceUrl(String entranceUrl) {
        this.entranceUrl = entranceUrl;
    }

    public String getStrEntranceName() {
        return entranceName;
    }

    public String getStrEntranceUrl() {
        return entranceUrl;
    }
}

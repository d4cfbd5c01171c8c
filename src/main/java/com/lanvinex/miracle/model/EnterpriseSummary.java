/*
 * Gathers one company's descriptive values into a Java-serializable bean, with one public getter
 * and one setter per field, each reading or writing the field directly. No constructor is
 * declared, so Java's implicit no-argument one leaves ints at zero and strings and the list at
 * null.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EnterpriseSummary implements Serializable {

    /**
     * Fixed so that older serialized instances still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 3284980390480324204L;


    private String companyName;//企业名称
    private String companyPhoto;//企业logo
    /**
     * companyId and areaId default to zero, so an unset id cannot be told apart from an id of
     * zero.
     */
    private int companyId;
    private int areaId;
    private String address;//企业详细地址
    private String scaleCn;//企业规模
    private String natureCn;//企业性质
    /**
     * Each element is a string-to-string map whose keys are chosen by whoever fills it; nothing
     * here reads them. The getter returns the stored list itself, or null if unset, and Java
     * serialization needs the list and its maps to be serializable.
     */
    private List<Map<String, String>> strongpointList;//企业优势列表
    private String tradeName;//公司行业
    private String description;//公司介绍
    private int verification;//是否认证
    private String website;//公司官网
    public String getStrCompanyName() {
        return companyName;
    }
    public void setStrCompanyName(String companyName) {
        this.companyName = companyName;
    }
    public String getStrCompanyPhoto() {
        return companyPhoto;
    }
    public void setStrCompanyPhoto(String companyPhoto) {
        this.companyPhoto = companyPhoto;
    }
    public int getnCompanyID() {
        return companyId;
    }
    public void setnCompanyID(int companyId) {
        this.companyId = companyId;
    }
    public int getnAreaID() {
        return areaId;
    }
    public void setnAreaID(int areaId) {
        this.areaId = areaId;
    }
    public String getStrAddress() {
        return address;
    }
    public void setStrAddress(String address) {
        this.address = address;
    }
    public String getStrScalecn() {
        return scaleCn;
    }
    public void setStrScalecn(String scaleCn) {
        this.scaleCn = scaleCn;
    }
    public String getStrNaturecn() {
        return natureCn;
    }
    public void setStrNaturecn(String natureCn) {
        this.natureCn = natureCn;
    }
    public List<Map<String, String>> getArrStrongpointList() {
        return strongpointList;
    }
    public void setArrStrongpointList(List<Map<String, String>> strongpointList) {
        this.strongpointList = strongpointList;
    }
    public String getStrTradename() {
        return tradeName;
    }
    public void setStrTradename(String tradeName) {
        this.tradeName = tradeName;
    }
    public String getStrDescription() {
        return description;
    }
    public void setStrDescription(String description) {
        this.description = description;
    }
    public int getnVerification() {
        return verification;
    }
    public void setnVerification(int verification) {
        this.verification = verification;
    }
    public String getStrWebsite() {
        return website;
    }
    public void setStrWebsite(String website) {
        this.website = website;
    }
}

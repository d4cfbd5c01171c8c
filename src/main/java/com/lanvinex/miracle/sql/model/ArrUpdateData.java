/*
 * Carries the decoded tables as eight independent lists with no logic of its own: nothing checks,
 * copies or defaults them, so each getter returns exactly the reference its setter last stored, or
 * null. Code that walks a list must test it for null first; EduMajorDao.saveAll and
 * ClassifyDao.upsertAll both return at once when handed null.
 */
package com.lanvinex.miracle.sql.model;

import java.util.List;

/**
 * The tables of one Setting.rsyncDtaa reply (its arrUpateData object), one list per table; a
 * table the reply left out stays null.
 */
public class ArrUpdateData {

    private List<Agency> agencyList;
    private List<Area> areaList;
    private List<EduMajor> eduMajorList;
    private List<FleaCategory> fleaCategoryList;
    private List<JobType> jobTypeList;
    private List<Salary> salaryList;
    private List<Trade> tradeList;
    private List<Mobilesn> mobilesnList;

    /**
     * The list is returned as is, so a caller that adds to or clears it changes what every later
     * reader of this object sees.
     */
    public List<Agency> getAgencyList() {
        return agencyList;
    }

    /**
     * Passing null is allowed and makes the table read as absent again.
     */
    public void setAgencyList(List<Agency> agencyList) {
        this.agencyList = agencyList;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
    }

    public List<EduMajor> getEduMajorList() {
        return eduMajorList;
    }

    public void setEduMajorList(List<EduMajor> eduMajorList) {
        this.eduMajorList = eduMajorList;
    }

    public List<FleaCategory> getFleaCategoryList() {
        return fleaCategoryList;
    }

    public void setFleaCategoryList(List<FleaCategory> fleaCategoryList) {
        this.fleaCategoryList = fleaCategoryList;
    }

    public List<JobType> getJobTypeList() {
        return jobTypeList;
    }

    public void setJobTypeList(List<JobType> jobTypeList) {
        this.jobTypeList = jobTypeList;
    }

    public List<Salary> getSalaryList() {
        return salaryList;
    }

    public void setSalaryList(List<Salary> salaryList) {
        this.salaryList = salaryList;
    }

    public List<Trade> getTradeList() {
        return tradeList;
    }

    public void setTradeList(List<Trade> tradeList) {
        this.tradeList = tradeList;
    }

    public List<Mobilesn> getMobilesnList() {
        return mobilesnList;
    }

    public void setMobilesnList(List<Mobilesn> mobilesnList) {
        this.mobilesnList = mobilesnList;
    }
}

/*
 * Holds one category row as a mutable bean: an id, a name, a parent id, a sort order and two Long
 * timestamps. Each field has its own getter and setter, with no validation or derived state.
 */
package com.lanvinex.miracle.sql.model;

/**
 *@description:普通分类记录
 *
 */
public class CategoryRecord {
    private Long recordId;
    private String recordName;
    private Integer parentId;
    private Integer sortOrder;
    private Long createTime;
    private Long updateTime;

    public CategoryRecord() {
    }

    /**
     * Sets only the id and leaves every other field null, for use where just the key is needed.
     */
    public CategoryRecord(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * Copies all six values as given, without checks, so any of them may be null.
     */
    public CategoryRecord(Long recordId, String recordName, Integer parentId, Integer sortOrder, Long createTime, Long updateTime) {
        this.recordId = recordId;
        this.recordName = recordName;
        this.parentId = parentId;
        this.sortOrder = sortOrder;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}

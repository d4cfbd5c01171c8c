/*
 * A mutable bean with one getter and setter per field. id is a primitive int that defaults to 0.
 */
package com.lanvinex.miracle.model.db;

import java.io.Serializable;

/**
 * One item of a dictionary list (trade, job type, salary) as the pickers show it.
 */
public class FourParameter implements Serializable {

    private int id;
    private String name;
    /**
     * isdeleted and order are Integer, so they stay null until set. Code that unboxes them into
     * int must check for null first, or it throws NullPointerException.
     */
    private Integer isdeleted;
    private Integer order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}

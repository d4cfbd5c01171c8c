/*
 * Serializable holder for four fields, read and written through plain getters and setters, with no
 * defaults beyond Java's zero and null. isdeleted and createtime are kept as raw ints and are not
 * interpreted here.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class FleaMarketType implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the field set stays compatible.
     */
    private static final long serialVersionUID = 3859232600835595851L;

    private int cateid;

    private String name;

    private int isdeleted;

    private int createtime;

    public int getCateid() {
        return cateid;
    }

    public void setCateid(final int cateid) {
        this.cateid = cateid;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(final int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(final int createtime) {
        this.createtime = createtime;
    }

}

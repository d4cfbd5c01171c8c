package com.lanvinex.miracle.model.db;

import java.io.Serializable;

/**
 * An id and a name picked from a list, e.g. a major of a school.
 */
public class FiveParameter implements Serializable {

    private int id;
    private String name;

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
}

/*
 * Serializable pair of two strings, set through the two-argument constructor or through the
 * setters, with no check for null or empty values.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class FloatMenu implements Serializable {
    private String imageUrl;
    private String name;

    /**
     * Leaves both fields null until the setters are called.
     */
    public FloatMenu() {
    }

    public FloatMenu(String imageUrl, String name) {
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Pairs a filter name with a fragment string and a list of image names.
 */
package com.duanqu.qupai.stage.template;

public class MvFilter {
    public String name;
    public String fragment;
    public String[] images;
}

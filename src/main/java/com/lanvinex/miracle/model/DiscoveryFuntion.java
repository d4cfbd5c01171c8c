/*
 * Holds one function entry as a Java-serializable bean: its name, image and target URLs, status,
 * order, description and join count. The accessors read and write each field directly. Unlike
 * Discovery, its string getters return null when a value was never set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class DiscoveryFuntion implements Serializable {

    /**
     * Fixed so that serialized forms stay readable when fields are added or removed.
     */
    private static final long serialVersionUID = 3554648845968707750L;
    private int functionId;
    private String functionName;
    private String imageUrl;
    private String functionUrl;
    private int status;
    /**
     * Only stored and returned here; nothing in this class sorts by it.
     */
    private int order;
    private String description;
    private int joinCount;

    public int getnFunctionID() {
        return functionId;
    }

    public void setnFunctionID(int functionId) {
        this.functionId = functionId;
    }

    public String getStrFunctionName() {
        return functionName;
    }

    public void setStrFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getStrImageUrl() {
        return imageUrl;
    }

    public void setStrImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStrFunctionUrl() {
        return functionUrl;
    }

    public void setStrFunctionUrl(String functionUrl) {
        this.functionUrl = functionUrl;
    }

    public int getnStatus() {
        return status;
    }

    public void setnStatus(int status) {
        this.status = status;
    }

    public int getnOrder() {
        return order;
    }

    public void setnOrder(int order) {
        this.order = order;
    }

    public String getStrDescription() {
        return description;
    }

    public void setStrDescription(String description) {
        this.description = description;
    }

    public int getnJoinCount() {
        return joinCount;
    }

    public void setnJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    /**
     * The only constructor; every int starts at zero and every string at null.
     */
    public DiscoveryFuntion() {
        super();
    }
}

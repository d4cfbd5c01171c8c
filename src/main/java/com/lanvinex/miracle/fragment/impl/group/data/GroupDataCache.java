/*
 * Empty class with only a no-argument constructor and no fields.
 */
package com.lanvinex.miracle.fragment.impl.group.data;

public class GroupDataCache {
    public GroupDataCache() {
    }
}

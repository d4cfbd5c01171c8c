/*
 * Marker interface that declares no methods for implementers to provide.
 */
package com.lanvinex.miracle.fragment.impl.group.data;

public interface GroupDataListener {
}

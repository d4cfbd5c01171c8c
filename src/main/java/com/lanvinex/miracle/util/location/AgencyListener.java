/*
 * Reports the located city together with the agencies matched near it.
 */
package com.lanvinex.miracle.util.location;

import com.lanvinex.miracle.model.db.Agency;

import java.util.List;

/**
 * @Description 查找到城市信息和对应的机构信息的回调
 */
public interface AgencyListener {
    void success(String city, List<Agency> agencies);
}

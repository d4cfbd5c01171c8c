/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves:
 * the result of a place detail search, which the stand-in never does.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves:
 * the base of every search result, with its error state.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}

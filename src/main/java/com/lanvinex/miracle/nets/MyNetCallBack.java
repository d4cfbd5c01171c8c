package com.lanvinex.miracle.nets;

import java.util.Map;

/**
 * Callback of UserSession.request: onMySuccess for an nFlag 1 reply, onMyFailed otherwise. The map
 * holds the Result under "result" or the error text under "error". onCacheCallBack is for a
 * cached reply given before the live one.
 */
public interface MyNetCallBack {

	void onCacheCallBack(Map<?, ?> objMap);

	void onMyFailed(Map<?, ?> objMap);

	void onMySuccess(Map<?, ?> objMap);
}

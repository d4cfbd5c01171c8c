/*
 * Receives ConversationListLoader's result on the main thread, possibly null.
 */
package com.lanvinex.miracle.rongim;

import com.lanvinex.miracle.model.UIConversion;

import java.util.List;

public interface ConversationListListener {
    void onSuccess(List<UIConversion> uiConversionList);
}

/*
 * Receives the customer-service conversation on the main thread, possibly null.
 */
package com.lanvinex.miracle.rongim;

import io.rong.imlib.model.Conversation;

public interface CustomServiceListener {
    void onCustomServiceSuccess(Conversation conversation);

}

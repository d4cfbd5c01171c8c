/*
 * Looks up the customer-service conversation for one id on a background AsyncTask and passes it to
 * a CustomServiceListener on the main thread. load cancels any unfinished task before starting a
 * new one, so only the latest lookup is delivered.
 */
package com.lanvinex.miracle.rongim;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class CustomServiceConversationLoader {

    private QueryTask task;
    private Context context;
    private String customServiceId;

    private CustomServiceListener listener;

    public CustomServiceConversationLoader(Context context, String customServiceId,CustomServiceListener listener) {
        this.context = context;
        this.customServiceId = customServiceId;
        this.listener = listener;

    }

    public void load() {
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

        task = new QueryTask();
        task.execute();
    }

    private class QueryTask extends AsyncTask<Integer, Void, Conversation> {

        @Override
        protected Conversation doInBackground(Integer... params) {
            return queryConversation(params);
        }

        @Override
        protected void onPostExecute(Conversation result) {
            deliverResult(result);
        }

        /**
         * Returns null when the IM instance, its client or the service id is missing, and the
         * listener then receives null.
         */
        protected Conversation queryConversation(Integer... params) {
            if(RongIM.getInstance() == null) {
                return null;
            }
            RongIMClient client = RongIM.getInstance().getRongIMClient();
            if(client == null) {
                return null;
            }
            if(TextUtils.isEmpty(customServiceId)) {
                return null;
            }
            // The id is matched only within the CUSTOMER_SERVICE conversation type.
            return client.getConversation(Conversation.ConversationType.CUSTOMER_SERVICE, customServiceId);
        }

        /**
         * Invoked on the main thread through onPostExecute.
         */
        protected void deliverResult(Conversation result) {
            //send the customer service conversation back
            if(listener != null) {

                listener.onCustomServiceSuccess(result);
            }
            super.onPostExecute(result);
        }

    }
}

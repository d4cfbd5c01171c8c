/*
 * Loads the IM conversation list off the main thread and hands a display list to a
 * ConversationListListener. load starts a QueryTask that reads conversations from the RongIM
 * client. It then asks the server for the profiles of private-chat partners whose nickname is not
 * cached in MiraclePrefs, and stores those profiles back into MiraclePrefs. Finally it pairs each
 * conversation with its cached profile. The three helpers share that prefs store: the name is
 * keyed by target id and the photo by target id plus "_pic".
 */
package com.lanvinex.miracle.rongim;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UIConversion;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.UserIdOutput;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.MiraclePrefs;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ConversationListLoader {

    private QueryTask task;
    private Context context;

    private ConversationListListener listener;

    public ConversationListLoader(Context context, ConversationListListener listener) {
        this.context = context;
        this.listener = listener;

    }

    public void load() {
        // Cancelling a still-running task keeps a superseded query from delivering. A cancelled
        // AsyncTask skips onPostExecute, so only the newest result reaches the listener.
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }

        task = new QueryTask();
        task.execute();
    }

    private class QueryTask extends AsyncTask<Integer, Void, List<UIConversion>> {

        @Override
        protected List<UIConversion> doInBackground(Integer... params) {
            return queryConversations(params);
        }

        @Override
        protected void onPostExecute(List<UIConversion> result) {
            deliverResult(result);
        }

        /**
         * Runs on the background thread, so the blocking profile request in fetchUserInfo can run
         * here. Returns null when the IM client is unavailable or there are no conversations.
         */
        protected List<UIConversion> queryConversations(Integer... params) {
            if(RongIM.getInstance() == null) {
                return null;
            }
            if(RongIM.getInstance().getRongIMClient() == null) {

                return null;
            }

            List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
            if(conversations != null && conversations.size() > 0) {
                // Profiles must be fetched first, because buildConversations drops any
                // conversation whose target has no cached name.
                fetchUserInfo(findUnknownUserIds(conversations));
                return buildConversations(conversations);
            }
            return null;
        }

        /**
         * Called from onPostExecute on the main thread; the listener receives null results as well
         * as lists.
         */
        protected void deliverResult(List<UIConversion> result) {
            if(listener != null) {
                listener.onSuccess(result);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Returns null when no nickname is cached for the id; the photo may still be empty.
     */
    private User buildUser(String targetId) {
        User friend = new User();

        String strName=MiraclePrefs.getStringByKey(context,targetId);
        String strPhoto=MiraclePrefs.getStringByKey(context,targetId+"_pic");
        if (TextUtils.isEmpty(strName)) {
          return null;
        } else {
            friend.setStrNickName(strName);
            friend.setStrPhoto(strPhoto);

        }


        return friend;
    }



    private List<UserIdOutput> findUnknownUserIds(List<Conversation> conversations) {
        if(conversations != null && conversations.size() > 0) {
            List<UserIdOutput> result = new ArrayList<UserIdOutput>();
            for(Conversation item : conversations) {
                User user = buildUser(item.getTargetId());
                // Only private chats with a non-empty id are requested. Integer.parseInt requires
                // the id to be numeric, or it throws NumberFormatException.
                if(user == null&&!TextUtils.isEmpty(item.getTargetId())&&item.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    UserIdOutput userIdOutput=new UserIdOutput(Integer.parseInt(item.getTargetId()));
                    result.add(userIdOutput);
                }
            }
            if(result.size() > 0) {
                return result;
            }
        }
        return null;
    }


    private void fetchUserInfo(List<UserIdOutput> unknownUserIds) {

        if(unknownUserIds != null && unknownUserIds.size() > 0) {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("nUserID", NetClient.getUserId());
            params.put("nType", "0");
            params.put("strUserIDJson", ResultParser.listToJson(unknownUserIds));
            Log.v("userinfolist", params.toString());
            String jsonUserInfolist = NetClient.postSignedWithParams(context, "Friend.getUserDataList", params);
            Log.v("userinfolist", jsonUserInfolist);
            Result<Object> user = ResultParser.parseResult(jsonUserInfolist);
            // Caches only when nFlag is 1. Any other reply leaves the ids unknown, so their
            // conversations are left out of the result.
            if (user.getnFlag() == 1) {
                for (User user1 : user.getArrUserDataList()) {
                    MiraclePrefs.putStringByKey(context, String.valueOf(user1.getnUserID()), user1.getStrNickName());
                    // The photo key matches the id plus "_pic" that buildUser reads.
                    MiraclePrefs.putStringByKey(context, String.valueOf(user1.getnUserID() +"_pic" ), user1.getStrPhoto());

                }
            }
        }
    }

    /**
     * Example: private "12" is cached, private "34" is fetched successfully and group "g1" is
     * uncached, which gives two entries. "g1" is dropped because it is never fetched.
     */
    private List<UIConversion> buildConversations(List<Conversation> conversations) {
        List<UIConversion> result = new ArrayList<UIConversion>();
        for(Conversation item : conversations) {
            UIConversion conversation = new UIConversion();
            User user = buildUser(item.getTargetId());
            conversation.setrConversation(item);
            if(user != null) {
                conversation.setUser(user);
                result.add(conversation);
            }
        }
        return result;
    }

}

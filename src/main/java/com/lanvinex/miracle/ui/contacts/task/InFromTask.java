/*
 * Asks the server through Friend.getInFrom whether the current user has new incoming friend
 * requests and passes the answer to a listener. doInBackground posts the user id and parses the
 * reply with the request-list parser. onPostExecute runs on the UI thread and calls the listener
 * only when nFlag is 1. On any other value the listener is not called.
 */
package com.lanvinex.miracle.ui.contacts.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvinex.miracle.model.Request;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;

import java.util.TreeMap;

public  class InFromTask extends AsyncTask<String, Integer, Result<Request>> {

    private Context context;
    private InFromListener inFromListener;

    public InFromTask( Context context,  InFromListener inFromListener){
        this.context = context;
        this.inFromListener = inFromListener;
    }

    @Override
    protected Result<Request> doInBackground(String... strings) {
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("nUserID", NetClient.getUserId());
        String content = NetClient.postSignedWithParams(context, "Friend.getInFrom", treeMap);
        Log.d("data",content+"=======");
        // 解析得到的content
        Result<Request> result = ResultParser.parseRequestResult(content);
        return result;
    }

    @Override
    protected void onPostExecute(Result<Request> result) {
        if (result.getnFlag() == 1) {
            inFromListener.onNewInFrom(result.getIsNewInFrom());
        }
        super.onPostExecute(result);
    }

    /**
     * Callback that receives the getIsNewInFrom value from a successful response.
     */
    public interface InFromListener{

        public void onNewInFrom(int isNew);
    }

    ;

}

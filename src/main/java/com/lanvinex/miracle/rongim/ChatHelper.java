/*
 * Opens a private chat with one user by passing the target id and title to a RongImManager built
 * from the given context.
 */
package com.lanvinex.miracle.rongim;

import android.content.Context;

/**
 * 打开与某个用户的私聊
 */
public class ChatHelper {
    private RongImManager manager;

    public ChatHelper(Context context) {
        manager = new RongImManager(context);
    }

    public void startChat(String targetId, String title) {
        manager.openPrivateChat(targetId, title);
    }
}

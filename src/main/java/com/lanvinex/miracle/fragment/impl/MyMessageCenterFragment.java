/*
 * Subclass that only adds a factory: it builds the fragment with the given arguments and otherwise
 * behaves as MessageMoudleFragment.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;

import com.lanvinex.miracle.fragment.impl.message.MessageMoudleFragment;

/**
 * 我的消息中心 (FragmentID 107): 同消息中心模块的四行消息入口
 */
public class MyMessageCenterFragment extends MessageMoudleFragment {

    public static MyMessageCenterFragment getInstance(Bundle bundle) {
        MyMessageCenterFragment fragment = new MyMessageCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}

/*
 * Inflates the Friday talking layout and returns it as the fragment's view through the base
 * class's init hook, while listener setup and click handling are left empty.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;

/**
 * 星期五闲聊
 */
public class FridayTalkingFragment extends AbstractFragment {

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_friday_talking, container, false);
        return contentView;
    }

    @Override
    public void setOnListener() {
        
    }

    @Override
    public void onClick(View v) {

    }
}

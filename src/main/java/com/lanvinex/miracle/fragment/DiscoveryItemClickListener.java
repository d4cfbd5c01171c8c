package com.lanvinex.miracle.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lanvinex.miracle.activity.WebViewShareActivity;
import com.lanvinex.miracle.model.Discovery;

/**
 * A tap on a banner page of DiscoveryFragment opens the banner's link (strShareUrl) in the share
 * web view, as the fragment's menu does. A banner without a link does nothing.
 */
class DiscoveryItemClickListener implements View.OnClickListener {

    private final DiscoveryFragment.HeaderPagerAdapter adapter;
    private final Discovery item;

    DiscoveryItemClickListener(DiscoveryFragment.HeaderPagerAdapter adapter, Discovery item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getCount() == 0 || TextUtils.isEmpty(item.getStrShareUrl())) {
            return;
        }
        Intent intent = new Intent(v.getContext(), WebViewShareActivity.class);
        intent.putExtra("url", item.getStrShareUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);
    }
}

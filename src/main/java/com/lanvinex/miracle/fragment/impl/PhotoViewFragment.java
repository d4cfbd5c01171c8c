/*
 * Full-screen photo pager. It builds its image list from the fragment arguments, opens at a given
 * index and shows the current and total page numbers. setListener runs at the end of initView and
 * calls initData last, so the photo click listener exists before the adapter is built with it.
 * Tapping a photo or the pager leaves the screen, and the save button saves the photo at curIndex.
 * Leaving by back first clears Fresco's memory cache.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.ui.adapter.PhotoViewAdapter;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewFragment extends SubBasicFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String IMAGE_URL_SLIST_KEY = "image_url_slist_key";
    public static final String IMAGE_URL_PLIST_KEY = "image_url_plist_key";
    public static final String INDEX_KEY = "index_key";
    /**
     * Zero-based index of the shown page; onPageSelected keeps it current, and the save button
     * uses it.
     */
    private int curIndex = 0;
    /**
     * Holds Parcelable items, cast to Serializable, followed by plain String URLs.
     */
    private List<Serializable> datas = new ArrayList<>();
    protected ViewPager mViewPager;
    private TextView curPageTv;
    private TextView countPageTv;
    private Button mButton;
    private PhotoViewAdapter mPhotoViewAdapter;
    private PhotoViewAdapter.OnPhotoClickListener mVpClickListener;

    public static PhotoViewFragment getInstance(Bundle args) {
        PhotoViewFragment f = new PhotoViewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_photo_view, null);
        initView();
        return contentView;
    }

    private void initView() {
        mViewPager = (ViewPager) contentView.findViewById(R.id.photo_view_vp);
        curPageTv = (TextView) contentView.findViewById(R.id.tv_cur_page);
        countPageTv = (TextView) contentView.findViewById(R.id.tv_count_page);
        mButton = (Button) contentView.findViewById(R.id.photo_view_bt_save);
        setListener();
    }


    private void setListener() {
        mViewPager.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mButton.setOnClickListener(this);
        // Must be created before initData, which passes it into the PhotoViewAdapter constructor.
        mVpClickListener = new PhotoViewAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                popBack();
            }
        };
        initData();
    }

    private void initData() {
        // Each Parcelable must also implement Serializable, or the cast throws ClassCastException.
        // Parcelables go in first, so INDEX_KEY counts across the combined list in that order.
        if (mBundle.containsKey(IMAGE_URL_PLIST_KEY)) {
            ArrayList<Parcelable> pList = mBundle.getParcelableArrayList(IMAGE_URL_PLIST_KEY);
            for (Parcelable p : pList) {
                Serializable s = (Serializable) p;
                datas.add(s);
            }
        }
        if (mBundle.containsKey(IMAGE_URL_SLIST_KEY)) {
            ArrayList<String> sList = mBundle.getStringArrayList(IMAGE_URL_SLIST_KEY);
            for (String s : sList) {
                datas.add(s);
            }
        }

        if (mBundle.containsKey(INDEX_KEY)) {
            curIndex = mBundle.getInt(INDEX_KEY);
        }

        // With no images, size stays 0 and the total page text keeps whatever the layout holds.
        int size = 0;
        if (datas != null && !datas.isEmpty()) {
            size = datas.size();
            countPageTv.setText(String.valueOf(size));
        }
        mPhotoViewAdapter = new PhotoViewAdapter(mContext, datas, mVpClickListener);
        mViewPager.setAdapter(mPhotoViewAdapter);
        mViewPager.setCurrentItem(curIndex);
        // A limit of size keeps every page built. ViewPager raises a value below 1 (the empty
        // case) to 1.
        mViewPager.setOffscreenPageLimit(size);
        // Shown 1-based: index 2 displays "3".
        curPageTv.setText(String.valueOf(curIndex + 1));
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Selecting page 4 (pos 3) shows "4" and makes page 4 the one that save acts on.
     */
    @Override
    public void onPageSelected(int pos) {
        curPageTv.setText(String.valueOf(pos + 1));
        curIndex = pos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_view_vp:
                onBackPressed();
                break;
            case R.id.photo_view_bt_save:
                mPhotoViewAdapter.savePhoto(curIndex);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FrescoHelper.clearMemoryCache();
        super.onBackPressed();
    }

    /**
     * Drops view references so the detached fragment holds none of them.
     */
    @Override
    public void onDetach() {
        mViewPager = null;
        curPageTv = null;
        countPageTv = null;
        mButton = null;
        mPhotoViewAdapter = null;
        super.onDetach();
    }
}

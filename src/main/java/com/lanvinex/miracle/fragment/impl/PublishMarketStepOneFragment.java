/*
 * The first step of publishing a market item: the user collects up to six local photos in a grid
 * and passes their paths on to PublishMarketStepTwoFragment. Two lists stay in step. photoItemList
 * feeds GalleryAdapter and may end with an "add" placeholder item, while imageList holds only the
 * chosen paths in the same order. Photos come back from MultiPhotoActivity under request code 2 <<
 * 10 and are appended to both lists. A delete tap removes an entry from both, and
 * notifyEditAdapter puts the placeholder back at the end while fewer than six items remain.
 * Tapping a real photo opens a preview in SubActivity.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixrinia.gallery.MultiPhotoActivity;
import com.ixrinia.gallery.OnItemViewClickListener;
import com.ixrinia.gallery.model.GalleryPhoto;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.ui.adapter.GalleryAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishMarketStepOneFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        OnItemViewClickListener {
    private GridView gvPhotos;
    private GalleryAdapter editGridImageAdapter;
    /**
     * Upper limit on grid items. It also sets the starting capacity of imageList.
     */
    private final int DEFAULT_COUNTS = 6;
    private List<GalleryPhoto> photoItemList = new ArrayList<>();
    private ArrayList<String> imageList = new ArrayList<>(DEFAULT_COUNTS);
    /**
     * Placeholder tile whose path is the decimal string of a drawable resource id. It is flagged
     * as the add button and never enters imageList.
     */
    private GalleryPhoto addPhotoItem;
    /**
     * Prepended to each local path when building preview URLs.
     */
    private String preFix = "file://";

    public static PublishMarketStepOneFragment getInstance(Bundle data) {
        PublishMarketStepOneFragment fragment = new PublishMarketStepOneFragment();
        // A null bundle leaves the arguments unset.
        if (data != null)
            fragment.setArguments(data);
        return fragment;
    }

    public static PublishMarketStepOneFragment getInstance() {
        return getInstance(null);
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        addPhotoItem = new GalleryPhoto();
        addPhotoItem.setPath(Integer.toString(R.drawable.icon_moment_add));
        addPhotoItem.setAddButton(true);

        Resources resources = mContext.getResources();
        setPageFunction(resources.getString(R.string.upload_good_pic)
                + resources.getString(R.string.page));
        contentView = inflater.inflate(
                R.layout.fragment_publish_market_step_one, container, false);
        gvPhotos = (GridView) contentView
                .findViewById(R.id.gv_publish_market_step_one);

        editGridImageAdapter = new GalleryAdapter(getActivity()
                .getApplicationContext(), photoItemList,
                R.layout.item_gallery_grid);
        gvPhotos.setAdapter(editGridImageAdapter);
        return contentView;
    }

    @Override
    public void setOnListener() {
        editGridImageAdapter.setMultiClickListener(this);
        contentView.findViewById(R.id.ln_camera_bg_publish_market_step_one)
                .setOnClickListener(this);
        contentView.findViewById(R.id.bt_bottom_market_next)
                .setOnClickListener(this);
        gvPhotos.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_bottom_market_next) {
            // Next needs at least one real photo. An empty list, or a list holding only the
            // placeholder, shows the same warning.
            if (photoItemList.isEmpty()) {
                ToastUtil.show(getActivity(), R.string.warn_select_one_photo);
            } else {
                if (photoItemList.size() == 1
                        && photoItemList.contains(addPhotoItem)) {
                    ToastUtil.show(getActivity(), R.string.warn_select_one_photo);
                } else {

                    Bundle bundle = new Bundle();
                    // Only the plain paths in imageList are passed on, under the key step two
                    // reads.
                    bundle.putStringArrayList(PublishMarketStepTwoFragment.PHOTOS_LIST,imageList);
                    addFragment(
                            PublishMarketStepTwoFragment.getInstance(bundle),
                            R.id.fl_publish_shop);
                }
            }
        } else if (id == R.id.ln_camera_bg_publish_market_step_one) {
            selectPhotos();
        }
    }

    @Override
    public void onItemViewClick(View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.iv_gallery_delete) {
            // Because the placeholder always sits last, a real photo's position is the same in
            // both lists.
            photoItemList.remove(position);
            // 图片地址列表与图片项保持一致
            if (position < imageList.size()) {
                imageList.remove(position);
            }
            notifyEditAdapter();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The placeholder tile opens the picker. Any other tile opens the preview at the same
        // index in imageList.
        GalleryPhoto photo = photoItemList.get(position);
        if (photo.isAddButton()){
            selectPhotos();
        }else {
            previewPhotos(position, imageList);
        }
    }

    private void selectPhotos() {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(),
                MultiPhotoActivity.class);
        // The limit counts photos still allowed. For example, two photos plus the placeholder give
        // 6 - 3 + 1 = 4, and an empty list gives 6.
        int maxPhoto = DEFAULT_COUNTS - photoItemList.size();
        if (photoItemList.contains(addPhotoItem)) {
            maxPhoto += 1;
        }
        intent.putExtra("max_counts", maxPhoto);
        // 2 << 10 is 2048, the same code onActivityResult checks.
        startActivityForResult(intent, 2 << 10);

    }

    /***
     * 预览已选择的图片
     */
    private void previewPhotos(int index, ArrayList<String> images) {
        // An empty or null path list opens nothing.
        if (images == null || images.isEmpty()) {
            return;
        }

        ArrayList<String> urls = new ArrayList<>();
        for (String url : images) {
            urls.add(preFix + url);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 51);
        bundle.putInt("index_key", index);
        bundle.putStringArrayList("image_url_slist_key", urls);

        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == (2 << 10)) {
            // 修改布局信息
            if (gvPhotos.getVisibility() == View.GONE) {
                contentView.findViewById(
                        R.id.ln_camera_bg_publish_market_step_one)
                        .setVisibility(View.GONE);
                gvPhotos.setVisibility(View.VISIBLE);
            }

            // The placeholder is taken out so new photos land before it. notifyEditAdapter adds it
            // back at the end if there is room.
            if (photoItemList.contains(addPhotoItem)) {
                photoItemList.remove(addPhotoItem);
            }


            // 修改图片地址
            ArrayList<String> selectedPhotos = data
                    .getStringArrayListExtra("select_photos");
            // New paths are appended to both lists in the same order, keeping positions aligned.
            imageList.addAll(selectedPhotos);
            for (String url : selectedPhotos) {
                GalleryPhoto galleryPhoto = new GalleryPhoto();
                galleryPhoto.setPath(url);
                galleryPhoto.setAddButton(false);
                photoItemList.add(galleryPhoto);
            }
            notifyEditAdapter();
        }
    }

    private void notifyEditAdapter() {
        // The placeholder is added only when it is absent and fewer than six items are present, so
        // a full grid of six shows none.
        if (!photoItemList.contains(addPhotoItem)
                && photoItemList.size() < DEFAULT_COUNTS) {
            photoItemList.add(addPhotoItem);
        }
        editGridImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        editGridImageAdapter = null;
        gvPhotos = null;
        // The list is cleared and nulled on detach, so isAddPhoto returns false afterwards.
        photoItemList.clear();
        photoItemList = null;
    }

    /**
     * 是否添加了商品图片
     */
    public boolean isAddPhoto() {
        // The count includes the placeholder. With fewer than six photos, a size above 1 means at
        // least one real photo, and six photos give a size of 6.
        return photoItemList != null && photoItemList.size() > 1;
    }
}

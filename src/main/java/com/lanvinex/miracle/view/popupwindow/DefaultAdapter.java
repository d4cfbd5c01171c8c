/*
 * List adapter that binds each ItemModel to a popup row, showing an optional icon and a text label
 * whose width is set in ems.
 */
package com.lanvinex.miracle.view.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.adapter.CommonAdapter;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public class DefaultAdapter extends CommonAdapter<ItemModel> {


    /**
     * Reassigned on every convertView call, so these fields hold only the views of the row bound
     * most recently.
     */
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Read at bind time, so a call to setEmsNum affects only rows bound after it; the default is
     * 2.
     */
    private int emsNum=2;

    public DefaultAdapter(Context context, List<ItemModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }


    @Override
    public void convertView(CommonViewHolder holder, ItemModel itemModel, int position) {

        mImageView = (ImageView) holder.getView(R.id.item_popup_window_iv);
        mTextView = (TextView) holder.getView(R.id.item_popup_window_tv);

        mTextView.setEms(emsNum);


        // Resource ids 0 and -1 both mean no icon, and GONE removes the image's space so the text
        // is not shifted by an empty slot.
        if (itemModel.getImageUrlResId() != 0 && itemModel.getImageUrlResId() != -1) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(itemModel.getImageUrlResId());
        } else {
            mImageView.setVisibility(View.GONE);
        }

        // Null or empty content becomes an empty string, so the label is always overwritten with
        // this item's text.
        mTextView.setText(TextUtils.isEmpty(itemModel.getContentStr()) ? "" : itemModel.getContentStr());

    }


    public int getEmsNum() {
        return emsNum;
    }

    public void setEmsNum(int emsNum) {
        this.emsNum = emsNum;
    }
}

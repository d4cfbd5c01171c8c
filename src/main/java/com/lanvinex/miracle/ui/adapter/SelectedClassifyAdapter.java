/*
 * Lists the user's selected Classify entries by name, each with a delete icon that the item's show
 * flag hides or shows. Besides the usual adapter methods, it edits the list it was given in place,
 * so removing or moving an item changes the caller's list directly. Every edit and every selection
 * change ends with notifyDataSetChanged so that the view redraws.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;

import java.util.List;

public class SelectedClassifyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Classify> classifies;
    private Context context;
    /**
     * -1 means that no position is selected. setSelectedPosition, clearSelection and moveItem
     * write this field.
     */
    private int selectedPosition = -1;

    public SelectedClassifyAdapter(Context context, List<Classify> classifies) {
        this.context = context;
        this.classifies = classifies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return classifies == null ? 0 : classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return classifies == null ? null : classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_selected_classify, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.classify_text);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(classifies.get(position).getName());
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // An isshow value of 0 hides the delete icon, and any other value shows it.
        if (classifies.get(position).getIsshow() == 0) {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }



        return convertView;
    }



    private static class ViewHolder {
        private TextView nameText;
        private ImageView deleteIcon;
    }


    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * 清除选区
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 删除数据
     * @param position 要删除的位置
     */
    public void removeItem(int position) {
        // position must be a valid index of the list, otherwise List.remove throws.
        classifies.remove(position);
        notifyDataSetChanged();
    }

    public void moveItem(int oldPosition, int newPosition) {
        // The item is inserted first and removed second, so it is read before any index shifts.
        // When moving down, the copy goes one slot past the target, because removing the earlier
        // original shifts it back by one. For example, [A,B,C,D] moving 0 to 2 becomes [A,B,C,A,D]
        // and then [B,C,A,D].
        if (oldPosition < newPosition) {
            classifies.add(newPosition + 1, (Classify) getItem(oldPosition));
            classifies.remove(oldPosition);
        } else if (oldPosition > newPosition) {
            classifies.add(newPosition, (Classify) getItem(oldPosition));
            classifies.remove(oldPosition + 1);
        }
        // Equal positions leave the list unchanged, but newPosition is still selected and the view
        // still refreshes.
        selectedPosition = newPosition;
        notifyDataSetChanged();
    }
}

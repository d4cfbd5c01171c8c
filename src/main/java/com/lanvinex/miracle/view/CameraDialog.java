/*
 * Bottom-anchored dialog that lists camera options from the dialog_camera_item string array.
 * createView builds the list and setOnListener makes this its item listener, both during the
 * BaseDialog constructor. A tap reports the CameraItem at the same position to the handler set
 * through setOnCameraDialogClick.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.adapter.CameraDialogAdapter2;

import java.util.Arrays;
import java.util.List;

public class CameraDialog extends BaseDialog implements AdapterView.OnItemClickListener
{


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // With no handler set, taps are ignored, and the dialog never dismisses itself here.
        if (dialogClick != null)
        {
            // The position indexes cameraItems, so row 0 is Photo, 1 is Camera and 2 is Cancle.
            // The string array must list its rows in that order with at most three entries, or get
            // throws IndexOutOfBoundsException.
            dialogClick.onClick(cameraItems.get(position));
        }
    }

    public enum CameraItem
    {
        Photo,

        Camera,

        Cancle
    }

    /**
     * This initializer runs after the BaseDialog constructor, which works because the list is read
     * only on clicks.
     */
    private List<CameraItem> cameraItems = Arrays.asList(CameraItem.Photo, CameraItem.Camera, CameraItem.Cancle);

    public CameraDialog(Context context)
    {
        super(context, R.style.OpennesDialog);
    }

    /**
     * Has no initializer, so the ListView that createView stores here is not reset when the
     * subclass fields initialize.
     */
    private ListView listView;

    @Override
    public View createView()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_camare, null);
        setContentView(v);

        Window window = getWindow();
        // Dialog的宽度
        WindowManager.LayoutParams lp2 = window.getAttributes();
        // 设置宽度
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置位置在底部
        window.setGravity(Gravity.BOTTOM);
        // 设置动画
        window.setWindowAnimations(R.style.AnimViewshow);

        window.setAttributes(lp2);

        listView = (ListView) v.findViewById(R.id.dialog_camera_list);
        // The adapter shows the array's strings in order, and those rows line up with cameraItems.
        CameraDialogAdapter2 cameraDialogAdapter = new CameraDialogAdapter2(getContext(), Arrays.asList(getContext().getResources().getStringArray(R.array.dialog_camera_item)));
        listView.setAdapter(cameraDialogAdapter);
        return v;
    }

    public void setTitle(String title)
    {
        // Works once createView has set the content view, which the constructor ensures; the title
        // row is made visible here.
        findViewById(R.id.dialog_camera_title_ln).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_camera_title_tv)).setText(title);
    }

    @Override
    public void setOnListener()
    {
        // Runs after createView, so listView is already bound.
        listView.setOnItemClickListener(this);
    }

    private OnCameraDialogClick dialogClick;

    public void setOnCameraDialogClick(OnCameraDialogClick click)
    {
        this.dialogClick = click;
    }

    public interface OnCameraDialogClick
    {
        public abstract void onClick(CameraItem item);
    }

}

/*
 * A full-width dialog anchored to the bottom of the screen that lists IdNamePair items through
 * CameraDialogAdapter. createView inflates dialog_camare, sets it as content, configures the
 * window and captures listView. setItemList, setOnItemClickListener and setTitle all work on views
 * from that layout, so they rely on createView having run. A null list is ignored and the current
 * adapter stays.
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
import com.lanvinex.miracle.model.IdNamePair;
import com.lanvinex.miracle.ui.adapter.CameraDialogAdapter;

import java.util.List;

public class ListDialog extends BaseDialog {
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ListDialog(Context context) {
        super(context, R.style.OpennesDialog);
    }

    public ListDialog(Context context, List<IdNamePair> data) {
        super(context, R.style.OpennesDialog);
        setItemList(data);
    }


    public void setItemList(List<IdNamePair> data) {
        if (data != null) {
            setAdapter(data);
        }
    }

    @Override
    public View createView() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View viewLayout = li.inflate(R.layout.dialog_camare, null);
        setContentView(viewLayout);
        Window dialogWindow = getWindow();
        // MATCH_PARENT width with bottom gravity turns the dialog into a sheet across the screen
        // bottom. setAttributes writes the changed width back to the window.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimViewshow);
        dialogWindow.setAttributes(lp);
        listView = (ListView) viewLayout.findViewById(R.id.dialog_camera_list);
        return viewLayout;
    }

    public void setTitle(String title) {

        // Makes the title row visible and fills in its text.
        findViewById(R.id.dialog_camera_title_ln).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_camera_title_tv)).setText(title);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener is not stored here; it goes straight to the ListView.
        listView.setOnItemClickListener(listener);
    }

    private void setAdapter(List<IdNamePair> data) {
        // A new adapter on every call replaces the previous list entirely.
        CameraDialogAdapter adapter = new CameraDialogAdapter(getContext(), data);
        listView.setAdapter(adapter);
    }

    @Override
    public void setOnListener() {

    }

}

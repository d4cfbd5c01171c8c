/*
 * Binds a list of Job objects to rows from item_my_job, showing company name, position name, a
 * send state label and the company photo. Rows are recycled through a holder kept in the view tag,
 * and each getView call overwrites every field.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class JobListAdapter extends BaseAdapter {

    private List<Job> jobs;

    private Context context;

    /**
     * Built once from the context so getView can inflate rows without looking the inflater up each
     * time.
     */
    private LayoutInflater inflater;

    private boolean isEnabled = true;

    public JobListAdapter(Context context, List<Job> jobs) {
        this.context = context;
        this.jobs = jobs;
        inflater = LayoutInflater.from(context);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return jobs != null ? jobs.size() : 0;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the Job itself; the position must lie within the list.
        return jobs != null ? jobs.get(position) : null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false lets the row take layout params
            // from the parent without being added to it here.
            convertView = inflater.inflate(R.layout.item_my_job, parent, false);
            viewHolder = new JobViewHolder();
            viewHolder.companyName = (TextView)convertView.findViewById(R.id.tv_tp_name);
            viewHolder.positionName = (TextView)convertView.findViewById(R.id.tv_sub_name);
            viewHolder.sendStateText = (TextView)convertView.findViewById(R.id.tv_tp_state);
            viewHolder.photo = (SimpleDraweeView)convertView.findViewById(R.id.img_tp_photo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JobViewHolder)convertView.getTag();
        }

        Job job = jobs.get(position);

        viewHolder.companyName.setText(job.getStrCompanyName());
        viewHolder.positionName.setText(job.getStrPositionName());

        int sendStatus = job.getnSendStatus();
        // A status of 1 shows the sent label and 2 the collected label. Anything else, including
        // 0, shows the default send label, so a reused row never keeps a stale state.
        viewHolder.sendStateText.setText(sendStatus == 1 ? R.string.job_sended
                : sendStatus == 2 ? R.string.job_collected : R.string.job_send);

        // The previous image is cleared first so a reused row does not show another company's
        // photo while the new URL loads.
        viewHolder.photo.setImageBitmap(null);
        String photoUrl = job.getStrCompanyPhoto();
        FrescoHelper.loadUrl(photoUrl, viewHolder.photo);

        return convertView;
    }

    /**
     * Child views looked up once per inflated row.
     */
    private static class JobViewHolder {
        TextView companyName;
        TextView positionName;
        TextView sendStateText;
        SimpleDraweeView photo;
    }

}

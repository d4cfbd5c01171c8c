/*
 * Binds a list of Job objects to rows inflated from item_job, reusing rows through a holder kept
 * in each row's tag. getView reads one job per row and fills the job title, company name, a send
 * or collect status label, a relative time and a company photo. It adds a badge drawable for
 * certain job types. Every field is rewritten on each call, so recycled rows show nothing left
 * over from earlier positions.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * @description 职位item adapter
 */
public class JobAdapter2 extends BaseAdapter {

    private Context context;
    
    /**
     * The list is held by reference, so changes the owner makes show after notifyDataSetChanged; a
     * null list yields zero rows.
     */
    private List<Job> jobs;

    /**
     * @param context
     * @param jobs
     */
    public JobAdapter2(Context context, List<Job> jobs) {
        super();
        this.context = context;
        this.jobs = jobs;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return (jobs == null) ? 0 : jobs.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Job at that index.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobItemViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder so later calls skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_job, null);
            holder = new JobItemViewHolder();
            holder.companyPhoto = (SimpleDraweeView) convertView.findViewById(R.id.img_company_photo);
            holder.jobName = (TextView) convertView.findViewById(R.id.tv_job_name);  
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_company);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.salaryText = (TextView) convertView.findViewById(R.id.tv_job_salary);
            
            convertView.setTag(holder);
        } else {
            holder = (JobItemViewHolder) convertView.getTag();
        }
        
        Job job = jobs.get(position);
        int type = job.getnType();
        String photoUrl = job.getStrCompanyPhoto();
        String jobNameText = job.getStrPositionName();
        String companyNameText = job.getStrCompanyName();
        
        holder.jobName.setText(TextUtils.isEmpty(jobNameText) ? "" : jobNameText);
        holder.companyName.setText(TextUtils.isEmpty(companyNameText) ? "" : companyNameText);
        String sendStatus = "";
        // Status 1 and 2 pick their labels; any other value leaves the empty string, which clears
        // a recycled row's old label. The label goes into the view held as salaryText.
        switch (job.getnSendStatus()) {
        case 1:
        	sendStatus = context.getResources().getString(R.string.job_sended);
        	break;
        case 2:
        	sendStatus = context.getResources().getString(R.string.job_collected);
        	break;
        }
        holder.salaryText.setText(sendStatus);
        
        // The current time is reduced from milliseconds to whole seconds and cast to int before
        // being compared with the job time, e.g. 1,700,000,123,456 ms becomes 1,700,000,123.
        holder.timeText.setText(DateTimeUtils.describeRelativeTime(
                (int) (System.currentTimeMillis() / 1000), job.getnTime()));
        
        // Types 3 and 4 get the badge at the right end of the job name. All other types have their
        // compound drawables cleared, which keeps a recycled row from still showing a badge.
        if (type == 3 || type == 4) {
			Drawable bitmap = context.getResources()
					.getDrawable(R.drawable.logo_zhanci);
        	// 必须设置图片大小，否则不显示
			bitmap.setBounds(0, 0, bitmap.getMinimumWidth(),
					bitmap.getMinimumHeight());
        	holder.jobName.setCompoundDrawables(null, null, bitmap, null);
        } else {
        	holder.jobName.setCompoundDrawables(null, null, null, null);
        }
        
        Logger.debug("data", "poition ="+position+" photoUrl="+photoUrl);
        // When the URL is null the image view is cleared instead of loaded.
        if (photoUrl != null) {
            // An empty but non-null URL is still passed to the loader.
            FrescoHelper.loadUrl(photoUrl, holder.companyPhoto);
        } else {
            holder.companyPhoto.setImageURI((Uri) null);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and read back from the view
     * tag on reuse.
     */
    private static class JobItemViewHolder {
        SimpleDraweeView companyPhoto;
        TextView jobName;
        TextView companyName;
        TextView timeText;
        TextView salaryText;
    }
    
}

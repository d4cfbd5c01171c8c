/*
 * Binds job records into list rows that show title, company, salary, relative publish time and
 * company photo, reusing rows through a holder stored in the view tag. The salary text comes from
 * getSalaryText, which chooses between a ready-made salary string and a min/max range formatted by
 * formatSalaryK.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.text.DecimalFormat;
import java.util.List;

public class JobAdapter extends BaseAdapter {

    private Context context;
    private List<Job> jobs;

    public JobAdapter(Context context, List<Job> jobs) {
        this.context = context;
        this.jobs = jobs;
    }

    @Override
    public int getCount() {
        return jobs == null ? 0 : jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_job, null);
            holder = new JobViewHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.img_company_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_job_name);
            holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.salaryView = (TextView) convertView.findViewById(R.id.tv_job_salary);
            convertView.setTag(holder);
        } else {
            holder = (JobViewHolder) convertView.getTag();
        }

        Job job = jobs.get(position);
        int jobSource = job.getnType();
        String photoUrl = job.getStrCompanyPhoto();
        String jobName = job.getStrPositionName();
        String companyName = job.getStrCompanyName();
        String publishTime = DateTimeUtils.describeRelativeTime((int) (System.currentTimeMillis() / 1000L),
                job.getnTime());
        holder.nameView.setText(TextUtils.isEmpty(jobName) ? "" : jobName);
        holder.companyView.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
        holder.salaryView.setText(getSalaryText(job));
        //publish time
        holder.timeView.setText(publishTime);
        // Types 3 and 4 get a logo at the end of the title. setBounds is required because
        // setCompoundDrawables draws with the drawable's own bounds. The else branch clears the
        // logo so that a recycled row from a type 3 or 4 job does not keep it.
        if (jobSource == 3 || jobSource == 4) {
            //jobName -> logo_zhanci
            Drawable drawable = context.getResources().getDrawable(R.drawable.logo_zhanci);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.nameView.setCompoundDrawables(null, null, null, null);
        }
        //bind company photo
        holder.photo.setImageResource(R.drawable.icon_surface_loading);
        // The loading icon set just above replaces any photo left from a recycled row, and it
        // stays when the job has no photo address.
        if (!TextUtils.isEmpty(photoUrl)) {
            FrescoHelper.loadUrl(photoUrl, holder.photo);
        }

        return convertView;
    }

    /**
     * Type 1 shows the salary string, or the job_face_talk text when that string is empty. Other
     * types build a range from the min and max values, using job_face_talk when both are 0 and
     * leaving out a zero side together with its dash. For example, min 5000 and max 8000 give
     * "5.0K-8.0K", and min 3000 with max 0 gives "3.0K".
     */
    private String getSalaryText(Job job) {
        if (job.getnType() == 1) {
            //getSalary
            String salary = job.getStrSalary();
            return TextUtils.isEmpty(salary) ? context.getString(R.string.job_face_talk)
                    : salary;
        }

        //max min
        int maxSalary = job.getMaxsalary();
        int minSalary = job.getMinsalary();
        if (maxSalary == 0 && minSalary == 0) {
            return context.getString(R.string.job_face_talk);
        }

        StringBuilder sb = new StringBuilder();
        if (minSalary != 0) {
            sb.append(formatSalaryK(minSalary));
        }
        if (maxSalary != 0 && minSalary != 0) {
            sb.append("-");
        }
        if (maxSalary != 0) {
            sb.append(formatSalaryK(maxSalary));
        }
        return sb.toString();
    }

    /**
     * Divides by 1000 and keeps one decimal place. The "#.0" pattern drops a zero integer part, so
     * 12500 gives "12.5K" and 500 gives ".5K".
     */
    private String formatSalaryK(int salary) {
        //salary in thousands
        DecimalFormat indexFormat = new DecimalFormat("#.0");
        return indexFormat.format(salary / 1000d) + "K";
    }

    private static class JobViewHolder {
        SimpleDraweeView photo;
        TextView nameView;
        TextView companyView;
        TextView timeView;
        TextView salaryView;
    }
}

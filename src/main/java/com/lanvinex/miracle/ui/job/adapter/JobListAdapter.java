package com.lanvinex.miracle.ui.job.adapter;

import android.content.Context;

import com.lanvinex.miracle.model.Job;

import java.util.List;

/**
 * The jobs of a company, in the job row layout of ui.adapter.JobListAdapter.
 */
public class JobListAdapter extends com.lanvinex.miracle.ui.adapter.JobListAdapter {

    public JobListAdapter(Context context, List<Job> jobs) {
        super(context, jobs);
    }
}

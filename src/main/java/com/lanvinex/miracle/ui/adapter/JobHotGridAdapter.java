/*
 * Pages a ViewPager through groups of SpecialTopic items, with each page showing one group as a
 * grid. instantiateItem inflates the job_hot_grid layout and gives its grid a SpecialTopicAdapter
 * over that page's group. It also attaches a TopicItemClickListener over the same list, so a
 * tapped grid position indexes the list entry whose topic URL is opened through UrlNavigator.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.SpecialTopic;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;

import java.util.List;

public class JobHotGridAdapter extends PagerAdapter {
    private List<List<SpecialTopic>> topicGroups;
    private LayoutInflater inflater;
    private Context context;

    public JobHotGridAdapter(Context context, List<List<SpecialTopic>> topicGroups) {
        this.context = context;
        this.topicGroups = topicGroups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return topicGroups == null ? 0 : topicGroups.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<SpecialTopic> topics = topicGroups.get(position);
        View view = inflater.inflate(R.layout.job_hot_grid, container, false);
        GridViewCompatibleScrollView gridView = (GridViewCompatibleScrollView) view.findViewById(R.id.job_hot_grid_grid);
        gridView.setOnItemClickListener(new TopicItemClickListener(topics));
        gridView.setAdapter(new SpecialTopicAdapter(context, topics));
        container.addView(view, 0);
        return view;
    }

    /**
     * Holds one page's group and uses the outer adapter's context; a new instance is created for
     * each page built.
     */
    class TopicItemClickListener implements AdapterView.OnItemClickListener {

        List<SpecialTopic> topics;

        public TopicItemClickListener(List<SpecialTopic> topics) {
            this.topics = topics;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The checks short-circuit, so a null group, a null entry or an entry without a URL
            // makes the tap do nothing instead of navigating.
            if (topics != null && topics.get(position) != null && topics.get(position).getStrTopicUrl() != null) {
                UrlNavigator.navigate(context, topics.get(position).getStrTopicUrl());
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager recreate every grid page whenever notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }

}

/*
 * Supplies the pages of a swipeable header, each showing one ShareExperience as a banner image
 * with its topic title beneath. The constructor computes a single banner height from the screen
 * width, and every page reuses it. instantiateItem inflates a page, loads the photo through Fresco
 * and adds the page to the container; destroyItem removes it. Tapping a banner opens SubActivity
 * with the article's topic ID, a fixed title string and a fixed FragmentID extra. updateData
 * refills the shared list in place, and because getItemPosition returns POSITION_NONE, the
 * ViewPager then drops and rebuilds every page.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.impl.ShareExperienceDetailFragment;
import com.lanvinex.miracle.model.ShareExperience;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class HeadViewHotArticlePagerAdapter extends PagerAdapter {

    private List<ShareExperience> articles;
    private LayoutInflater inflater;
    private Context context;
    private int itemHeight;

    public HeadViewHotArticlePagerAdapter(Context context, List<ShareExperience> articles) {
        this.context = context;
        this.articles = articles;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = ((MiracleApp) context.getApplicationContext()).getScreenWidth();
        // Height keeps a 57:155 ratio to the screen width minus one item_space margin on each
        // side. For example, a 1080 px width with a 30 px item_space gives (1080 - 60) * 57 / 155
        // = 375 px after integer division. Multiplying before dividing leaves the truncation to
        // the last step.
        itemHeight = (screenWidth - 2 * context.getResources().getDimensionPixelSize(R.dimen.item_space)) * 57 / 155;
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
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
        final ShareExperience article = articles.get(position);
        // Inflated with attachToRoot false because PagerAdapter requires instantiateItem to add
        // the page itself, which the addView call further down does.
        View view = inflater.inflate(R.layout.item_classmate_header_view, container, false);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_discovery_header_view);
        simpleDraweeView.setVisibility(View.VISIBLE);
        // Starts the banner blank so only the Fresco-loaded photo appears in it.
        simpleDraweeView.setImageBitmap(null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        params.height = itemHeight;
        simpleDraweeView.setLayoutParams(params);
        FrescoHelper.loadUrl(article.getStrPhoto(), simpleDraweeView);
        TextView mTitle = (TextView) view.findViewById(R.id.classmate_word_title);
        mTitle.setText(article.getStrTopic());
        container.addView(view, 0);
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(ShareExperienceDetailFragment.DETAIL_ID, article.getnTopicID());
                bundle.putString(ShareExperienceDetailFragment.TITLE_NAME,
                        context.getString(R.string.classmate_hot_article_title));
                bundle.putInt("FragmentID", 95);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Clears and refills the very list passed to the constructor, so the caller's list object
     * changes too.
     */
    public void updateData(List<ShareExperience> ls) {
        articles.clear();
        articles.addAll(ls);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}

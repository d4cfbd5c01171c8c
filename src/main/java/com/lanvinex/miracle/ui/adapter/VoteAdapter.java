/*
 * Lists vote options, each with a name, a percentage, a bar whose width follows the option's share
 * and a checkbox. setShowResult switches every row between voting mode and result mode and redraws
 * at once. In voting mode the checkbox may show; in result mode the percentage and bar show.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Vote;

import java.util.List;

public class VoteAdapter extends BaseAdapter {
    private List<Vote> votes;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Full bar width: the stored screen width minus 60, in the same units as that width.
     */
    private int barMaxWidth;

    private boolean showResult = false;
    private boolean showCheckBox;

    public VoteAdapter(Context context, List<Vote> votes) {
        this.context = context;
        this.votes = votes;

        MiracleApp app = (MiracleApp) this.context.getApplicationContext();
        barMaxWidth = MiracleApp.getStoredScreenWidth() - 60;
        inflater = LayoutInflater.from(context);
        // Whether checkboxes may ever show is fixed once, here, by whether MiracleApp reports it
        // is initialized.
        showCheckBox = MiracleApp.isInitialized();
    }

    @Override
    public int getCount() {
        return votes != null ? votes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list returns null here.
        return votes != null ? votes.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        VoteHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vote, null);
            holder = new VoteHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.bar = (ImageView) convertView.findViewById(R.id.iv_long);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        } else {
            holder = (VoteHolder) convertView.getTag();
        }

        Vote vote = votes.get(i);
        holder.name.setText(vote.getStrOptionName());
        holder.name.setTextColor(context.getResources().getColor(showResult ?
                R.color.black : R.color.text_publish_green));

        holder.rate.setVisibility(showResult ? View.VISIBLE : View.GONE);
        // The ratio is taken as a fraction and truncated, so 0.456 shows "45%".
        int rate = (int) (vote.getfVoteRatio() * 100);
        holder.rate.setText(String.valueOf(rate) + "%");

        holder.bar.setVisibility(showResult ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bar.getLayoutParams();
        params.width = barMaxWidth * 50 / 100;
        // The ratio sets the width, truncated; a barMaxWidth of 1020 and a ratio of 0.25 give 255.
        params.width = (int) (barMaxWidth * vote.getfVoteRatio());
        holder.bar.setLayoutParams(params);

        int bgId = 0;
        // Bar colors rotate every three rows: positions 0 and 3 green, 1 and 4 light gray, 2 and 5
        // gray.
        switch (i % 3) {
            case 0:
                bgId = R.color.bg_vote_green;
                break;
            case 1:
                bgId = R.color.bg_vote_simple_gray;
                break;
            case 2:
                bgId = R.color.bg_vote_gray;
                break;
        }

        holder.bar.setBackgroundResource(bgId);

        // Shown only when enabled at construction and results are hidden.
        holder.checkBox.setVisibility(showCheckBox && !showResult ? View.VISIBLE : View.GONE);
        // The checked state comes from the model on every bind, so a recycled row does not keep
        // another option's tick.
        holder.checkBox.setChecked(vote.isSelected());
        return convertView;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
        // Redraws every row so the new mode shows at once.
        notifyDataSetChanged();
    }

    private static class VoteHolder {
        private TextView name;
        private TextView rate;
        private ImageView bar;
        private CheckBox checkBox;
    }
}

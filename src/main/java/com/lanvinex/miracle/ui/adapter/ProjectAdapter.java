/*
 * Supplies project rows to a ListView-style AdapterView, inflating item_project once per row and
 * reusing its views through a tagged ProjectHolder. Each bind shows the project and organization
 * names, only the first line of the description, a rank label and a relative time. It also loads
 * the organization and project photos with Fresco. getItem returns the position itself rather than
 * a Project, so callers needing the record read it from their own list.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Project;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * projectAdapter 项目适配器
 *
 */
public class ProjectAdapter extends BaseAdapter {

    private Context context;
    private List<Project> projects;

    public ProjectAdapter(Context context, List<Project> list) {
        this.context = context;
        this.projects = list;
    }

    @Override
    public int getCount() {
        return projects == null  ? 0 : projects.size();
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
        ProjectHolder projectHolder;
        if(convertView == null){
            // Inflated without a parent, so layout_ attributes on the root of item_project are not
            // applied.
            convertView = View.inflate(context, R.layout.item_project,null);

            projectHolder = new ProjectHolder();

            projectHolder.projectUnionName = (TextView) convertView.findViewById(R.id.tv_project_union_name);
            projectHolder.projectName = (TextView) convertView.findViewById(R.id.tv_project_name);
            projectHolder.timeText = (TextView) convertView.findViewById(R.id.tv_project_time);
            projectHolder.rankText = (TextView) convertView.findViewById(R.id.tv_project_rank);
            projectHolder.contentText = (TextView) convertView.findViewById(R.id.tv_project_content);
            projectHolder.projectPic = (SimpleDraweeView) convertView.findViewById(R.id.img_project_pic);
            projectHolder.unionPhoto = (SimpleDraweeView) convertView.findViewById(R.id.img_project_union_photo);
            projectHolder.loadingGif = (ImageView) convertView.findViewById(R.id.gif_project_loading);

            convertView.setTag(projectHolder);
        }else{
            projectHolder = (ProjectHolder) convertView.getTag();
        }

        Project project = projects.get(position);

        String projectName = project.getStrProjectName();
        String organizationName = project.getStrOrganizationName();
        String content = project.getStrContent();
        int rank = project.getnRanking();
        int time = project.getnTime();
        String organizationPhoto = project.getStrOrganizationPhoto();
        String projectPhoto = project.getStrProjectPhoto();

        // The loading indicator is shown and the old picture cleared before each load so a reused
        // row does not show the previous project.
        projectHolder.loadingGif.setVisibility(View.VISIBLE);
        projectHolder.projectPic.setImageBitmap(null);

        // Empty or null names clear the view so reused rows do not keep the previous text.
        if(!TextUtils.isEmpty(projectName)){
            projectHolder.projectName.setText(projectName);
        }else{
            projectHolder.projectName.setText("");
        }

        if(!TextUtils.isEmpty(organizationName)){
            projectHolder.projectUnionName.setText(organizationName);
        }else{
            projectHolder.projectUnionName.setText("");
        }

        //只显示第一行
        int enterNumber = content == null ? -1 : content.indexOf("\n");

        String contentText = null;

        // A null content gives enterNumber -1. For "Build\nPlan" the newline is at index 5, so
        // only "Build" is shown, and text without a newline is shown whole.
        if(!TextUtils.isEmpty(content)){
            contentText = enterNumber >= 0 ? content.substring(0, enterNumber) : content;
            projectHolder.contentText.setText(contentText);
        }else{
            projectHolder.contentText.setText("");
        }

        // The rank number is appended directly after the localized label, with no separator added
        // here.
        projectHolder.rankText.setText(context.getString(R.string.rank_text) + rank);

        // The current time in whole seconds, narrowed to int, is compared with the project's int
        // time.
        String showTime = DateTimeUtils.describeRelativeTime((int)(System.currentTimeMillis()/1000),time);
        projectHolder.timeText.setText(showTime);

        FrescoHelper.loadUrl(organizationPhoto, projectHolder.unionPhoto);

        FrescoHelper.loadUrl(projectPhoto, projectHolder.projectPic);


        return convertView;
    }

    private static class ProjectHolder{

        TextView projectUnionName;
        TextView projectName;
        TextView timeText;
        TextView rankText;
        TextView contentText;
        SimpleDraweeView projectPic;
        SimpleDraweeView unionPhoto;
        ImageView loadingGif;
    }

}

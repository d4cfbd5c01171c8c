/*
 * Keeps an in-memory list of communities for its view. The constructor binds itself to the view
 * and creates the list, and addCommunity appends without checking for duplicates. showCachedList
 * pushes the list only when a view exists and the list is non-empty, while init stores the context
 * and detach sets a flag.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.os.Parcelable;

import com.lanvinex.miracle.model.Community;

import java.util.ArrayList;
import java.util.List;

public class CommunityPresenterImpl implements CommunityContract.CommunityPresenter {

	private boolean detached = false;
	private CommunityContract.CommunityView view;
	private List<Community> communities;
	private int page = 1;
	private int pageSize = 10;
	private List<Parcelable> pendingExtras;
	private Context context;

	public CommunityPresenterImpl(CommunityContract.CommunityView view) {
		this.view = view;
		if (null != view) {
			view.setPresenter(this);
		}
		communities = new ArrayList<>();
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void showCachedList() {
		if (null != view && null != communities && communities.size() > 0) {
			view.notifyListData(communities);
		}
	}

	@Override
	public void detach() {
		this.detached = true;
	}

	@Override
	public void addCommunity(Community community) {
		this.communities.add(community);
	}

}

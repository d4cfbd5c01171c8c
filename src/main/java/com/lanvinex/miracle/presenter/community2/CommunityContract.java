package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.presenter.mvp.PresenterBindable;

import java.util.List;

/**
 * Contract for a list of communities kept in memory by the presenter. The view is bound through
 * PresenterBindable and receives the list when the presenter shows its cached entries.
 */
public interface CommunityContract {
	interface CommunityPresenter {
		public void init(Context context);
		public    void showCachedList();
		public void addCommunity(Community community);
		public void detach();
	}

	interface CommunityView extends PresenterBindable<CommunityPresenter> {
		public    void notifyListData(List<Community> communities);
	}
}

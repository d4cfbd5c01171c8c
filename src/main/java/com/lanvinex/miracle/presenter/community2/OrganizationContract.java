/*
 * Joins three roles. The presenter loads organization info, toggles following, sends applications
 * and maps status codes to button styles. The base view gets the presenter through ResultCallback
 * and receives each request's start, result and error, and the organization view exposes the
 * widgets those results update.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.presenter.mvp.PresenterBindable;
import com.lanvinex.miracle.presenter.mvp.ResultCallback;

/**
 * 组织/社团信息界面的V层和P层的Contract类，对外提供V层/P层的接口
 */
public interface OrganizationContract {
	interface OrganizationPresenter{
		/**
		 * 数据绑定
		 * @param context
		 * @param id 组织id
		 */
		public void init(Context context, int id);
		/**
		 * followBy is the current follow status; the implementation sends followBy + 1 as nActID.
		 */
		public void toggleFollow(int followBy);
		public void applyOrganization(int id);
		public void loadInfo();
		/**
		 * Returns four resource values in the order text, text color, background drawable and left
		 * drawable, where 0 means no icon. Status 0 means applying, 1 means joined, and anything
		 * else gives the apply state.
		 */
		public int[] applyButtonStyle(int applyBy);
		/**
		 * Uses the same four-value order; 1 gives the unfollow style and any other value the
		 * follow style, with the add icon only for 0.
		 */
		public int[] followButtonStyle(int followBy);
		void detach();
	}
	interface OrganizationBaseView extends ResultCallback<OrganizationPresenter> {
		public void onContextReady(Context context);
		void onFollowStart();
		void onFollowResult(int followBy);
		void onFollowError(String message);
		void onApplyError(String message);
		void onApplyResult(int applyBy);
		void onInfoLoaded(Community arrOrganizationDatum);
		void onInfoStart();
		void onInfoError(String message);
		void onInfoStatus(int applyBy);
		void onCommunityAction(Community community, int line);
		void onDataLoaded();
		@Override
		public void onComplete();
	}

	interface OrganizationView extends PresenterBindable<OrganizationBaseView> {
		public void setApplyTvTextColor(int color);
		public void setApplyTvBg(int resId);
		public void setApplyTvDrawable(int resId);
		public void setApplyTvText(int resId);
		public void showApplyTv(boolean isShow);
		public void setSponsorShipTvTextColor(int color);
		public void setSponsorShipTv(String text);
		public void setSponsorShipBg(int bgID);
		public void setRankNum(String rankNum);
		public void setExperience(String exp);
		public void setStar(int star);
		public void setProgress(int progress);
		public void onBack();
		void showFocusTv(boolean isShow);
		void setFocusTvBg(int resId);
		void setFocusTvDrawable(int resId);
		void setFocusTvText(int resId);
		void setFocusTvTextColor(int color);
		void setAvatar(String url);
		void setCommunityName(String communityName);
		void setFocusNum(String num);
		void setActNum(String num);
		void setInfoData(Community arrOrganizationDatum);
		void setLeftRightIbtDrawable(int resId);
		void showLeftRightIbt(boolean isShow);
		void showToast(String string);
		void showToast(int id);
		public void loadingDialog(boolean isShow);
		public void showRightRightIbt();
		public void setRightRightIbtDrawable(int resId);
		public void showTopTitle(String title);
	}
}

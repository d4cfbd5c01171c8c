/*
 * Sends the organization screen's apply, follow and info requests, each with the user id and the
 * organization id set by init, and routes results to the base view. Apply and follow send nothing
 * when the id is -1 and report the network error string instead. Failure messages reach the view
 * as they are, while onError maps to the network error string. The two style methods make no
 * request and only turn status codes into resource ids.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;

import java.io.Serializable;
import java.util.TreeMap;

public class OrganizationPresenterImpl implements OrganizationContract.OrganizationPresenter {
	private OrganizationContract.OrganizationBaseView view;
	private Context context;
	private int organizationId;
	private boolean detached = false;

	/**
	 * Hands itself to the view through onResult, so the view holds the presenter before init runs.
	 */
	public OrganizationPresenterImpl(OrganizationContract.OrganizationBaseView view) {
		this.view = view;

		if (null != view) {
			view.onResult(this);
		}
	}

	@Override
	public void init(Context context, int orgId) {
		this.context = context;
		this.organizationId = orgId;
	}

	@Override
	public void applyOrganization(int applyBy) {
		TreeMap<String, Serializable> treeMap = new TreeMap<>();
		treeMap.put("nUserID", NetClient.getUserId());
		if (organizationId != -1) {
			treeMap.put("nOrganizationID", organizationId);
		} else {
			if (null != view) {
				view.onApplyError(context.getString(R.string.network_error));
			}
			return;
		}
		NetClient.postAsync(context, "Organization.applyOrganization", treeMap, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				// Success with a non-null result passes the server's apply status to the view.
				if (null != view && null != result) {
					view.onApplyResult(result.getnApplyStatus());
				}
			}

			@Override
			public void onFailure(String message) {
				if (null != view) {
					view.onApplyError(message);
				}

			}

			@Override
			public void onError(int errorNo, String strMsg) {
				if (null != view) {
					view.onApplyError(context.getString(R.string.network_error));
				}
			}
		});
	}

	@Override
	public void toggleFollow(final int followBy) {
		TreeMap<String, Serializable> treeMap = new TreeMap<>();
		treeMap.put("nUserID", NetClient.getUserId());

		if ( organizationId != -1) {
			treeMap.put("nOrganizationID", organizationId);
			// The server gets the current status plus one; for example, followBy 0 sends nActID 1
			// and followBy 1 sends 2.
			treeMap.put("nActID", followBy + 1);
		}else {
			if ( null != view ){
				view.onFollowError(context.getString(R.string.network_error));
			}
			return;
		}

		NetClient.postAsync(context, "Organization.followOrganization", treeMap, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				if (null != view && null != result) {
					view.onFollowResult(result.getnFollowStatus());
				}
			}

			@Override
			public void onFailure(String message) {
				if (null != view) {
					view.onFollowError(message);
				}
			}

			@Override
			public void onError(int errorNo, String strMsg) {
				if (null != view) {
					view.onFollowError(context.getString(R.string.network_error));
				}
			}
		});

	}

	@Override
	public void loadInfo() {
		TreeMap<String, Serializable> treeMap = new TreeMap<>();
		treeMap.put("nUserID", NetClient.getUserId());
		// Unlike apply and follow, this request is sent even when the id is -1.
		treeMap.put("nOrganizationID", organizationId);
		NetClient.postAsync(context, "Organization.OrganizationInfo", treeMap, new HttpCallbackAdapter() {
			@Override
			public void onFailure(String message) {
				if (null != view) {
					view.onInfoError(message);
				}
			}

			@Override
			public void onError(int errorNo, String strMsg) {
				if (null != view) {
					view.onInfoError(context.getString(R.string.network_error));
				}
			}

			@Override
			public void onSuccess(Result<Object> result) {
				// Only this callback returns early after detach; the other callbacks still reach a
				// non-null view.
				if (detached) {
					return;
				}
				if (null != view && null != result && null != result.getArrOrganizationData()) {
					view.onInfoLoaded(result.getArrOrganizationData());
				}
			}
		});
	}

	@Override
	public int[] applyButtonStyle(int applyBy) {
		int textID = R.string.member_apply;
		int textColor = R.color.gray_40;
		int bgID = R.drawable.bg_corner_white_line_gray_64;
		int resDrawableLeft = 0; // 0代表不显示图标
		switch (applyBy) {
			case 0:
				textID = R.string.applying;
				break;
			case 1:
				textID = R.string.joined;
				resDrawableLeft = R.drawable.icon_moment_added_gray;
				break;
			// Any status other than 0 or 1, including a negative one, shows the highlighted apply
			// button with white text.
			default:
				textID = R.string.member_apply;
				textColor = R.color.white;
				bgID = R.drawable.selector_bg_corner_main_64;

				break;
		}
		// For example, status 1 gives joined, gray_40, the gray outline and the added icon.
		return new int[]{textID, textColor, bgID, resDrawableLeft};
	}

	@Override
	public int[] followButtonStyle(int followBy) {
		int bgID = R.drawable.selector_change_data;
		int textColor = R.color.bg_top_bar;
		int textID = R.string.focus;
		int resDrawableLeft = 0;
		switch (followBy) {
			case 0:
				// Status 0 keeps the follow text and colors but adds the plus icon; other values
				// except 1 show no icon.
				resDrawableLeft = R.drawable.icon_moment_add_32;
				break;
			case 1:
				textID = R.string.unfollow;
				textColor = R.color.gray_40;
				bgID = R.drawable.bg_corner_white_line_gray_64;
				resDrawableLeft = R.drawable.icon_moment_added_gray;
				break;
			default:
				textID = R.string.focus;
				break;
		}
		// Same order as applyButtonStyle; for example, status 1 gives unfollow, gray_40, the gray
		// outline and the added icon.
		return new int[]{textID, textColor, bgID, resDrawableLeft};
	}

	@Override
	public void detach() {
		this.detached = true;
	}
}

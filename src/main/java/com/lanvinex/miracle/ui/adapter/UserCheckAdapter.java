/*
 * Binds a list of users with a checkbox for each, and keeps the chosen users in checkedUsers. Two
 * users count as the same when their nUserID values match. Clicking the row or the checkbox
 * updates the check state and the list, then posts a DismissEvent. Clicking the avatar of any user
 * other than the signed-in one opens that user's detail screen in SubActivity.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.DismissEvent;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserCheckAdapter extends CommonAdapter {
	private LinearLayout itemLayout;
	private SimpleDraweeView avatarView;
	/**
	 * Holds the selection across rebinds, so state shown on a recycled row is always rebuilt from
	 * this list.
	 */
	private List<User> checkedUsers = new ArrayList<>();

	public UserCheckAdapter(Context context, List list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convertView(CommonViewHolder viewHolder, Object item, int position) {
		User user = (User) item;
		bindUser(viewHolder, user, position);
	}

	/**
	 * 绑定user的数据以及网络头像
	 */
	public void bindUser(CommonViewHolder viewHolder, final User user, int position) {
		// 设置图像
		viewHolder.setImageUrl(R.id.riv_surface, user.getStrPhoto());
		viewHolder.setText(R.id.tv_name, user.getStrNickName());
		viewHolder.setText(R.id.tv_school, user.getStrAgencyName());

		// 设置itemlayout的点击事件，切换选中状态
		itemLayout = (LinearLayout) viewHolder.getView(R.id.item_user_layout);
		avatarView = (SimpleDraweeView) viewHolder.getView(R.id.riv_surface);
		final CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.iv_attention);
		// 首先先将其显示
		checkBox.setVisibility(View.VISIBLE);
		// A manager's checkbox is made invisible, but the row click below can still toggle it.
		if (user.getnIsManager() == 1) {
			checkBox.setVisibility(View.INVISIBLE);
		}
		// Rebinding restores the check state from the list, because the row view may have been
		// used for another user before.
		if (containsUser(user)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row click flips the box itself and then updates the list the same way the
				// checkbox click does.
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
				if (checkBox.isChecked()) {
					if (!containsUser(user)) {
						Logger.debug("data", "add check");
						checkedUsers.add(user);
					}
				} else {
					for (int i = 0; i < checkedUsers.size(); i++) {
						if (checkedUsers.get(i).getnUserID() == user.getnUserID()) {
							Logger.debug("data", "remove check");
							checkedUsers.remove(i);
						}
					}
				}
				// 通知选择人员的状态变化
				EventBus.getDefault().post(new DismissEvent());
			}
		});

		// A CheckBox toggles itself before onClick runs, so isChecked already shows the new state
		// here.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					if (!containsUser(user)) {
						Logger.debug("data", "add check");
						checkedUsers.add(user);
					}
				} else {
					for (int i = 0; i < checkedUsers.size(); i++) {
						if (checkedUsers.get(i).getnUserID() == user.getnUserID()) {
							Logger.debug("data", "remove check");
							checkedUsers.remove(i);
						}
					}
				}
				// 通知选择人员的状态变化
				EventBus.getDefault().post(new DismissEvent());
			}
		});


		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug("data", "clack user");
				// The numeric id is turned into a string to compare it with NetClient.getUserId().
				// When they match, the tap does nothing.
				if (String.valueOf(user.getnUserID()).equals(NetClient.getUserId())) {
					// 自己，直接返回
					return;
				} else {
					// 其他用户，跳转至详情
					Intent intent = new Intent();
					intent.setClass(context, SubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("rcuserid", user.getnUserID());
					bundle.putString("rcname", user.getStrNickName());
					// The extras carry the user id, the nickname and fragment id 44 for
					// SubActivity.
					bundle.putInt("FragmentID", 44);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Scans the whole list comparing nUserID values, not object identity.
	 */
	public boolean containsUser(User user) {
		boolean isContains = false;
		for (int i = 0; i < checkedUsers.size(); i++) {
			if (checkedUsers.get(i).getnUserID() == user.getnUserID()) {
				isContains = true;
			}
		}
		return isContains;
	}

	/**
	 * Returns the live list itself, so changes made by the caller show up in later binds.
	 */
	public List<User> getCheckedUsers() {
		return checkedUsers;
	}

	/**
	 * After this call, toggles add to and remove from the caller's list object directly.
	 */
	public void setCheckedUsers(List<User> checkedUsers) {
		this.checkedUsers = checkedUsers;
	}
}

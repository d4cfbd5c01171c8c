/*
 * Builds and shows the app's dialogs through static factory methods: confirm/cancel prompts, a
 * report-reason picker, a single-choice group list, one- and two-button tips, and a bottom action
 * sheet. Most factories inflate a layout into an android.app.Dialog, wire buttons that dismiss the
 * dialog and then notify a caller-supplied listener, size the window from the screen's pixel
 * metrics, then show it. The report picker and the group chooser keep their views, choices and
 * adapter in static fields, so each call overwrites the state of the one before. The sizing
 * helpers cast the Context to Activity, so callers that reach them must pass an Activity.
 */
package com.lanvinex.miracle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.ui.adapter.GroupSelectAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Dialog {

    /**
     * Passed by the public wrappers as the type and fond arguments of ShowDialog and
     * ShowJobDialog.
     */
    public static final int SELECT_DIALOG = 1;
    public static final int RADIO_DIALOG = 2;
    public static final int CONTACTS = 3;
    public static final int JOB_MATE = 4;
    /**
     * Parallel arrays: index i in tvIDs, cbIDs, rlIDs, res, strs and status all refer to the same
     * report reason, in the order advertisement, sex, false, attack.
     */
    private static final int[] tvIDs = new int[]{R.id.tv_report_ad , R.id.tv_report_sex , 
                                                 R.id.tv_report_false , R.id.tv_report_attack};
    
    private static final int[] cbIDs = new int[]{R.id.cb_report_ad , R.id.cb_report_sex , 
        R.id.cb_report_false , R.id.cb_report_attack};
    
    private static int[] rlIDs = new int[]{R.id.rl_report_ad , R.id.rl_report_sex , 
        R.id.rl_report_false , R.id.rl_report_attack};
    
    /**
     * Filled from the newest report layout on every showReportDialog call, so references to an
     * earlier report dialog's views are lost.
     */
    private static TextView[] tvViews = new TextView[4];
    /**
     * Localized reason texts resolved from res when the report dialog opens; the text itself is
     * what the listener receives.
     */
    private static String[] strs;
    
    private static int[] res = {R.string.advertisement_info , R.string.sex_info , R.string.false_info , R.string.attack_info}; 
    private static CheckBox[] cbViews = new CheckBox[4];
    private static RelativeLayout[] rlViews = new RelativeLayout[4];
    /**
     * Text of the currently chosen reason; it is reset to the first reason on each opening and
     * read only when the report callback runs.
     */
    public static String strType;
    /**
     * All false between clicks; a row click sets one entry true just long enough to repaint the
     * rows, then clears it again.
     */
    private static boolean[] status = {false , false, false, false};
    /**
     * Layout of the most recently opened report dialog, exposed through getReportView so callers
     * can reach its views.
     */
    private static View reportView;
    
    public static View getReportView() {
        return reportView;
    }
    
	public static android.app.Dialog showReportMomentDialog(final Context mContext, final DialogReportClickListener dialogClickListener) {

		return showReportDialog(mContext, dialogClickListener);
	}
	
	/**
	 * Same dialog as showSelectDialog but tagged RADIO_DIALOG; the title always comes from the
	 * pointMessage string.
	 */
	public static android.app.Dialog showRadioDialog(final Context mContext, final String content,
            final DialogClickListener dialogClickListener) {

        return ShowDialog(mContext, mContext.getResources().getString(R.string.pointMessage), content, dialogClickListener, RADIO_DIALOG, 0);
    }

	public static android.app.Dialog showSelectDialog(final Context mContext, final String content,
			final DialogClickListener dialogClickListener) {

		return ShowDialog(mContext, mContext.getResources().getString(R.string.pointMessage), content, dialogClickListener, SELECT_DIALOG, 0);
	}
	
	public static android.app.Dialog showContactsDialog(final Context mContext, final String content,
            final DialogClickListener dialogClickListener) {

        // Select-style prompt that passes CONTACTS as the fond argument.
        return ShowDialog(mContext, mContext.getResources().getString(R.string.pointMessage), content, dialogClickListener, SELECT_DIALOG, CONTACTS);
    }

	public static android.app.Dialog showSelectDialog(final Context mContext, final String title, final String content,
			final DialogClickListener dialogClickListener) {

		return ShowDialog(mContext, title, content, dialogClickListener, SELECT_DIALOG, 0);
	}
	
    /**
     * Shared state of the single group chooser; the adapter is bound to listGroup, so editing
     * listGroup and calling notifyDataSetChanged updates the visible list.
     */
    private static List<Group> listGroup;
    private static GroupSelectAdapter adapter;
    /**
     * Index of the chosen row in listGroup, or -1 when nothing is chosen; reset on every call.
     */
    private static int nSelectPosition = -1;
    private static android.app.Dialog selectGroupDialog;
	/**
	 * If the chooser is already showing, its list is refilled in place and the same dialog is
	 * returned; otherwise a new chooser is built, sized and shown.
	 */
	public static android.app.Dialog showChooseDialog(final Context context, final DialogLVItemClickListener dialogItemClickListener, List<Group> list, final int nSelectGroupID) {

        nSelectPosition = -1;
	    if (null != selectGroupDialog && selectGroupDialog.isShowing()) {
	        // The refill runs only when the current list has entries; with an empty current list
	        // the showing dialog is returned unchanged.
	        if (null != listGroup && listGroup.size() > 0) {
	            listGroup.clear();
	            if (null != list) {
	                listGroup.addAll(list);
	            }

                // A group ID of 0 means no preselection. The first group whose ID matches becomes
                // selected, e.g. IDs [5, 9, 12] with nSelectGroupID 9 give nSelectPosition 1.
                if (0 != nSelectGroupID) {
                    for (int i = 0; i < listGroup.size(); i++) {
                        if (listGroup.get(i).getnGroupID() == nSelectGroupID) {
                            nSelectPosition = i;
                            listGroup.get(i).setSelect(true);
                            break;
                        }
                    }
                }
	            if (null != adapter) {
	                adapter.notifyDataSetChanged();
	            }
	        }
	        return selectGroupDialog;
	    }
	    
		selectGroupDialog = new android.app.Dialog(context, R.style.DialogStyle);
		// A new list is built for each chooser and filled by copying the caller's entries, so
		// clearing it on the reuse path leaves the caller's list alone.
		listGroup = new ArrayList<Group>();
		listGroup.clear();
		if (null != list) {
		    listGroup.addAll(list);
		}
		adapter = new GroupSelectAdapter(context, listGroup);
        selectGroupDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_group, null);
        selectGroupDialog.setContentView(view);
		ListView lv = (ListView) view.findViewById(R.id.lv_choose_group);
		TextView tv_create_new_group = (TextView) view.findViewById(R.id.tv_create_new_group);
        TextView tv_comfirm = (TextView) view.findViewById(R.id.tv_comfirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroupDialog.dismiss();
            }
        });
		
		// Opens SubActivity with FragmentID 8 in its extras while the chooser stays up, so a later
		// call made while it is still showing refills it in place.
		tv_create_new_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("FragmentID", 8);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        
        lv.setAdapter(adapter);
        // Single choice: a tap marks only the tapped row as selected and clears the flag on every
        // other group.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nSelectPosition = position;
                for (int i = 0; i < listGroup.size(); i++) {
                    listGroup.get(i).setSelect((position == i));
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Confirm refuses to close with no row chosen and shows a toast instead; otherwise it
        // passes the listGroup index to the listener after dismissing.
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nSelectPosition == -1) {
                    ToastUtil.show(context, R.string.error_dialog_no_select_group);
                    return;
                }
                selectGroupDialog.dismiss();
                dialogItemClickListener.confirm(nSelectPosition);
            }
        });
        
		Window dialogWindow = selectGroupDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        // In landscape the height and width helpers swap roles, so the window keeps its portrait
        // size. On a 1080x1920 portrait screen: width 1080 / 10 * 8 = 864, height 1920 / 10 * 7 =
        // 1344. The integer division happens first, so 1085 also gives 864.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            lp.width = getScreenHeight(context) / 10 * 8; // 宽度
            lp.height = getScreenWidth(context) / 10 * 7;
        } else {
            lp.width = getScreenWidth(context) / 10 * 8; // 宽度
            lp.height = getScreenHeight(context) / 10 * 7; // 高度
        }
        
        
        dialogWindow.setAttributes(lp);
        selectGroupDialog.show();
		return selectGroupDialog;
	}

	/**
	 * Prompt that cannot be cancelled with back or an outside touch, so only the two buttons close
	 * it, and each button ends in exactly one listener call.
	 */
	private static android.app.Dialog ShowDialog(final Context mContext, String title, String content,
			final DialogClickListener dialogClickListener, int type, int fond){

		final android.app.Dialog dialog = new android.app.Dialog(mContext, R.style.DialogStyle);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_contact, null);
		dialog.setContentView(view);
		TextView toast = (TextView) view.findViewById(R.id.toast);
		toast.setText(content);
		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener is posted 200 ms later through a Handler on the current thread's
				// Looper instead of being called inline, so it runs after this click handler has
				// returned.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialogClickListener.cancel();
					}
				}, 200);
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialogClickListener.confirm();
					}
				}, 200);
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Only the width is set, to 80% of the shorter screen side; the height comes from the
		// layout and the dialog style.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
			lp.width = getScreenHeight(mContext) / 10 * 8; // 宽度
		}else{
			lp.width = getScreenWidth(mContext) / 10 * 8; // 宽度
		}
		dialogWindow.setAttributes(lp);
		dialog.show();
		return dialog;
	}
	
    /**
     * Report picker with the first reason preselected. The report button does not dismiss the
     * dialog, so the caller closes the returned dialog when it is done.
     */
    private static android.app.Dialog showReportDialog(final Context mContext, final DialogReportClickListener dialogClickListener){

        final android.app.Dialog dialog = new android.app.Dialog(mContext, R.style.DialogStyle);
        dialog.setCancelable(true);
        // Reset here so that a choice made in an earlier report dialog does not carry over.
        strType = mContext.getResources().getString(R.string.advertisement_info);
        strs = new String[4];
        for(int i = 0; i < 4; i++){
            strs[i] = mContext.getResources().getString(res[i]);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_report, null);
		reportView = view;
        dialog.setContentView(view);
        view.findViewById(R.id.report).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // strType is read when the posted runnable runs, 200 ms after the tap, so a row
                // tapped in that gap changes the reported reason.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogClickListener.report(strType);
                    }
                }, 200);
            }
        });
        
        for(int i = 0; i < 4; i++){
            rlViews[i] = (RelativeLayout) view.findViewById(rlIDs[i]);
            tvViews[i] = (TextView) view.findViewById(tvIDs[i]);
            cbViews[i] = (CheckBox) view.findViewById(cbIDs[i]);
        }
        // Paints the first row as chosen, to match the initial value of strType.
        tvViews[0].setTextColor(Color.BLACK);
        cbViews[0].setChecked(true);
        for(int i = 0; i < 4; i++){
            final int position = i;
            rlViews[i].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Single choice through status: tapping row 2 makes status [F, F, T, F], the
                    // loop paints row 2 black and checked and the other rows gray and unchecked,
                    // then status goes back to all false.
                    strType = strs[position];
                    status[position] = true;
                    for(int i = 0; i < 4; i++){
                        tvViews[i].setTextColor(status[i] ? Color.BLACK : Color.GRAY);;
                        cbViews[i].setChecked(status[i] ? true : false);
                    }
                    status[position] = false;
                }
            });
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            lp.width = getScreenHeight(mContext) / 10 * 8; // 宽度
        }else{
            lp.width = getScreenWidth(mContext) / 10 * 8; // 宽度
        }
        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

	public static android.app.Dialog showJobMateDialog(final Context mContext, final String content,
            final DialogClickListener dialogClickListener) {

        // Tip dialog built on the dialog_job_send_tip layout, passing JOB_MATE as fond.
        return ShowJobDialog(mContext, mContext.getResources().getString(R.string.pointMessage), content, dialogClickListener, SELECT_DIALOG, JOB_MATE);
    }
	
    /**
     * Unlike ShowDialog it closes on back or an outside touch, and that path calls neither
     * listener method. The window is 80% of the shorter side wide and a third of the longer side
     * tall.
     */
    private static android.app.Dialog ShowJobDialog(final Context mContext, String title, String content,
            final DialogClickListener dialogClickListener, int type, int fond){

        final android.app.Dialog dialog = new android.app.Dialog(mContext, R.style.DialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_job_send_tip, null);
        dialog.setContentView(view);
        TextView toast = (TextView) view.findViewById(R.id.et_content);
        toast.setText(content);
        view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogClickListener.cancel();
                    }
                }, 200);
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogClickListener.confirm();
                    }
                }, 200);
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // On a 1080x1920 portrait screen this gives a width of 864 and a height of 1920 / 3 = 640.
        // Landscape swaps the sources, so the size stays the same.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            lp.width = getScreenHeight(mContext) / 10 * 8; // 宽度
            lp.height = getScreenWidth(mContext) / 3;
        }else{
            lp.width = getScreenWidth(mContext) / 10 * 8; // 宽度
            lp.height = getScreenHeight(mContext) / 3; // 高度
        }
        dialogWindow.setAttributes(lp); 
        dialog.show();
        return dialog;
    }
    
    /**
     * Tip with a title, a body and a confirm button; listener.cancel is never called here, and the
     * window keeps the size set by the style.
     */
    public static android.app.Dialog ShowOneBtnDialog(final Context mContext, String title, String title1,
            final DialogClickListener dialogClickListener){

        final android.app.Dialog dialog = new android.app.Dialog(mContext, R.style.DialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_onebtn_tirps, null);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.et_title);
        tvTitle.setText(title);
        TextView toast = (TextView) view.findViewById(R.id.et_content);
        toast.setText(title1);
        
        view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogClickListener.confirm();
                    }
                }, 200);
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Null or empty texts become "", and the body view is hidden when title1 is empty. Cancel only
     * dismisses and never calls listener.cancel.
     */
    public static android.app.Dialog ShowTwoBtnDialog(final Context mContext, String title, String title1,
            final DialogClickListener dialogClickListener){

        final android.app.Dialog dialog = new android.app.Dialog(mContext, R.style.DialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_twobtn_tirps, null);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.et_title);
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        TextView toast = (TextView) view.findViewById(R.id.et_content);
        toast.setText(TextUtils.isEmpty(title1) ? "" : title1);
        view.findViewById(R.id.et_content).setVisibility(TextUtils.isEmpty(title1) ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogClickListener.confirm();
                    }
                }, 200);
            }
        });
        
        view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    
    /**
     * Same as ShowTwoBtnDialog, but non-empty sureName and cancelName replace the button labels;
     * empty ones keep the labels from the layout.
     */
    public static android.app.Dialog ShowTwoBtnDialogCoustomBtn(final Context mContext, String title, String title1, String sureName, String cancelName,
            final DialogClickListener dialogClickListener){

        final android.app.Dialog dialog = new android.app.Dialog(mContext, R.style.DialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_twobtn_tirps, null);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.et_title);
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        TextView toast = (TextView) view.findViewById(R.id.et_content);
        toast.setText(TextUtils.isEmpty(title1) ? "" : title1);
        view.findViewById(R.id.et_content).setVisibility(TextUtils.isEmpty(title1) ? View.GONE : View.VISIBLE);
        
        Button sure = (Button) view.findViewById(R.id.confirm);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        
        if(!TextUtils.isEmpty(sureName)){
        	sure.setText(sureName);
        }
        
        if(!TextUtils.isEmpty(cancelName)){
        	cancel.setText(cancelName);
        }
        
        sure.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogClickListener.confirm();
                    }
                }, 200);
            }
        });
        
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

	/**
	 * 社团操作底部弹窗（分享、管理），相册入口仅管理者可见
	 */
	public static android.app.Dialog showClubMoudleDialog(Context context, DialogMoreClickListener listener, boolean isManager) {
		// Returned without being shown, so the caller must call show(). A null listener is
		// allowed, and then the buttons only dismiss. The album row gets no click handler here.
		android.app.Dialog dialog = new android.app.Dialog(context, R.style.OpennesDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_club_moudle_layout, null);
		TextView share = (TextView) view.findViewById(R.id.dialog_club_moudle_tv_share);
		TextView edit = (TextView) view.findViewById(R.id.dialog_club_moudle_tv_manage);
		LinearLayout photoAlbumLl = (LinearLayout) view.findViewById(R.id.get_pic_photo_album);
		photoAlbumLl.setVisibility(isManager?View.VISIBLE:View.GONE);
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.share();
				}
				dialog.dismiss();
			}
		});
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.manage();
				}
				dialog.dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		
		Window window = dialog.getWindow();
		
		// Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
        
        //获得window窗口的属性
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimViewshow);
        //将属性设置给窗口
        window.setAttributes(lp);
        // The content view is set after the window is set up, and the dialog is still not shown.
        dialog.setContentView(view);
		return dialog;
	}
	
	/**
	 * Pixel width of the default display; the cast throws ClassCastException if the Context is not
	 * an Activity.
	 */
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * confirm is called by every button-driven dialog here; cancel is called only by the cancel
	 * buttons of ShowDialog and ShowJobDialog.
	 */
	public interface DialogClickListener {
		public void confirm();

		public void cancel();
	}

	public interface DialogItemClickListener {
		public void confirm(String groupName);
	}

	/**
	 * Receives an index into the chooser's list, in display order.
	 */
	public interface DialogLVItemClickListener {
		public void confirm(int position);
	}
	/**
	 * reportType is the localized reason text taken from strs, not an index.
	 */
	public interface DialogReportClickListener {
		public void report(String reportType);
	}

    /**
     * Called by the bottom sheet's share and manage rows before it dismisses itself.
     */
    public interface DialogMoreClickListener {
        public void share();

        public void manage();
    }
}

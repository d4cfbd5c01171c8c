/*
 * Drives the community page: it caches the community shown, fills the view from it, and turns
 * follow, apply and share actions into view updates. It implements OrganizationContract's
 * base-view role, so the organization presenter held in actions makes the requests and reports
 * back through the on-callbacks here. actions arrives through onResult. context arrives through
 * onContextReady and is passed on by onCommunityAction, so it should come first. The cached
 * community, set by onInfoLoaded, supplies the ids, statuses and counts used by the later follow,
 * apply and share calls.
 */
package com.lanvinex.miracle.presenter.community2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.util.PhoneNumberValidator;

import de.greenrobot.event.EventBus;

/**
 * Presenter for the community page.
 *
 * @see OrganizationContract
 */
public class CommunityPresenter implements OrganizationContract.OrganizationBaseView {
    private OrganizationContract.OrganizationView view;
    private OrganizationContract.OrganizationPresenter actions;
    private Community community;
    private ShareApi shareHelper;
    private Context context;
    private boolean cancelled = false;

    public CommunityPresenter(OrganizationContract.OrganizationView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void onContextReady(Context context) {
        this.context = context;

        if (view != null) {
            view.showTopTitle(context.getString(R.string.community_page));
        }
    }

    @Override
    public void onCommunityAction(Community data, int id) {
        if (actions != null) {
            if (data == null) {
                // With no data, the page is loaded by id over the network. Otherwise the given
                // organization id is parsed, or -1 if it is not numeric ("123" gives 123, "abc"
                // gives -1), and the page is filled straight from the passed data without a
                // request.
                actions.init(context, id);
                actions.loadInfo();
            } else {
                actions.init(context, PhoneNumberValidator.isNumeric(data.getNOrganizationID())
                        ? Integer.valueOf(data.getNOrganizationID()) : -1);
                // load with old data
                onInfoLoaded(data);
            }
        } else {
            // Without an organization presenter nothing can load, so only the loading dialog is
            // closed.
            if (view != null) {
                view.loadingDialog(false);
            }
        }
    }

    @Override
    public void onApplyResult(int status) {
        if (view != null) {
            view.loadingDialog(false);
            // The style array is read by position: text, text colour, background and drawable
            // resources, in that order. The follow button uses the same layout.
            int[] results = actions.applyButtonStyle(status);
            view.setApplyTvText(results[0]);
            view.setApplyTvTextColor(results[1]);
            view.setApplyTvBg(results[2]);
            view.setApplyTvDrawable(results[3]);
        }
    }

    @Override
    public void onApplyError(String msg) {
        showMessage(msg);
    }

    @Override
    public void onFollowResult(int status) {
        if (view != null) {
            view.loadingDialog(false);

            int[] results = actions.followButtonStyle(status);
            view.setFocusTvText(results[0]);
            view.setFocusTvTextColor(results[1]);
            view.setFocusTvBg(results[2]);
            view.setFocusTvDrawable(results[3]);

            if (community != null) {
                // The follow count is adjusted locally rather than reloaded. Status 1 adds one;
                // any other status subtracts one but never goes below zero; an empty count counts
                // as 0. For example "5" becomes 6 on follow and 4 otherwise, and "0" stays 0.
                int followCount = TextUtils.isEmpty(community.getNFollowCount()) ? 0 : Integer.valueOf(community.getNFollowCount());
                int newFollowCount = status == 1 ? followCount + 1 : followCount - 1 >= 0 ? followCount - 1 : 0;
                view.setFocusNum(String.valueOf(newFollowCount));

                community.setNFollowStatus(status);
                community.setNFollowCount(String.valueOf(newFollowCount));
                // The updated community is posted on the default EventBus so that subscribers
                // elsewhere see the new follow state and count.
                EventBus.getDefault().post(new CommunityEvent(community));
            }
        }
    }

    @Override
    public void onFollowError(String msg) {
        showMessage(msg);
    }

    @Override
    public void onFollowStart() {
        // Passes the cached apply status to applyOrganization. Nothing happens until a community
        // has been loaded.
        if (actions != null && community != null) {
            actions.applyOrganization(community.getNApplyStatus());
        }
    }

    @Override
    public void onInfoStart() {
        if (actions != null) {
            // Reads the follow status from the cached community, so this relies on onInfoLoaded
            // having run first.
            actions.toggleFollow(community.getNFollowStatus());
        }
    }

    @Override
    public void onInfoError(String msg) {
        showMessage(msg);
    }

    /**
     * Caches the data for later follow and share actions, then fills the whole page. data must
     * not be null.
     */
    @Override
    public void onInfoLoaded(Community data) {
        this.community = data;
        String communityName = data.getStrOrganizationName();
        String points = data.getNActivityCount();
        String fans = data.getNFollowCount();
        int rank = data.getNRanking();
        String photo = data.getStrOrganizationPhoto();
        String star = data.getNStar();
        int expTotal = data.getNTotalExp();
        int expCur = data.getNNowExp();
        int sponsorshipTotal = data.getnTotalSponsorship();
        int gainExp = data.getnNextExp();
        int sponsorship = data.getNSponsorship();
        int isAdmin = data.getNIsAdmin();
        int applyStatus = data.getNApplyStatus();
        int followStatus = data.getNFollowStatus();

        int progress = 0;
        if (view != null) {
            view.showRightRightIbt();
            // Admins get the more icon on the top-right button; everyone else gets the share icon.
            if (data.getNIsAdmin() == 1) {
                view.setRightRightIbtDrawable(R.drawable.icon_top_more);
            } else {
                view.setRightRightIbtDrawable(R.drawable.share);
            }
            view.setInfoData(data);
            view.loadingDialog(false);
            view.setCommunityName(TextUtils.isEmpty(communityName) ? "" : communityName);
            view.setActNum(TextUtils.isEmpty(points) ? "" : points);
            view.setFocusNum(TextUtils.isEmpty(fans) ? "" : fans);
            // A rank of 0 is shown as 999+. Below, a non-numeric star value shows 0 stars.
            view.setRankNum(String.valueOf(rank == 0 ? "999+" : rank));
            view.setAvatar(TextUtils.isEmpty(photo) ? "" : photo);
            view.setStar(PhoneNumberValidator.isNumeric(star) ? Integer.valueOf(star) : 0);
            // Progress is expCur as a percentage of expTotal, using integer division. It is capped
            // at 100, and it is 0 when expTotal is 0 or expCur is not positive. For example, 30 of
            // 120 gives 25, and 150 of 120 gives 100.
            if (expCur >= expTotal && expTotal != 0) {
                progress = 100;
            } else if (expCur <= 0 || expTotal == 0) {
                progress = 0;
            } else {
                progress = (expCur * 100) / expTotal;
            }

            view.setProgress(progress);
            view.setExperience(String.valueOf(expCur));
            view.setSponsorShipTv(String.valueOf(sponsorship));
            // admin can not apply or follow their self community
            if (isAdmin == 1) {
                view.showApplyTv(false);
                view.showFocusTv(false);
                // set value
                view.setSponsorShipTvTextColor(R.color.white);
                view.setSponsorShipBg(R.drawable.progress_icon1);
            } else {
                // Non-admins see both buttons, styled from the apply and follow statuses through
                // the organization presenter's style arrays.
                view.showApplyTv(true);
                view.showFocusTv(true);
                // apply button style
                int[] res1 = actions.applyButtonStyle(applyStatus);
                int[] res2 = actions.followButtonStyle(followStatus);

                // set styles
                view.setApplyTvText(res1[0]);
                view.setApplyTvTextColor(res1[1]);
                view.setApplyTvBg(res1[2]);
                view.setApplyTvDrawable(res1[3]);
                // follow button style
                view.setFocusTvText(res2[0]);
                view.setFocusTvTextColor(res2[1]);
                view.setFocusTvBg(res2[2]);
                view.setFocusTvDrawable(res2[3]);

                view.setSponsorShipTvTextColor(R.color.black);
                view.setSponsorShipBg(R.drawable.progress_icon1_background);
            }
        }
    }

    @Override
    public void onDataLoaded() {
        if (view != null) {
            // When a data operation finishes, the page closes through the view's onBack.
            view.onBack();
        }
    }

    private void showTitle() {
        if (view != null) {
            view.showTopTitle(context.getString(R.string.community_page));
        }
    }

    @Override
    public void onComplete() {
        cancelled = true;

        if (actions != null) {
            actions.detach();
        }
    }

    @Override
    public void onInfoStatus(int status) {
        // Nothing can be shared before a community has been loaded.
        if (community == null) {
            return;
        }

        // Each call builds a new share helper. The title falls back to the unformatted template
        // when the community has no name.
        shareHelper = ShareApiImpl.create();
        String strIconUrl = community.getStrOrganizationPhoto();
        String strShareContent = context.getString(R.string.community_share_content);
        String strShareTitle = context.getString(R.string.community_share_title_text);
        if (community != null && !TextUtils.isEmpty(community.getStrOrganizationName())) {
            strShareTitle = String.format(context.getString(R.string.community_share_title_text), community.getStrOrganizationName());
        }

        String strShareText = context.getString(R.string.share_text1);
        String nId = community.getNOrganizationID();

        // status is the view id of the tapped share target. Every branch passes class id 9 to
        // buildShareUrl, with a different final channel argument per target. The text-only targets
        // append that URL to the share text instead of setting a title and target URL. context is
        // cast to Activity, so it must be one. Branches that call setNewsId parse the organization
        // id with Integer.valueOf, so it must be numeric there.
        switch (status) {
            case R.id.tv_wxfriend:
                shareHelper.setText(strShareContent)
                        .setTitle(strShareTitle)
                        .setImage(strIconUrl)
                        .setTargetUrl(shareHelper.buildShareUrl(9,
                                String.valueOf(nId),
                                String.valueOf(MiracleApp.getUserId(context)), "2"))
                        .setNewsId(Integer.valueOf(nId))
                        .setClassId(9)
                        .share(((Activity) context), SHARE_MEDIA.WEIXIN);
                break;

            case R.id.tv_wxcircle:
                shareHelper.setText(strShareContent)
                        .setTitle(strShareTitle)
                        .setImage(strIconUrl)
                        .setTargetUrl(shareHelper.buildShareUrl(9, String.valueOf(nId),
                                String.valueOf(MiracleApp.getUserId(context)), "1"))
                        .setNewsId(Integer.valueOf(nId))
                        .setClassId(9)
                        .share(((Activity) context), SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

            case R.id.tv_weibo:
                shareHelper.setText(strShareText + shareHelper.buildShareUrl(9,
                        String.valueOf(nId), String.valueOf(MiracleApp.getUserId(context)), "3"))
                        .setImage(strIconUrl)
                        .setNewsId(Integer.valueOf(nId))
                        .setClassId(9)
                        .share(((Activity) context), SHARE_MEDIA.SINA);
                break;

            case R.id.tv_facebook:
                shareHelper.setText(strShareContent)
                        .setTitle(strShareTitle)
                        .setImage(strIconUrl)
                        .setTargetUrl(shareHelper.buildShareUrl(9,
                                String.valueOf(nId),
                                String.valueOf(MiracleApp.getUserId(context)), "4"))
                        .setNewsId(Integer.valueOf(nId))
                        .setClassId(9)
                        .share(((Activity) context), SHARE_MEDIA.FACEBOOK);
                break;

            /*-------ins twitter------*/
            case R.id.tv_ins:
                shareHelper.setText(strShareText + shareHelper.buildShareUrl(9,
                        String.valueOf(nId), String.valueOf(MiracleApp.getUserId(context)), "6"))
                        .setImage(strIconUrl)
                        .setClassId(9)
                        .share(((Activity) context), SHARE_MEDIA.INSTAGRAM);
                break;

            case R.id.tv_twitter:
                shareHelper.setText(strShareText + shareHelper.buildShareUrl(9,
                        String.valueOf(nId), String.valueOf(MiracleApp.getUserId(context)), "5"))
                        .setImage(strIconUrl)
                        .setClassId(9)
                        .share(((Activity) context), SHARE_MEDIA.TWITTER);
                break;
        }
    }

    @Override
    public void onResult(OrganizationContract.OrganizationPresenter actions) {
        this.actions = actions;
    }

    /**
     * Shared failure path for info, follow and apply: show the message as a toast and close the
     * loading dialog.
     */
    private void showMessage(String msg) {
        if (view != null) {
            view.showToast(msg);
            view.loadingDialog(false);
        }
    }
}

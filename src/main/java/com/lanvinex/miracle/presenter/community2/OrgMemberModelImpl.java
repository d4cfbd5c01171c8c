/*
 * Fetches pages of an organization's member list and reports each outcome to the presenter. The
 * constructor registers this model with the presenter through onResult. initialize then supplies
 * the context and org id, and loadMembers posts Organization.getOrganizationMemberList. Calling
 * run() sets a flag that turns later success and failure responses into no-ops. Errors and the
 * finish notice still reach the presenter after that.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;

import java.io.Serializable;
import java.util.TreeMap;

public class OrgMemberModelImpl implements OrgMemberContract.OrgMemberModel {

    private Context context;

    /**
     * Holds the last page loaded successfully, starting at 1.
     */
    private int page = 1;
    private int pageSize = AppConstants.PAGE_SIZE;
    // 社团id
    private int orgId = -1;

    private OrgMemberContract.OrgMemberPresenter presenter;

    private boolean cancelled = false;

    public OrgMemberModelImpl(OrgMemberContract.OrgMemberPresenter presenter) {
        this.presenter = presenter;
        if (presenter != null) {
            presenter.onResult(this);
        }
    }

    @Override
    public void initialize(Context context, int orgId) {
        this.context = context;
        this.orgId = orgId;
    }

    @Override
    public void loadMembers(final boolean isLoadMore) {
        // If initialize was never called, no request is sent; the presenter is just given an empty
        // error message.
        if (orgId == -1) {
            presenter.showError("");
            return;
        }
        TreeMap<String, Serializable> paramsMap = new TreeMap<>();
        // A refresh asks for page 1; a load-more asks for the page after the last success, for
        // example page 3 when page is 2.
        final int requestPage = isLoadMore ? page + 1 : 1;
        paramsMap.put("nPage", requestPage);
        paramsMap.put("nUserID", NetClient.getUserId());
        paramsMap.put("nOrganizationID", orgId);
        paramsMap.put("nPageSize", pageSize);

        NetClient.postAsync(context, "Organization.getOrganizationMemberList", paramsMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (cancelled) {
                    return;
                }
                if (presenter != null) {
                    if (result != null) {
                        // The counter moves only on a non-null response, so a failed load-more
                        // asks for the same page again next time.
                        page = requestPage;
                        presenter.onMembersLoaded(result);
                    } else {
                        presenter.showError("Fail");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (cancelled) {
                    return;
                }
                // Failures with an empty message are not shown.
                if (presenter != null && !TextUtils.isEmpty(msg)) {
                    presenter.showError(msg);
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                // Unlike success and failure, errors are reported even after run() has cancelled
                // this model.
                if (presenter != null) {
                    presenter.showError(strMsg);
                }
            }

            @Override
            public void onFinish() {
                // refreshComplete is called before super.onFinish, and it is called even when the
                // model has been cancelled.
                if (presenter != null) {
                    presenter.refreshComplete();
                }
                super.onFinish();
            }
        });
    }

    @Override
    public void run() {
        // The flag is never reset, so once run() is called, this instance ignores every later
        // success or failure.
        cancelled = true;
    }

}

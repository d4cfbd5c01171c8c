/*
 * Holds the organisation message list and the server calls for it. loadMessages fetches a page,
 * replacing the list and the saved JSON cache on a first-page load and appending on load-more, and
 * records the current and max page for the presenter to read. sendAction posts a reply to one
 * message, choosing the endpoint and parameters from its nOrgMsgType. loadCache refills the list
 * from the saved first-page reply. The context must be set through setContext first, since
 * requests, toasts and the cache all use it.
 */
package com.lanvinex.miracle.presenter.message;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MessageModelImpl implements MessageContract.MessageModel
{
    public Context context;
    /**
     * Page number from the last reply; a load-more request asks for currentPage + 1.
     */
    public int currentPage;
    /**
     * nMaxPage of the last reply; the presenter compares it with currentPage to decide whether
     * more can load.
     */
    public int maxPage;

    /**
     * The presenter reads this list directly and replaces entries in it by index.
     */
    public List<MsgCommunity> messages = new ArrayList<>();
    public int pageSize = AppConstants.PAGE_SIZE;

    /**
     * 加载消息
     */
    @Override
    public void loadMessages(final ModelCallback callback, final boolean isLoadMore)
    {
        // Requests Organization.getOrganizationMessageList for page 1, or currentPage + 1 on
        // load-more; after a reply with nCurPage 2, a load-more asks for page 3.
        TreeMap<String, Serializable> mapPar = new TreeMap<String, Serializable>();
        mapPar.put("nUserID", String.valueOf(NetClient.getUserId()));
        mapPar.put("nPage", isLoadMore ? currentPage + 1 : 1);
        mapPar.put("nPageSize", pageSize);
        NetClient.postAsync(context, "Organization.getOrganizationMessageList",
                mapPar, new HttpCallbackAdapter()
                {
                    @Override
                    public void onSuccess(Result<Object> result)
                    {
                        // A null reply leaves the list as it was and never reaches
                        // callback.onSuccess.
                        if (result == null)
                        {
                            return;
                        }
                        List<MsgCommunity> lsResult = result.getArrOrgMessageList();
                        if (!isLoadMore)
                        {
                            // A first-page reply replaces the list and becomes the cache that
                            // loadCache reads back.
                            messages.clear();
                            SharedPrefsUtil.putStringById(context.getApplicationContext(), R.string.community_message_list_cache, ResultParser.toJson(result));
                        }
                        if (null != lsResult)
                        {
                            messages.addAll(lsResult);
                        }
                        // Page numbers are taken from every reply, load-more included.
                        currentPage = result.getnCurPage();
                        maxPage = result.getnMaxPage();
                        if (!isLoadMore)
                        {
                            // Toast only for a non-null but empty first page.
                            if (null != lsResult && lsResult.size() < 1)
                            {
                                ToastUtil.show(context, R.string.empty_message_club_list);
                            }
                        }
                        // The callback runs after the list and page fields are updated, so it can
                        // read them.
                        if (null != callback)
                        {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String error)
                    {
                        if (null != context)
                        {
                            ToastUtil.show(context, error);
                        }
                        if (null != callback)
                        {
                            // The error is both shown as a toast here and passed on to the caller.
                            callback.onFailure(error);
                        }
                    }

                    @Override
                    public void onError(int code, String message)
                    {
                        if (null != callback)
                        {
                            callback.onError(code, message);
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        if (null != callback)
                        {
                            callback.onComplete();
                        }
                    }
                });
    }

    @Override
    public void clear()
    {
        messages.clear();
    }

    /**
     * Replies to one message with an endpoint picked by nOrgMsgType. Type 1 sends nType and type 5
     * sends nStatus, each 1 when isAgree is true and 2 otherwise; type 3 sends neither. Example: a
     * type 5 message with isAgree false sends nStatus 2.
     */
    @Override
    public void sendAction(final MsgCommunity msgCommunity, final ModelCallback callback, boolean isAgree)
    {
        if (null == msgCommunity)
        {
            return;
        }
        String url = "";

        int agree = 0;
        if (msgCommunity.getNOrgMsgType() == 1)
        {
            url = "Organization.sendOrgMemberInvitationOK";
            agree = !isAgree ? 2 : 1;
        } else if (msgCommunity.getNOrgMsgType() == 3)
        {
            url = "Organization.ChangeOrgAdminNo";
        } else if (msgCommunity.getNOrgMsgType() == 5)
        {
            url = "Organization.setMemberStatus";
            agree = !isAgree ? 2 : 1;

        }
        TreeMap<String, Serializable> mapPar = new TreeMap<String, Serializable>();
        mapPar.put("nUserID", String.valueOf(NetClient.getUserId()));
        // Organisation id and message id are sent whatever the type.
        mapPar.put("nOrganizationID", msgCommunity.getNOrgID());
        mapPar.put("nMsgID", msgCommunity.getNPushMsgID());

        if (msgCommunity.getNOrgMsgType() == 1)
        {
            mapPar.put("nType", agree);
        }
        if (msgCommunity.getNOrgMsgType() == 5)
        {
            mapPar.put("nStatus", agree);
        }

        NetClient.postAsync(context, url, mapPar,
                new HttpCallbackAdapter()
                {

                    @Override
                    public void onSuccess(Result<Object> result)
                    {
                        if (result == null)
                        {
                            return;
                        }
                        if (null != context)
                        {
                            // The success toast comes before the callback, which gets the full
                            // reply.
                            ToastUtil.show(context, context.getString(R.string.publish_topic_like_send_succ));
                        }
                        if (null != callback)
                        {
                            callback.onSuccess(result);
                        }
                    }

                    // Failure and error only show a toast here; they reach the callback only
                    // through onComplete in onFinish.
                    @Override
                    public void onFailure(String error)
                    {
                        if (null != context)
                        {
                            ToastUtil.show(context, error);
                        }
                    }

                    @Override
                    public void onError(int code, String message)
                    {
                        if (null != context)
                        {
                            ToastUtil.show(context, message);
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        if (null != callback)
                        {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * Refills the list from the JSON saved by the last first-page load. With no context or no
     * saved text it returns without touching the list; otherwise the list is cleared first, so
     * repeated calls do not stack entries. currentPage and maxPage are not restored and keep their
     * values.
     */
    public void loadCache()
    {
        if (null == context)
        {
            return;
        }
        String json = SharedPrefsUtil.getStringById(context.getApplicationContext(), R.string.community_message_list_cache);

        if (null == json || TextUtils.isEmpty(json))
        {
            return;
        }
        clear();

        Result<Object> result = ResultParser.parseResult(json);


        if (null != result)
        {
            List<MsgCommunity> lsResult = result.getArrOrgMessageList();
            if (lsResult != null)
            {
                messages.addAll(lsResult);
            }

        }
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public List<MsgCommunity> getMessages()
    {
        return messages;
    }

    /**
     * Replaces the list object itself; clear, loadCache and loadMessages then work on the new
     * list.
     */
    public void setMessages(List<MsgCommunity> messages)
    {
        this.messages = messages;
    }
}

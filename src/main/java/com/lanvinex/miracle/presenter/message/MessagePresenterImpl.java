/*
 * Connects the message screen to MessageModelImpl through the view and model references that
 * BasePresenter holds. attach sets the title, shows the cached list at once and passes false to
 * onLoadDataEnable. refresh asks the model for a page and then updates the empty view and
 * load-more state. onEvent, replaceMessage and updateMessageStatus each swap one message in the
 * model's list by position and redraw the list.
 */
package com.lanvinex.miracle.presenter.message;

import android.content.Context;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PageEvent;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.base.BaseModel;

public class MessagePresenterImpl extends MessageContract.MessagePresenter
{

    /**
     * Set by attach and cleared by destroy; refresh's onError shows a toast only while it is set.
     */
    private Context mContext;

    /**
     * 初始化
     */
    @Override
    public void attach(Context context)
    {
        // model.loadCache does nothing while the model's context is null, and attach does not set
        // it. The cache load runs synchronously, so the list can be notified right after it.
        this.mContext = context;
        if (null != view)
        {
            view.setTitle(context.getString(R.string.community_message));
            view.onLoadDataEnable(false);
        }
        if (null != model)
        {
            model.loadCache();
            if (null != view)
            {
                view.notifyCommonAllClubInfoListAdapter();
            }
        }
    }

    /**
     * The flag goes to the model as isLoadMore: false reloads page 1, true asks for the next page.
     */
    @Override
    public void refresh(boolean isLoadMore)
    {
        if (null != model)
        {
            model.loadMessages(new BaseModel.ModelCallback()
            {
                @Override
                public void onSuccess(Result<Object> result)
                {
                    if (null != view)
                    {
                        view.notifyCommonAllClubInfoListAdapter();
                        // A non-null but empty list shows the empty view; any other list hides it.
                        if (model.getMessages() != null && model.getMessages().size() < 1)
                        {
                            view.setEmptyViewValue();
                        } else
                        {
                            view.hideEmptyView();
                        }
                    }
                    if (null != view)
                    {
                        // Example: currentPage 1 with maxPage 3 enables loading more, while 3 with
                        // 3, or a currentPage of 0, disables it.
                        view.onLoadEnable(model.currentPage == 0 || model.currentPage >= model.maxPage ? false : true);
                    }
                }

                @Override
                public void onFailure(String msg)
                {

                }

                @Override
                public void onError(int code, String message)
                {
                    if (null != mContext)
                    {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onComplete()
                {
                    if (null != view)
                    {
                        // Ends the refresh indicator whatever the outcome of the load.
                        view.setRefreshComplete();
                    }
                }
            }, isLoadMore);
        }
    }

    @Override
    public void onEvent(PageEvent event)
    {
        if (null != model && null != view)
        {
            if (event.getMessage() != null)
            {
                // The event position is used as a list index, so it must be within messages or set
                // throws IndexOutOfBoundsException.
                model.getMessages().set(event.getPosition(), event.getMessage());
                view.notifyCommonAllClubInfoListAdapter();
            }
        }
    }

    @Override
    public void start()
    {

    }

    /**
     * 更新
     */
    public void replaceMessage(int position, MsgCommunity msgCommunity)
    {
        if (null != model && null != view)
        {
            if (msgCommunity != null)
            {
                // Same rule as onEvent: position must index an existing message, and a null
                // message changes nothing.
                model.getMessages().set(position, msgCommunity);
                view.notifyCommonAllClubInfoListAdapter();
            }
        }
    }

    /**
     * 更新纤细
     */
    public void updateMessageStatus(MsgCommunity msgCommunity, boolean isAgree, final int position)
    {
        // Shows loading, then lets the model post the reply. On success the message the server
        // returns, if any, replaces the one at position, and onComplete hides loading. position is
        // captured at call time, so it must still match the list when the reply arrives.
        if (null != model)
        {
            if (null != view)
            {
                view.showLoading();
            }
            model.sendAction(msgCommunity, new BaseModel.ModelCallback()
            {
                @Override
                public void onSuccess(Result<Object> result)
                {
                    if (result == null)
                    {
                        return;
                    }

                    // This local is the server's updated copy and shadows the method parameter of
                    // the same name.
                    MsgCommunity msgCommunity = result.getStrCommunityMsg();
                    if (null != msgCommunity)
                    {
                        replaceMessage(position, msgCommunity);
                    }

                }

                @Override
                public void onFailure(String msg)
                {

                }

                @Override
                public void onError(int code, String message)
                {

                }

                @Override
                public void onComplete()
                {
                    if (null != view)
                    {
                        view.hideLoading();
                    }
                }
            }, isAgree);
        }
    }


    @Override
    public void destroy()
    {
        // Only mContext is cleared here; the view and model references are left as they are.
        mContext = null;
    }


}

/*
 * Groups the message screen's contract. MessageView is the screen the presenter drives: title,
 * empty view, top-bar buttons, loading and refresh state. MessageModel loads paged messages and
 * sends replies to single messages. MessagePresenter ties a MessageModelImpl to a MessageView
 * through BasePresenter. attach and refresh are package-private, so only classes in this package
 * can call them, while onEvent is public.
 */
package com.lanvinex.miracle.presenter.message;

import android.content.Context;

import com.lanvinex.miracle.event.PageEvent;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.presenter.base.BasePresenter;
import com.lanvinex.miracle.presenter.base.BaseViewMarker;

public interface MessageContract
{
    interface MessageView extends BaseViewMarker
    {
        void setTitle(String title);

        void setEmptyViewValue();

        void hideEmptyView();

        void showRightIbt();

        void setRightIbtDrawable(int resId);

        void showRightLeftIbt();

        void setRightLeftIbtDrawable(int resId);

        void notifyCommonAllClubInfoListAdapter();

        void showLoading();

        void hideLoading();

        void onRefreshComplete();

        void onBackPress();

        void refresh();

        void showTopTitle(String title);

        void setHeaderRefreshing();

        void setRefreshComplete();

        void onLoadDataEnable(boolean enable);

        void onLoadEnable(boolean enable);
    }

    interface MessageModel extends BaseModel
    {
        /**
         * In the implementation the boolean is isLoadMore: false reloads page 1, true asks for the
         * next page.
         */
        void loadMessages(ModelCallback callback, boolean b);

        void clear();

        /**
         * The boolean picks agree or refuse for the message types that send one.
         */
        void sendAction(MsgCommunity msgCommunity, ModelCallback callback, boolean b);
    }

    abstract class MessagePresenter extends BasePresenter<MessageModelImpl, MessageView>
    {
        abstract void attach(Context context);

        abstract void refresh(boolean refresh);

        public abstract void onEvent(PageEvent pageEvent);
    }


}

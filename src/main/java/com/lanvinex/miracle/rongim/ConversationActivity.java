/*
 * Opens a RongIM chat screen for one target, chosen from intent extras or from a rong data URI.
 * onCreate binds the top bar, then parseIntent works out the conversation type, target id and
 * title, and routeConversation acts on them. Private and customer-service chats get a
 * ConversationFragment in the content area, and a group chat only gets its title. Public service
 * accounts are looked up asynchronously so that PublicServiceCallback can set the title later. If
 * such a lookup was started, the public service conversations are cleared when the activity is
 * destroyed.
 */
package com.lanvinex.miracle.rongim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.MiraclePrefs;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.PublicServiceProfile;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity {
    public static final String TITLE_KEY = "title_key";
    public static final String CONVERSATION_TYPE_KEY = "conversationType_Key";
    public static final String TARGET_ID_KEY = "targetId_Key";
    private TextView titleView;
    private Button backButton;
    private ConversationFragment conversationFragment;
    private Bundle extras;
    /**
     * Starts as PRIVATE and is overwritten when a data URI or routeConversation picks another
     * type. openConversationFragment reads it to build the fragment URI.
     */
    private ConversationType conversationType = ConversationType.PRIVATE;
    // update public account title;
    private PublicServiceCallback publicServiceCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_conversation);
        initialize();
    }

    /**
     * Views must be found before parseIntent runs, because routing writes to the title view
     * straight away.
     */
    private void initialize() {
        findViews();
        bindListeners();
        parseIntent();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        backButton=(Button) findViewById(R.id.bt_top_bar_back);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
    }

    private void parseIntent() {
        String title = "";
        String conversationTypeString = "";
        // Defaults used when neither the extras nor the URI supply a value; an empty type string
        // makes routeConversation do nothing.
        String targetId = "0";
        Intent intent = getIntent();
        extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(TARGET_ID_KEY)) {
                targetId = extras.getString(TARGET_ID_KEY);
            }
            if (extras.containsKey(TITLE_KEY)) {
                title = extras.getString(TITLE_KEY);
            }
            if (extras.containsKey(CONVERSATION_TYPE_KEY)) {
                conversationTypeString = extras.getString(CONVERSATION_TYPE_KEY);
            }
        }
        //push
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("push") != null) {
            // For example, a URI ending in /conversation/private?push=true&targetId=42 gives type
            // PRIVATE and target 42. A rong URI whose push parameter is anything other than true
            // skips both branches and keeps the values from the extras.
            if (intent.getData().getQueryParameter("push").equals("true")) {
                targetId = intent.getData().getQueryParameter("targetId");
                if (targetId != null) {
                    conversationType = ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
                    conversationTypeString = conversationType.getName();
                    title = intent.getData().getQueryParameter("title");
                }
            }
        }else if (intent != null && intent.getData() != null) {
            // Any other data URI needs a running RongIM client. Without one, the stored token
            // preference is read and the method returns, so no conversation is routed.
            if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
                MiraclePrefs.getString(this, R.string.Rc_Token);
                return;
            }
            targetId = intent.getData().getQueryParameter("targetId");
            if (targetId != null) {
                conversationType = ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
                conversationTypeString = conversationType.getName();
                title = intent.getData().getQueryParameter("title");
            }
        }
        routeConversation(conversationTypeString, title, targetId);
    }

    private void routeConversation(String conversationTypeString, String title, String targetId) {
        // Type strings are compared with ConversationType.getName(), the same form that
        // parseIntent takes from the URI; an unknown type leaves the screen empty.
        if (!TextUtils.isEmpty(conversationTypeString)) {
            //会话类型
            if (conversationTypeString.equals(ConversationType.PRIVATE.getName())) {
                titleView.setVisibility(View.VISIBLE);
                conversationType = ConversationType.PRIVATE;
                openConversationFragment(targetId, title);
            } else if (conversationTypeString.equals(ConversationType.GROUP.getName())) {
                // A group chat gets its title, but no fragment is opened for it here.
                titleView.setText(TextUtils.isEmpty(title) ? "" : title);
                titleView.setVisibility(View.VISIBLE);
            } else if (conversationTypeString.equals(ConversationType.CUSTOMER_SERVICE.getName())) {
                titleView.setVisibility(View.VISIBLE);
                conversationType = ConversationType.CUSTOMER_SERVICE;
                // Customer-service chats always take their title from resources and ignore the
                // title passed in.
                openConversationFragment(targetId,getResources().getString(R.string.my_involved_horse));

            } else if (conversationTypeString.equals(ConversationType.APP_PUBLIC_SERVICE.getName())) {
                // Public service accounts open no fragment here. The profile lookup runs only when
                // the RongIM client exists, and its callback fills in the title.
                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    publicServiceCallback = new PublicServiceCallback();
                    RongIM.getInstance().getRongIMClient().getPublicServiceProfile(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, targetId, publicServiceCallback);
                }
            } else if (conversationTypeString.equals(ConversationType.PUBLIC_SERVICE.getName())) {
                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    publicServiceCallback = new PublicServiceCallback();
                    RongIM.getInstance().getRongIMClient().getPublicServiceProfile(Conversation.PublicServiceType.PUBLIC_SERVICE, targetId, publicServiceCallback);
                }
            }
        }
    }


    private void openConversationFragment(String targetId, String title) {
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        conversationFragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        conversationFragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rc_act_content, conversationFragment, "conversation");
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the cost of losing it if that state is restored.
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback field also marks that a public service lookup was started, and only then
        // are those conversations cleared.
        if (publicServiceCallback != null)
            RongIM.getInstance().getRongIMClient().clearConversations(null, Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.PUBLIC_SERVICE);
    }

    @Override
    public void onBackPressed() {
        // finish closes the whole activity rather than just popping the fragment that was added to
        // the back stack.
        finish();
        super.onBackPressed();
    }

    private class PublicServiceCallback extends RongIMClient.ResultCallback {

        @Override
        public void onSuccess(Object o) {
            handleProfile((PublicServiceProfile) o);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }

        public void handleProfile(PublicServiceProfile publicServiceProfile) {
            // Both public service kinds set the profile name as the title, but only
            // APP_PUBLIC_SERVICE also makes the title visible; other types leave it unchanged.
            switch (publicServiceProfile.getConversationType()) {
                case PUBLIC_SERVICE:
                    titleView.setText(publicServiceProfile.getName());
                    break;
                case APP_PUBLIC_SERVICE:
                    titleView.setText(publicServiceProfile.getName());
                    titleView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}

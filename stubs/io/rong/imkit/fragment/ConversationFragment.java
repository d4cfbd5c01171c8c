/*
 * Stand-in for the RongCloud IM SDK 2.x UI kit (io.rong.imkit), which no registry serves: the
 * conversation screen, built in code. A plain list of the conversation's messages (sender's name
 * and the text, or a label for a picture or a place) above an input box with buttons to send a
 * picture (picked from the gallery), a place (through the app's location provider) and the text.
 * The conversation comes from the URI that setUri gives (rong://<package>/conversation/<type>?targetId=..).
 */
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/**
 * Keeps a plain list of the conversation and rebuilds it all from the IM client, both on resume
 * and on each watcher call while resumed, marking the conversation read each time. Unlike
 * RongCloud's conversation screen, it has no voice input, emoji board or plugin panel and shows no
 * portraits. It therefore never calls onUserPortraitClick, onUserPortraitLongClick or
 * onMessageLinkClick; only message clicks and long clicks reach the behavior listener.
 */
public class ConversationFragment extends Fragment {
	private static final int PICK_PICTURE = 0x5201;
	private Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
	private String targetId;
	private final List<Message> messages = new ArrayList<Message>();
	private ArrayAdapter<String> adapter;
	private ListView list;
	private EditText input;
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			reload();
		}
	};

	public void setUri(Uri uri) {
		targetId = uri.getQueryParameter("targetId");
		String segment = uri.getLastPathSegment();
		if (segment != null) {
			type = Conversation.ConversationType.valueOf(segment.toUpperCase(Locale.ROOT));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationBehaviorListener l = RongIM.getInstance().getConversationBehaviorListener();
				if (l != null) {
					l.onMessageClick(getActivity(), view, messages.get(position));
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationBehaviorListener l = RongIM.getInstance().getConversationBehaviorListener();
				return l != null && l.onMessageLongClick(getActivity(), view, messages.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		Button picture = new Button(getActivity());
		picture.setText("图片");
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			}
		});
		bar.addView(picture);
		if (RongIM.getInstance().getLocationProvider() != null) {
			Button place = new Button(getActivity());
			place.setText("位置");
			place.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendLocation();
				}
			});
			bar.addView(place);
		}
		input = new EditText(getActivity());
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (!TextUtils.isEmpty(text.trim())) {
					send(TextMessage.obtain(text));
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIMClient.getInstance().addWatcher(refresh);
		reload();
	}

	@Override
	public void onPause() {
		RongIMClient.getInstance().removeWatcher(refresh);
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri picked = data.getData();
		if ("file".equals(picked.getScheme())) {
			send(ImageMessage.obtain(picked));
			return;
		}
		// A content: picture is copied to a file first, which the IM client uploads.
		File copy = new File(getActivity().getCacheDir(), "im-picture-" + System.currentTimeMillis());
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(picked);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buf = new byte[8192];
				for (int n = in.read(buf); n > 0; n = in.read(buf)) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			return;
		}
		send(ImageMessage.obtain(Uri.fromFile(copy)));
	}

	private void sendLocation() {
		RongIM.getInstance().getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				send(message);
			}

			@Override
			public void onFailure(String message) {
			}
		});
	}

	private void send(MessageContent content) {
		if (targetId != null) {
			RongIMClient.getInstance().sendMessage(type, targetId, content, null);
		}
	}

	/** Shows the conversation's messages; they count as read while the screen shows them. */
	private void reload() {
		if (adapter == null || targetId == null) {
			return;
		}
		RongIMClient client = RongIMClient.getInstance();
		messages.clear();
		messages.addAll(client.getLatestMessages(type, targetId, Integer.MAX_VALUE));
		client.clearMessagesUnreadStatus(type, targetId);
		adapter.clear();
		for (Message m : messages) {
			adapter.add(describe(m));
		}
		adapter.notifyDataSetChanged();
		list.setSelection(adapter.getCount() - 1);
	}

	private static String describe(Message m) {
		UserInfo sender = RongIM.getInstance().getUserInfo(m.getSenderUserId());
		String name = sender == null || TextUtils.isEmpty(sender.getName()) ? m.getSenderUserId() : sender.getName();
		MessageContent c = m.getContent();
		String text;
		if (c instanceof TextMessage) {
			text = ((TextMessage) c).getContent();
		} else if (c instanceof ImageMessage) {
			text = "[图片]";
		} else if (c instanceof LocationMessage) {
			text = "[位置] " + ((LocationMessage) c).getPoi();
		} else {
			text = "";
		}
		return name + ": " + text;
	}
}

/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.imlib), which no registry serves: a small
 * working IM client. Connecting with a token asks the replacement server whose token it is; then
 * a poll every second fetches the user's messages (see ImServer for the HTTP contract). The
 * client keeps the conversations and their messages in memory, counts unread ones, and hands
 * each newly received message to the receive listener on the main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;

public class RongIMClient {
	private static final long POLL_INTERVAL_MS = 1000;
	private static final RongIMClient INSTANCE = new RongIMClient();
	private static ConnectionStatusListener statusListener;
	private static OnReceiveMessageListener receiveListener;

	public enum ErrorCode {
		UNKNOWN, RC_NET_UNAVAILABLE, PARAMETER_ERROR
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public interface OnReceiveMessageListener {
		/** left: how many more messages of the same batch follow. */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ImServer server = new ImServer();
	private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
	private final Set<Integer> known = new HashSet<Integer>();
	private final List<Runnable> watchers = new CopyOnWriteArrayList<Runnable>();
	private String userId;
	private long since;
	/** Messages being sent: the poll leaves the user's own new ones to the sender to file. */
	private int sending;
	private Thread poller;

	private RongIMClient() {
	}

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		statusListener = listener;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/** Connects in the background; the callback runs on the main thread. */
	public void connect(final String token, final ConnectCallback callback) {
		status(ConnectionStatusListener.ConnectionStatus.CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String id;
				try {
					id = server.connect(token);
				} catch (Exception e) {
					status(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
						}
					});
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (id == null) {
							callback.onTokenIncorrect();
							return;
						}
						startPolling(id);
						status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
						callback.onSuccess(id);
					}
				});
			}
		}, "im-connect").start();
	}

	/** The connected user's id, or null. */
	public synchronized String getCurrentUserId() {
		return userId;
	}

	/** Stops fetching messages; the conversations stay. */
	public void disconnect() {
		synchronized (this) {
			if (poller == null) {
				return;
			}
			poller.interrupt();
			poller = null;
		}
		status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	/** Disconnects and forgets the user's conversations. */
	public void logout() {
		disconnect();
		synchronized (this) {
			userId = null;
			since = 0;
			conversations.clear();
			known.clear();
		}
		changed();
	}

	public synchronized int getTotalUnreadCount() {
		int n = 0;
		for (Conversation c : conversations.values()) {
			n += c.getUnreadMessageCount();
		}
		return n;
	}

	/** Copies of the conversations, latest message first. */
	public synchronized List<Conversation> getConversationList() {
		List<Conversation> out = new ArrayList<Conversation>();
		for (Conversation c : conversations.values()) {
			out.add(c.copy());
		}
		Collections.sort(out, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.getSentTime(), a.getSentTime());
			}
		});
		return out;
	}

	/** A copy of that conversation, or null. */
	public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
		Conversation c = conversations.get(key(type, targetId));
		return c == null ? null : c.copy();
	}

	public boolean removeConversation(Conversation.ConversationType type, String targetId) {
		boolean removed;
		synchronized (this) {
			removed = conversations.remove(key(type, targetId)) != null;
		}
		changed();
		return removed;
	}

	/** Removes the conversations of those types. */
	public void clearConversations(ResultCallback callback, Conversation.ConversationType... types) {
		synchronized (this) {
			for (Conversation.ConversationType t : types) {
				for (String k : new ArrayList<String>(conversations.keySet())) {
					if (conversations.get(k).getConversationType() == t) {
						conversations.remove(k);
					}
				}
			}
		}
		changed();
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	/** The replacement server has no public service accounts: always PARAMETER_ERROR. */
	public void getPublicServiceProfile(Conversation.PublicServiceType type, String id,
			final ResultCallback<PublicServiceProfile> callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(ErrorCode.PARAMETER_ERROR);
			}
		});
	}

	/** The conversation's latest count messages, oldest first. */
	public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		Conversation c = conversations.get(key(type, targetId));
		if (c == null) {
			return new ArrayList<Message>();
		}
		List<Message> all = c.getMessages();
		return new ArrayList<Message>(all.subList(Math.max(0, all.size() - count), all.size()));
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		synchronized (this) {
			Conversation c = conversations.get(key(type, targetId));
			if (c == null || c.getUnreadMessageCount() == 0) {
				return;
			}
			c.setUnreadMessageCount(0);
		}
		changed();
	}

	/**
	 * Sends in the background; the callback (may be null) gets the message as the server keeps it,
	 * on the main thread.
	 */
	public void sendMessage(final Conversation.ConversationType type, final String targetId,
			final MessageContent content, final ResultCallback<Message> callback) {
		final String from = getCurrentUserId();
		if (from == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
					}
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message filed = null;
				synchronized (RongIMClient.this) {
					sending++;
				}
				try {
					filed = add(server.send(from, targetId, content), type, false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (RongIMClient.this) {
						sending--;
					}
				}
				final Message message = filed;
				changed();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						} else if (message == null) {
							callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
						} else {
							callback.onSuccess(message);
						}
					}
				});
			}
		}, "im-send").start();
	}

	/** Runs r (on the main thread) whenever the conversations or their messages change. */
	public void addWatcher(Runnable r) {
		watchers.add(r);
	}

	public void removeWatcher(Runnable r) {
		watchers.remove(r);
	}

	private synchronized void startPolling(final String id) {
		if (!id.equals(userId)) {
			conversations.clear();
			known.clear();
			since = 0;
		}
		userId = id;
		if (poller != null) {
			poller.interrupt();
		}
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				pollLoop(id);
			}
		}, "im-poll");
		poller.setDaemon(true);
		poller.start();
	}

	private void pollLoop(String id) {
		while (!Thread.currentThread().isInterrupted()) {
			long from;
			synchronized (this) {
				from = since;
			}
			try {
				final List<JSONObject> batch = server.poll(id, from);
				if (!batch.isEmpty()) {
					synchronized (this) {
						// Disconnected or replaced while this poll ran: the batch is not this session's.
						if (poller != Thread.currentThread()) {
							return;
						}
						since = Math.max(since, batch.get(batch.size() - 1).optLong("sentTime"));
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							deliver(batch);
						}
					});
				}
			} catch (Exception e) {
				status(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Adds a polled batch; hands the fresh incoming messages to the receive listener. */
	private void deliver(List<JSONObject> batch) {
		List<Message> received = new ArrayList<Message>();
		synchronized (this) {
			for (JSONObject m : batch) {
				boolean incoming = !m.optString("from").equals(userId);
				if (!incoming && sending > 0) {
					continue;
				}
				Message message = add(m, null, incoming && m.optBoolean("fresh"));
				if (message != null && incoming && m.optBoolean("fresh")) {
					received.add(message);
				}
			}
		}
		changed();
		OnReceiveMessageListener l = receiveListener;
		for (int i = 0; l != null && i < received.size(); i++) {
			l.onReceived(received.get(i), received.size() - 1 - i);
		}
	}

	/**
	 * Files a server message in its conversation (its type: given, else that of an existing
	 * conversation with the other side, else PRIVATE). Null for a message already filed or of an
	 * unknown type.
	 */
	private synchronized Message add(JSONObject m, Conversation.ConversationType type, boolean unread) {
		MessageContent content = ImServer.content(m);
		if (content == null || !known.add(m.optInt("id"))) {
			return null;
		}
		String from = m.optString("from");
		String other = from.equals(userId) ? m.optString("to") : from;
		Conversation c = null;
		if (type != null) {
			c = conversations.get(key(type, other));
		} else {
			for (Conversation each : conversations.values()) {
				if (each.getTargetId().equals(other)) {
					c = each;
					break;
				}
			}
		}
		if (c == null) {
			c = new Conversation(type == null ? Conversation.ConversationType.PRIVATE : type, other);
			conversations.put(key(c.getConversationType(), other), c);
		}
		Message message = new Message(m.optInt("id"), c.getConversationType(), other, from,
				m.optLong("sentTime"), content);
		List<Message> list = c.getMessages();
		int at = list.size();
		while (at > 0 && list.get(at - 1).getSentTime() > message.getSentTime()) {
			at--;
		}
		list.add(at, message);
		if (unread) {
			c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
		}
		return message;
	}

	private void changed() {
		main.post(new Runnable() {
			@Override
			public void run() {
				for (Runnable r : watchers) {
					r.run();
				}
			}
		});
	}

	private void status(final ConnectionStatusListener.ConnectionStatus s) {
		main.post(new Runnable() {
			@Override
			public void run() {
				ConnectionStatusListener l = statusListener;
				if (l != null) {
					l.onChanged(s);
				}
			}
		});
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.name() + ":" + targetId;
	}
}

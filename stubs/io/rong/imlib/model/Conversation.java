/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.imlib), which no registry serves: one
 * conversation (its kind and other side), with its messages, oldest first, and its unread count.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Conversation {
	public enum ConversationType {
		PRIVATE, GROUP, CUSTOMER_SERVICE, APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

		/** The lower-case name, as in the app's conversation URIs ("private"). */
		public String getName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public enum PublicServiceType {
		APP_PUBLIC_SERVICE, PUBLIC_SERVICE
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final List<Message> messages = new ArrayList<Message>();
	private int unreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	/** A copy that later messages do not change. */
	public Conversation copy() {
		Conversation c = new Conversation(conversationType, targetId);
		c.messages.addAll(messages);
		c.unreadMessageCount = unreadMessageCount;
		return c;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	/** The messages, oldest first (the list itself: the IM client keeps it). */
	public List<Message> getMessages() {
		return messages;
	}

	/** The content of the newest message, or null. */
	public MessageContent getLatestMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1).getContent();
	}

	/** When the newest message was sent (ms), 0 without messages. */
	public long getSentTime() {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getSentTime();
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}

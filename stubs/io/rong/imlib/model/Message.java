/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.imlib), which no registry serves: one message
 * of a conversation, as the replacement server numbered and timed it.
 */
package io.rong.imlib.model;

public class Message {
	private final int messageId;
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private final long sentTime;
	private final MessageContent content;

	public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
			String senderUserId, long sentTime, MessageContent content) {
		this.messageId = messageId;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.sentTime = sentTime;
		this.content = content;
	}

	public int getMessageId() {
		return messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	/** The other side of the conversation. */
	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	/** Milliseconds since the epoch, the server's time. */
	public long getSentTime() {
		return sentTime;
	}

	public MessageContent getContent() {
		return content;
	}
}

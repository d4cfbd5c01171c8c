/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.imlib), which no registry serves: a public
 * service account. The replacement server has no such accounts, so none is ever handed out.
 */
package io.rong.imlib.model;

public class PublicServiceProfile {
	private String name;
	private Conversation.ConversationType conversationType;

	public String getName() {
		return name;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}
}

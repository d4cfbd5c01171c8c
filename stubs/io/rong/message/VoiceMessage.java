/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.message), which no registry serves: a voice
 * message. The stand-in has no voice recorder, so it neither sends nor receives any; the app only
 * tests for the type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
	private VoiceMessage() {
	}
}

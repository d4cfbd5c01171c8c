/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.message), which no registry serves: a picture
 * message. A picture being sent has a local (file:) Uri; the server's copy has the remote one.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
	private String localUri;
	private String remoteUri;

	private ImageMessage() {
	}

	/** A picture to send, from a local file. */
	public static ImageMessage obtain(Uri localUri) {
		ImageMessage m = new ImageMessage();
		m.localUri = localUri == null ? null : localUri.toString();
		return m;
	}

	public Uri getLocalUri() {
		return localUri == null ? null : Uri.parse(localUri);
	}

	public Uri getRemoteUri() {
		return remoteUri == null ? null : Uri.parse(remoteUri);
	}

	public void setRemoteUri(Uri remoteUri) {
		this.remoteUri = remoteUri == null ? null : remoteUri.toString();
	}
}

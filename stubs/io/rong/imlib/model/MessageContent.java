/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.imlib), which no registry serves: the content
 * of a message (text, picture, place). Serializable, so that it travels in an Intent's extras.
 */
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {
}

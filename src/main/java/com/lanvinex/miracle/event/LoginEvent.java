package com.lanvinex.miracle.event;

/**
 * EventBus event. Tells list screens that the login state changed; they reload from page 1.
 */
public class LoginEvent {
}

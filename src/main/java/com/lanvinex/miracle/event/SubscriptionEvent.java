package com.lanvinex.miracle.event;

import com.lanvinex.miracle.model.Subscription;

/**
 * EventBus event. Posted when a moment was published; carries it.
 */
public class SubscriptionEvent {

    private final Subscription subscription;

    public SubscriptionEvent(Subscription subscription) {
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }
}

package com.cydetec.common.vr.rtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

/**
 * A composite subscription that drops its finished members each time one is added, so a long room
 * session does not keep every completed request. Once unsubscribed, added members are unsubscribed
 * at once.
 */
public class TrimOnAddCompositeSubscription implements Subscription {
    private final List<Subscription> subscriptions = new ArrayList<>();
    private boolean unsubscribed;

    public synchronized void add(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        if (unsubscribed) {
            subscription.unsubscribe();
            return;
        }
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isUnsubscribed()) {
                iterator.remove();
            }
        }
        subscriptions.add(subscription);
    }

    @Override
    public void unsubscribe() {
        List<Subscription> members;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            members = new ArrayList<>(subscriptions);
            subscriptions.clear();
        }
        for (Subscription subscription : members) {
            subscription.unsubscribe();
        }
    }

    @Override
    public synchronized boolean isUnsubscribed() {
        return unsubscribed;
    }
}

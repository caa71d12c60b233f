// Stand-in for GregTech CEu's TickableSubscription: a task a machine runs every server tick until unsubscribed.
package com.gregtechceu.gtceu.api.machine;

public class TickableSubscription {
    private final Runnable task;
    private boolean subscribed = true;

    public TickableSubscription(Runnable task) {
        this.task = task;
    }

    public void run() {
        if (subscribed) task.run();
    }

    public void unsubscribe() {
        subscribed = false;
    }

    public boolean isStillSubscribed() {
        return subscribed;
    }
}

/*
 * Hands out increasing notification IDs starting at 1 from one atomic counter shared by all
 * threads.
 */
package com.calmeto.utility.downloadutils;

import java.util.concurrent.atomic.AtomicInteger;

public class AppNotificationID {
    private final static AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        return counter.incrementAndGet();
    }
}

/*
 * A thread whose run calls shutdown once on the ContinuationUtils given at construction.
 */
package com.amplitude;

public final class ShutdownThread extends Thread {
    public final ContinuationUtils scheduler;

    public ShutdownThread(ContinuationUtils scheduler) {
        super();
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        scheduler.shutdown();
    }
}

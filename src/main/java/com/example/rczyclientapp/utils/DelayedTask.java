/*
 * Base for work that runs on whatever thread the caller gives the Runnable and hands its value to
 * the main thread. cancel only sets a volatile flag: it stops a task not yet started and drops a
 * pending delivery, but doesn't interrupt a compute already running.
 */
package com.example.rczyclientapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A task computed off the main thread whose result is delivered on the main thread,
 * unless it was cancelled first.
 */
public class DelayedTask {
    /**
     * Shared handler that posts results to the main looper.
     */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class Task<T> implements Runnable {
        public volatile boolean cancelled;

        public abstract T compute() throws Throwable;

        public abstract void onResult(T result);

        @Override
        public void run() {
            // A task cancelled before it runs skips compute entirely.
            if (cancelled) {
                return;
            }
            T value = null;
            // Any Throwable from compute leaves value null, so onResult must accept null.
            try {
                value = compute();
            } catch (Throwable ignored) {
            }
            final T result = value;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, so a cancel between compute and delivery
                    // drops the result.
                    if (!cancelled) {
                        onResult(result);
                    }
                }
            });
        }

        public void cancel() {
            cancelled = true;
        }
    }
}

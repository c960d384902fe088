/*
 * Thin CountDownTimer that forwards onTick and onFinish to a listener, so a screen can drive its
 * get-code label without subclassing. Ticks come every countDownInterval ms until millisInFuture
 * has passed.
 */
package com.example.rczyclientapp.utils;

import android.os.CountDownTimer;

/**
 * Countdown for the get-code label: hands each tick and the end to the listener.
 */
public class CodeCountDownTimer extends CountDownTimer {

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * May be null or replaced later; both callbacks check it and then do nothing.
     */
    public CountDownListener listener;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, CountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}

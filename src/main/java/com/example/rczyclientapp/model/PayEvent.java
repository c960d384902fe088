/*
 * One event class for three pay flow signals; receivers switch on type, which holds one of the
 * constants below.
 */
package com.example.rczyclientapp.model;

/**
 * Pay flow event: TYPE_FINISH closes the withdrawal screen, TYPE_RELOAD reloads its banks,
 * TYPE_PAY_RESULT_CLOSED tells that the pay result screen closed.
 */
public class PayEvent {
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_RELOAD = 2;
    public static final int TYPE_PAY_RESULT_CLOSED = 3;

    public int type;

    public PayEvent(int type) {
        this.type = type;
    }
}

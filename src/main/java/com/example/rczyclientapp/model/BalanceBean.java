/*
 * Gson model for the balance answer's data, with the amount kept as a BigDecimal.
 */
package com.example.rczyclientapp.model;

import java.math.BigDecimal;

public class BalanceBean {
    /** Available balance in yuan. */
    public BigDecimal balance;
}

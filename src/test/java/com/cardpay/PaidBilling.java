package com.cardpay;

/** Test code alone: puts a card processor that takes every payment in the billing stand-in's place. */
public class PaidBilling {

    private static final CardBilling.Processor UNPAID = CardBilling.processor;

    public static void set(boolean paid) {
        CardBilling.processor = paid ? (planName, amount) -> true : UNPAID;
    }
}

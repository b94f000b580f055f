package com.cardpay;

/**
 * Stand-in for the card billing service. No payment can be taken here, so every charge answers
 * unpaid; only test code may put another processor in its place.
 */
public class CardBilling {

    public interface Processor {
        boolean charge(String planName, String amount);
    }

    static Processor processor = (planName, amount) -> false;

    /** Charges the amount for the plan; true only when the payment was taken. */
    public static boolean charge(String planName, String amount) {
        return processor.charge(planName, amount);
    }
}

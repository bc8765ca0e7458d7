package com.solleren.clusterfinder.data;

/**
 * Ionisation polarity. Neutral and All carry no sign; toString is the constant name, which is
 * what tables and files show.
 */
public enum Polarity {
    /**
     * Neutral and All both have sign 0, so getSign cannot tell them apart; compare the constants
     * instead.
     */
    Positive(1), Negative(-1), Neutral(0), All(0);

    private final int sign;

    Polarity(int sign) {
        this.sign = sign;
    }

    /** +1 for Positive, -1 for Negative, 0 otherwise. */
    public int getSign() {
        return sign;
    }
}

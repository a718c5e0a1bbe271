package com.google.vending;

/**
 * A purchase paid in this app: its purchase data and whether the game has ordered it yet.
 */
public class PurchaseRecord {

    /** Paid, and not yet ordered by the game (DoOrder / DoOrderSub). */
    public static final int STATUS_PAID = 0;
    /** Ordered by the game: its purchase time is saved. */
    public static final int STATUS_ORDERED = 1;

    public int status;
    /** The purchase data (INAPP_PURCHASE_DATA) as the store gave it. */
    public String data;

    public PurchaseRecord(int status, String data) {
        this.status = status;
        this.data = data;
    }
}

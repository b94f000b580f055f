/*
 * Gson maps a rate answer's status, currency and sell fields here, all as strings, so sell must be
 * parsed before any arithmetic.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class RatesDao {
    @SerializedName("status")
    private String status;
    @SerializedName("currency")
    private String currency;
    @SerializedName("sell")
    private String sell;

    public String getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSell() {
        return sell;
    }
}

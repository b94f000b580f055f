/*
 * One refill as Gson reads it: credited amount, currency, date and payment method, all kept as raw
 * strings. RefillHistoryActivity receives an array of these.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class RefillHistoryDao {
    @SerializedName("credit")
    private String credit;
    @SerializedName("cur")
    private String cur;
    @SerializedName("date")
    private String date;
    @SerializedName("method")
    private String method;

    public String getCredit() {
        return credit;
    }

    public String getCur() {
        return cur;
    }

    public String getDate() {
        return date;
    }

    public String getMethod() {
        return method;
    }
}

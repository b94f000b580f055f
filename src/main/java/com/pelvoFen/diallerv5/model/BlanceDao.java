/*
 * Gson-mapped answer holding status, message, balance and currency as strings. The voucher refill
 * treats status "1" as success and then takes bal and cur as the new balance.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class BlanceDao {
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("bal")
    private String bal;
    @SerializedName("cur")
    private String cur;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getBal() {
        return bal;
    }

    public String getCur() {
        return cur;
    }
}

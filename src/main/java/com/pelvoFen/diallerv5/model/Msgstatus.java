package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class Msgstatus {
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

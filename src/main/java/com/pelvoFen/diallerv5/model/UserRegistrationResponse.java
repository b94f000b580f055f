/*
 * Gson maps a registration answer's status, msg and pass strings here. None has a setter, so the
 * values come only from the JSON.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class UserRegistrationResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("pass")
    private String pass;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getPass() {
        return pass;
    }
}

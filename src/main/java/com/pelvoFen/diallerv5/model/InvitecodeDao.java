/*
 * Gson maps an answer's "status" and "code" strings here; a field stays null when the JSON lacks
 * it.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class InvitecodeDao {
    @SerializedName("status")
    private String status;
    @SerializedName("code")
    private String code;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}

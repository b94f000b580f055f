/*
 * Gson maps a JSON object's "number" field onto this class. It has no setter, so only
 * deserialization fills it.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.SerializedName;

public class AccessnoDao {
    @SerializedName("number")
    private String number;

    public String getNumber() {
        return number;
    }
}

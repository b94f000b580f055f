/*
 * Wraps the list of UserValidationResponse entries that Gson reads from the "response" key, for
 * passing on as Serializable.
 */
package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the list of user validation responses returned by the service.
 */
public class UserValidationStatus implements Serializable {
    private static final long serialVersionUID = 4352215200720636225L;

    @Expose
    @SerializedName("response")
    private List<UserValidationResponse> response = new ArrayList<UserValidationResponse>();

    public List<UserValidationResponse> getResponse() {
        return response;
    }

    public void setResponse(List<UserValidationResponse> response) {
        this.response = response;
    }

    @Override
    public String toString() {
        String temp = "";
        temp += "response = " + this.response;
        return temp;
    }
}

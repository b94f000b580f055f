/*
 * Three classes mirror the three levels of the JSON: the root holds a response list, each response
 * holds a contacts list, and each contact holds a name and a number. Any level the JSON lacks is
 * left null rather than empty.
 */
package com.pelvoFen.diallerv5.model.friends;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The action=getloc answer: {response:[{contacts:[{name,number}]}]}. */
public class Friends {

    @SerializedName("response")
    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("contacts")
        private List<Contact> contacts;

        public List<Contact> getContacts() {
            return contacts;
        }
    }

    /**
     * FriendsContactAdapter turns each of these into a name-and-number row.
     */
    public static class Contact {
        @SerializedName("name")
        private String name;
        @SerializedName("number")
        private String number;

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }
    }
}

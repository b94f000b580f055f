/*
 * Holds one contact or call entry, filled differently by each source: the database helper sets
 * number, name and call fields; contact listings set id, name, a list of numbers and an image.
 * Each constructor fills only its own subset of fields and leaves the rest null or zero, so a
 * getter can return null depending on how the object was built. Equality and hashing use id alone
 * and fall back to identity when id is null.
 */
package com.pelvoFen.diallerv5.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class AllContactsData  implements Serializable {


    String id;
    public String name;
    String number;
    ArrayList<String> numbers;
    /**
     * transient keeps the Bitmap out of Java serialization, so it is null after the object is
     * deserialized.
     */
    transient Bitmap contactImage;
    int idFromdb;
    String contactId;
    public String name_full;
    public String callDate;
    public String callType;
    public String callStartTime;
    long startTime;
    long callEndTime;

    /**
     * Converts the database row id to text and stores it in id, not idFromdb, so equals and
     * hashCode work for recent-call rows.
     */
    public AllContactsData(int idFromdb,String number, String name,String calltype,String callDate,long startTime,long callEndTime,String contactId) {
        this.id = String.valueOf(idFromdb);
        this.number = number;
        this.name = name;
        this.callType = calltype;
        this.callDate = callDate;
        this.startTime = startTime;
        this.callEndTime = callEndTime;
        this.contactId = contactId;
    }

    public AllContactsData() {

    }

    //for recent calls
    public AllContactsData(String id,String name,String name_full,String callDate,String callTime,String callType) {
        // Call time here is text in callStartTime, separate from the long startTime and
        // callEndTime set by the database constructor.
        this.id = id;
        this.name = name;
        this.name_full = name_full;
        this.callDate = callDate;
        this.callStartTime = callTime;
        this.callType = callType;

    }

    //for all contacts
    public AllContactsData(String id, String name, ArrayList<String> numbers, Bitmap contactImage) {
        this.id = id;
        this.name = name;
        this.numbers = numbers;
        this.contactImage = contactImage;
    }

    public AllContactsData(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public AllContactsData(String name, int idFromdb) {
        this.name = name;
        this.idFromdb = idFromdb;
    }


    public String getId() {
        return id;
    }public String getName() {
        return name;
    }



    public String getName_full() {
        return name_full;
    }
    public String getCallDate() {
        return callDate;
    }

    public String getCallTime() {
        return callStartTime;
    }

    public String getCallType() {
        return callType;
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public String getNumber() {
        return number;
    }

    public int getIdFromdb() {
        return idFromdb;
    }

    public Bitmap getContactImage() {
        return contactImage;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCallEndTime() {
        return callEndTime;
    }

    public void setCallEndTime(long callEndTime) {
        this.callEndTime = callEndTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setIdFromdb(int idFromdb) {
        this.idFromdb = idFromdb;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id alone; an object without id, as getFavourites reads them, equals only
        // itself.
        if (!(o instanceof AllContactsData)) {
            return false;
        }
        AllContactsData contactsData = (AllContactsData) o;
        if(this == o || id != null && id.equals(contactsData.getId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches equals: equal ids give equal hashes, and an object without id hashes by identity,
     * like its identity-only equality.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}

/*
 * Holds one call as six strings, set once in the constructor and never changed. The call list
 * adapter shows the called number, start time, duration and bill.
 */
package com.pelvoFen.diallerv5.model;

/** One call of the user's call history (action=call-history). */
public class CallHistoryDao {

    private final String id;
    private final String starttime;
    private final String called;
    /**
     * Seconds, held as a string; the call list appends " s" when showing it.
     */
    private final String duration;
    private final String bill;
    private final String status;

    public CallHistoryDao(String id, String starttime, String called, String duration, String bill, String status) {
        this.id = id;
        this.starttime = starttime;
        this.called = called;
        this.duration = duration;
        this.bill = bill;
        this.status = status;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getCalled() {
        return called;
    }

    public String getDuration() {
        return duration;
    }

    public String getBill() {
        return bill;
    }

    public String getStatus() {
        return status;
    }
}

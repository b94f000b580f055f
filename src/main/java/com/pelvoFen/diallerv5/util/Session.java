package com.pelvoFen.diallerv5.util;

/**
 * One call line: the SIP session on it and what the user set on it.
 */
public class Session {

    public static final long INVALID_SESSION_ID = -1;

    public enum CALL_STATE_FLAG { INCOMING, TRYING, RINGING, CONNECTED, FAILED, CLOSED }

    public long SessionID = INVALID_SESSION_ID;
    public String Remote;
    public String LineName;
    public boolean Mute;
    public boolean Hold;
    public boolean HasVideo;
    public CALL_STATE_FLAG state = CALL_STATE_FLAG.CLOSED;

    /** A line is free once its call has failed or closed. */
    public boolean IsIdle() {
        return state == CALL_STATE_FLAG.FAILED || state == CALL_STATE_FLAG.CLOSED;
    }

    public void Reset() {
        SessionID = INVALID_SESSION_ID;
        Remote = null;
        Mute = false;
        Hold = false;
        HasVideo = false;
        state = CALL_STATE_FLAG.CLOSED;
    }
}

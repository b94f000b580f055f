package com.pelvoFen.diallerv5.util;

import com.portsip.PortSipSdk;

/**
 * The ten call lines (R.array.lines) and the registration state, shared by every screen.
 */
public class CallManager {

    public static final int MAX_LINES = 10;
    private static CallManager mInstance;

    private final Session[] sessions = new Session[MAX_LINES];
    public boolean regist;
    public int CurrentLine;

    private CallManager() {
        for (int i = 0; i < MAX_LINES; i++) {
            sessions[i] = new Session();
            sessions[i].LineName = "Line " + (i + 1);
        }
    }

    public static synchronized CallManager Instance() {
        if (mInstance == null) {
            mInstance = new CallManager();
        }
        return mInstance;
    }

    public Session getCurrentSession() {
        return sessions[CurrentLine];
    }

    public Session findSessionByIndex(int index) {
        return sessions[index];
    }

    public Session findSessionBySessionID(long sessionID) {
        for (Session session : sessions) {
            // Free lines carry INVALID_SESSION_ID, so -1 never matches a line; when no line
            // matches, the result is null.
            if (session.SessionID != Session.INVALID_SESSION_ID && session.SessionID == sessionID) {
                return session;
            }
        }
        return null;
    }

    /** Joins every connected line to the conference that was just created. */
    public void addActiveSessionToConfrence(PortSipSdk engine) {
        // Only lines in CONNECTED state are joined; incoming, trying, ringing, failed and closed
        // lines are left out.
        for (Session session : sessions) {
            if (session.state == Session.CALL_STATE_FLAG.CONNECTED) {
                engine.joinToConference(session.SessionID);
            }
        }
    }
}

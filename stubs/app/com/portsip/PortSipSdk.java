package com.portsip;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the VoIP provider's SIP SDK. The SIP server and the far phone cannot be had here,
 * so this class plays them: registration is granted when a user name, password and server are
 * set; a call placed while registered with a codec is tried, rings and is answered by the far
 * side. The SDK's own bookkeeping (sessions, codecs, hold, mute, DTMF, conference, audio route)
 * is kept for real. What the far side does reaches the listener on the main looper.
 */
public class PortSipSdk {

    public static final int ERROR_NOT_REGISTERED = -1;
    public static final int ERROR_NO_CODEC = -2;
    public static final int ERROR_NO_SESSION = -3;

    /** How long the far side takes to ring and to answer an outgoing call. */
    static final long RING_DELAY_MS = 1000, ANSWER_DELAY_MS = 3000;

    public enum Event { REGISTERED, REFUSED, INCOMING, TRYING, RINGING, ANSWERED, FAILED, CLOSED }

    /** What the server and the far side do: a session event carries its id, a refusal its reason. */
    public interface Listener {
        void onSipEvent(Event event, long sessionId, String text);
    }

    private static class Call {
        boolean connected, held, inConference;
        final boolean[] muted = new boolean[4];
        final StringBuilder dtmf = new StringBuilder();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Long, Call> calls = new HashMap<>();
    private final List<PortSipEnumDefine.AudioCodec> audioCodecs = new ArrayList<>();
    private Listener listener;
    private String userName, password, server;
    private boolean registered, conference;
    private long lastSessionId;
    private PortSipEnumDefine.AudioDevice audioDevice = PortSipEnumDefine.AudioDevice.EARPIECE;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int setUser(String userName, String password, String displayName, String domain, String authName,
                       String server, int port, String transport, String stunServer, int stunPort) {
        this.userName = userName;
        this.password = password;
        this.server = server;
        return 0;
    }

    public int registerServer() {
        registered = !isEmpty(userName) && !isEmpty(password) && !isEmpty(server);
        if (registered) {
            post(Event.REGISTERED, 0, null, 0);
        } else {
            post(Event.REFUSED, 0, "403 Forbidden: user name, password and server are required", 0);
        }
        return 0;
    }

    public void unRegisterServer() {
        registered = false;
    }

    public void addAudioCodec(PortSipEnumDefine.AudioCodec codec) {
        audioCodecs.add(codec);
    }

    public void clearAudioCodec() {
        audioCodecs.clear();
    }

    public boolean isAudioCodecEmpty() {
        return audioCodecs.isEmpty();
    }

    /** Places a call: a new positive session id, or a negative error without registration or codec. */
    public long call(String callee, boolean sendSdp, boolean videoCall) {
        if (!registered) return ERROR_NOT_REGISTERED;
        if (audioCodecs.isEmpty()) return ERROR_NO_CODEC;
        long sessionId = ++lastSessionId;
        calls.put(sessionId, new Call());
        post(Event.TRYING, sessionId, callee, 0);
        if (callee == null || !callee.matches("\\+?\\d{3,}")) {
            post(Event.FAILED, sessionId, "404 Not Found", RING_DELAY_MS);
            return sessionId;
        }
        post(Event.RINGING, sessionId, callee, RING_DELAY_MS);
        post(Event.ANSWERED, sessionId, callee, ANSWER_DELAY_MS);
        return sessionId;
    }

    /** Plays a remote caller: an incoming call from this number reaches the listener. */
    public long simulateIncomingCall(String caller) {
        if (!registered) return ERROR_NOT_REGISTERED;
        long sessionId = ++lastSessionId;
        calls.put(sessionId, new Call());
        post(Event.INCOMING, sessionId, caller, 0);
        return sessionId;
    }

    public int answerCall(long sessionId, boolean videoCall) {
        Call call = calls.get(sessionId);
        if (call == null || call.connected) return ERROR_NO_SESSION;
        call.connected = true;
        post(Event.ANSWERED, sessionId, null, 0);
        return 0;
    }

    public int rejectCall(long sessionId, int code) {
        return calls.remove(sessionId) == null ? ERROR_NO_SESSION : 0;
    }

    public int hangUp(long sessionId) {
        return calls.remove(sessionId) == null ? ERROR_NO_SESSION : 0;
    }

    public int hold(long sessionId) {
        return setHeld(sessionId, true);
    }

    public int unHold(long sessionId) {
        return setHeld(sessionId, false);
    }

    private int setHeld(long sessionId, boolean held) {
        Call call = connected(sessionId);
        if (call == null) return ERROR_NO_SESSION;
        call.held = held;
        return 0;
    }

    public int muteSession(long sessionId, boolean incomingAudio, boolean outgoingAudio,
                           boolean incomingVideo, boolean outgoingVideo) {
        Call call = calls.get(sessionId);
        if (call == null) return ERROR_NO_SESSION;
        call.muted[0] = incomingAudio;
        call.muted[1] = outgoingAudio;
        call.muted[2] = incomingVideo;
        call.muted[3] = outgoingVideo;
        return 0;
    }

    /** Sends a DTMF code (0-9, 10 for '*', 11 for '#') on a connected session. */
    public int sendDtmf(long sessionId, int method, int code, int duration, boolean playTone) {
        Call call = connected(sessionId);
        if (call == null || code < 0 || code > 11) return ERROR_NO_SESSION;
        call.dtmf.append("0123456789*#".charAt(code));
        return 0;
    }

    /** Transfers a connected call; the far side then closes that session. */
    public int refer(long sessionId, String referTo) {
        if (connected(sessionId) == null) return ERROR_NO_SESSION;
        post(Event.CLOSED, sessionId, "transferred to " + referTo, RING_DELAY_MS);
        return 0;
    }

    public int attendedRefer(long sessionId, long replaceSessionId, String referTo) {
        if (connected(replaceSessionId) == null) return ERROR_NO_SESSION;
        return refer(sessionId, referTo);
    }

    public int createVideoConference(View localVideoView, int width, int height, boolean layout) {
        conference = true;
        return 0;
    }

    public int joinToConference(long sessionId) {
        Call call = connected(sessionId);
        if (!conference || call == null) return ERROR_NO_SESSION;
        call.inConference = true;
        return 0;
    }

    public void destroyConference() {
        conference = false;
        for (Call call : calls.values()) {
            call.inConference = false;
        }
    }

    public int setAudioDevice(PortSipEnumDefine.AudioDevice device) {
        audioDevice = device;
        return 0;
    }

    private Call connected(long sessionId) {
        Call call = calls.get(sessionId);
        return call != null && call.connected ? call : null;
    }

    /** Hands a server or far-side event to the listener, for a session only while it lasts. */
    private void post(Event event, long sessionId, String text, long delayMs) {
        mainHandler.postDelayed(() -> {
            if (sessionId != 0) {
                Call call = calls.get(sessionId);
                if (call == null) return;
                if (event == Event.ANSWERED) call.connected = true;
                if (event == Event.CLOSED || event == Event.FAILED) calls.remove(sessionId);
            }
            if (listener != null) listener.onSipEvent(event, sessionId, text);
        }, delayMs);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}

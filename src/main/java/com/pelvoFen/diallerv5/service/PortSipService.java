/*
 * Runs as a started, unbound service that drives the application's shared SIP engine. A start
 * intent either registers the account stored in the default shared preferences, with its chosen
 * audio codecs, or unregisters it; the engine then reports back through onSipEvent. Registration
 * results set the shared CallManager flag and broadcast REGISTER_CHANGE_ACTION. An incoming call
 * takes the first idle line, opens IncomingActivity and rings. Later call events update that
 * line's state, stop the ring once the call is past ringing, and broadcast CALL_CHANGE_ACTION with
 * the session id.
 */
package com.pelvoFen.diallerv5.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.ui_activities.IncomingActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Ring;
import com.pelvoFen.diallerv5.util.Session;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;

import java.util.Locale;

/**
 * Registers the saved account with the SIP server and turns what the server and the far side
 * do into line states and the broadcasts the screens listen for.
 */
public class PortSipService extends Service implements PortSipSdk.Listener {

    /**
     * Receivers match these strings exactly; MainActivity's filter repeats the two change actions
     * as literal values.
     */
    public static final String ACTION_REGISTER = "PortSip.AndroidSample.Test.REGIEST";
    public static final String ACTION_UNREGISTER = "PortSip.AndroidSample.Test.UNREGIEST";
    public static final String REGISTER_CHANGE_ACTION = "PortSip.AndroidSample.Test.RegisterStatusChagnge";
    public static final String CALL_CHANGE_ACTION = "PortSip.AndroidSample.Test.CallStatusChagnge";

    private PortSipSdk mEngine;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The engine is fetched and the listener set on every start, whatever the action, so
        // events reach this service even after a sticky restart with a null intent.
        mEngine = ((MyApplication) getApplication()).mEngine;
        mEngine.setListener(this);
        String action = intent == null ? null : intent.getAction();
        if (ACTION_REGISTER.equals(action)) {
            register();
        } else if (ACTION_UNREGISTER.equals(action)) {
            mEngine.unRegisterServer();
            CallManager.Instance().regist = false;
            sendBroadcast(new Intent(REGISTER_CHANGE_ACTION));
        }
        // START_STICKY asks the system to recreate the service after it is killed. It then calls
        // this method again with a null intent, which matches neither action.
        return START_STICKY;
    }

    private void register() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences fall back to empty strings, port 5060 for the server, port 3478 for
        // STUN, and UDP transport.
        mEngine.setUser(preferences.getString("user name", ""),
                preferences.getString("user pwd", ""),
                preferences.getString("user dispalay", ""),
                preferences.getString("user domain", ""),
                preferences.getString("user authname", ""),
                preferences.getString("svr host", ""),
                parsePort(preferences.getString("svr port", "5060")),
                preferences.getString("trans type", "UDP"),
                preferences.getString("stun host", ""),
                parsePort(preferences.getString("stun port", "3478")));
        // Codecs are configured after setUser and before registerServer is called.
        ConfigPreferences(this, preferences, mEngine);
        mEngine.registerServer();
    }

    /**
     * Trims spaces and parses the port, so " 5061 " gives 5061. Text that is not a number, such as
     * "50a", gives 0 instead of throwing.
     */
    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Gives the SDK the audio codecs checked in res/xml/setting, their defaults on a new install. */
    public static void ConfigPreferences(Context context, SharedPreferences preferences, PortSipSdk sdk) {
        // With readAgain false, the XML defaults are written only for keys never set, so the
        // user's choices survive. clearAudioCodec then drops any earlier codec list before the
        // checked ones are added.
        PreferenceManager.setDefaultValues(context, R.xml.setting, false);
        sdk.clearAudioCodec();
        for (PortSipEnumDefine.AudioCodec codec : PortSipEnumDefine.AudioCodec.values()) {
            // Each enum constant maps to the key "audio_" plus its lowercased name; a constant
            // named ABC would read "audio_abc". Locale.US keeps the lowercasing independent of the
            // device language.
            if (preferences.getBoolean("audio_" + codec.name().toLowerCase(Locale.US), false)) {
                sdk.addAudioCodec(codec);
            }
        }
    }

    @Override
    public void onSipEvent(PortSipSdk.Event event, long sessionId, String text) {
        switch (event) {
            case REGISTERED:
            case REFUSED:
                // REGISTERED and REFUSED share this branch. The flag becomes true only for
                // REGISTERED, and either way the server's text goes out as "Description". Events
                // with no case here are ignored.
                CallManager.Instance().regist = event == PortSipSdk.Event.REGISTERED;
                sendBroadcast(new Intent(REGISTER_CHANGE_ACTION).putExtra("Description", text));
                break;
            case INCOMING:
                onIncomingCall(sessionId, text);
                break;
            case TRYING:
                setCallState(sessionId, Session.CALL_STATE_FLAG.TRYING, text);
                break;
            case RINGING:
                setCallState(sessionId, Session.CALL_STATE_FLAG.RINGING, text);
                break;
            case ANSWERED:
                setCallState(sessionId, Session.CALL_STATE_FLAG.CONNECTED, text);
                break;
            case FAILED:
                setCallState(sessionId, Session.CALL_STATE_FLAG.FAILED, text);
                break;
            case CLOSED:
                setCallState(sessionId, Session.CALL_STATE_FLAG.CLOSED, text);
                break;
        }
    }

    private void onIncomingCall(long sessionId, String caller) {
        for (int i = 0; i < CallManager.MAX_LINES; i++) {
            Session session = CallManager.Instance().findSessionByIndex(i);
            if (session.IsIdle()) {
                session.Reset();
                session.SessionID = sessionId;
                session.Remote = caller;
                session.state = Session.CALL_STATE_FLAG.INCOMING;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context;
                // the session id extra tells the screen which call it is for.
                startActivity(new Intent(this, IncomingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("incomingSession", sessionId));
                Ring.getInstance(this).startRingTone();
                return;
            }
        }
        // When every line is busy, the call is rejected with SIP 486 (Busy Here), and neither a
        // screen nor a ringtone starts.
        mEngine.rejectCall(sessionId, 486);
    }

    private void setCallState(long sessionId, Session.CALL_STATE_FLAG state, String description) {
        // Events for a session id that no line holds are dropped without a broadcast.
        Session session = CallManager.Instance().findSessionBySessionID(sessionId);
        if (session == null) {
            return;
        }
        session.state = state;
        // Only TRYING and RINGING leave the ringtone playing; CONNECTED, FAILED and CLOSED stop
        // it.
        if (state != Session.CALL_STATE_FLAG.TRYING && state != Session.CALL_STATE_FLAG.RINGING) {
            Ring.getInstance(this).stop();
        }
        // Receivers get the session id as a long under "SessionID" and the event text under
        // "Description".
        sendBroadcast(new Intent(CALL_CHANGE_ACTION).putExtra("SessionID", sessionId).putExtra("Description", description));
    }
}

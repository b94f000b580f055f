/*
 * Plays one call sound at a time through a single, lazily created instance: the device's default
 * ringtone for an incoming call, or a ring-back tone on the voice-call stream for an outgoing one.
 * Each start method calls stop first, so starting one sound ends the other. stop stops the
 * ringtone, releases the tone generator and clears both fields.
 */
package com.pelvoFen.diallerv5.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

/**
 * The ring of an incoming call and the ring-back tone of an outgoing one.
 */
public class Ring {

    private static Ring mInstance;
    private final Context mContext;
    private Ringtone mRingtone;
    private ToneGenerator mRingBackPlayer;

    private Ring(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to the first
        // caller's activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized Ring getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Ring(context);
        }
        return mInstance;
    }

    public void startRingTone() {
        stop();
        mRingtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mRingtone != null) {
            mRingtone.play();
        }
    }

    public void startRingBackTone() {
        stop();
        mRingBackPlayer = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        mRingBackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void stop() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        if (mRingBackPlayer != null) {
            mRingBackPlayer.release();
            mRingBackPlayer = null;
        }
    }
}

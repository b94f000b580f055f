package com.pelvoFen.diallerv5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the SIP service's status broadcasts on to the screen that listens. */
public class PortMessageReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void onBroadcastReceiver(Intent intent);
    }

    public BroadcastListener broadcastReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (broadcastReceiver != null) {
            broadcastReceiver.onBroadcastReceiver(intent);
        }
    }
}

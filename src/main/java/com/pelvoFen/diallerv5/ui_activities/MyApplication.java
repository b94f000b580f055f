/*
 * Holds process-wide state: onCreate stores the default shared preferences for the static getPref
 * and creates the PortSipSdk engine, next to conference and front-camera flags.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.portsip.PortSipSdk;

public class MyApplication extends Application {
    private static SharedPreferences pref;
    public PortSipSdk mEngine;
    public boolean mConference = false;
    public boolean mUseFrontCamera = false;

    @Override
    public void onCreate() {
        super.onCreate();
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        mEngine = new PortSipSdk();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static SharedPreferences getPref() {
        return pref;
    }
}

/*
 * Shows the preferences from R.xml.setting in a framework PreferenceFragment over a white
 * background. Hiding the fragment pushes the default SharedPreferences into the engine held by
 * MyApplication through PortSipService.ConfigPreferences. Showing it again sets the activity's
 * receiver.broadcastReceiver to null. onHiddenChanged fires only for show or hide transactions,
 * not for a replace.
 */
package com.pelvoFen.diallerv5.ui_fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.service.PortSipService;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;

public class SettingFragment extends PreferenceFragment
{
    MainActivity activity;
    MyApplication application;


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity and its application must be MyApplication, or these casts
        // throw ClassCastException.
        activity = (MainActivity) getActivity();
        application = ((MyApplication)activity.getApplication());
        addPreferencesFromResource(R.xml.setting);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            view.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            // Reads the preferences as edited on this screen, so leaving the screen applies them
            // to application.mEngine.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            PortSipService.ConfigPreferences(getActivity(), preferences, application.mEngine);
        }else
            activity.receiver.broadcastReceiver = null;
    }


}

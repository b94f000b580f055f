/*
 * Shows the shared contact list from AppConstants.contactData in a vertical RecyclerView and
 * refreshes it when a local contact-downloaded broadcast arrives. onCreateView registers the
 * receiver, builds the adapter over the shared list and stores it in the static field.
 * onDestroyView unregisters the receiver, so the registration lasts exactly as long as the view.
 * onResume redraws the rows, and the receiver either builds the adapter or passes it the current
 * list.
 */
package com.pelvoFen.diallerv5.ui_fragments.contacts_types;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.adapter.AllContactsDataViewAdapter;
import com.pelvoFen.diallerv5.util.AppConstants;

public class AllContactsFragment extends Fragment {

    /**
     * Static, so every instance and the receiver share one adapter; each onCreateView replaces it
     * with one bound to the newly inflated list.
     */
    @SuppressLint("StaticFieldLeak")
    public static AllContactsDataViewAdapter adapter;
    private RecyclerView allContactDataList;
    private ContactDownloadReciever contactDownloadReciever;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_contacts_data_view, container, false);
        // A fresh receiver is made for each view and removed in onDestroyView; it only fires for
        // intents whose action matches this filter string exactly.
        contactDownloadReciever = new ContactDownloadReciever();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactDownloadReciever, new IntentFilter("sip.dialer.aquasoftphone.CONTACT_DOWNLOADED"));
        allContactDataList = view.findViewById(R.id.allContactDataList);
        allContactDataList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that content changes never alter its own size, so it can skip
        // relayout of the list itself.
        allContactDataList.setHasFixedSize(true);
        Log.d("aqsoft", "onCreateView: size = " + AppConstants.contactData.size());
        // The adapter gets the shared list object, so rows reflect whatever that list holds when
        // the adapter next redraws.
        adapter = new AllContactsDataViewAdapter(getContext(), AppConstants.contactData);
        allContactDataList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where no adapter has been built; otherwise the rows are
        // redrawn from the shared list as it stands now.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactDownloadReciever);
    }

    /*
       This is broadcast reciever for contact download observer
     */
    private class ContactDownloadReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("aqsoft", "onReceive: contact download complete size = " + AppConstants.contactData.size());
            // Builds and attaches an adapter if none exists yet; otherwise the existing one
            // receives the current shared list through onDataChanged.
            if (adapter == null) {
                adapter = new AllContactsDataViewAdapter(getContext(), AppConstants.contactData);
                allContactDataList.setAdapter(adapter);
            } else {
                adapter.onDataChanged(AppConstants.contactData);
            }
        }
    }

}

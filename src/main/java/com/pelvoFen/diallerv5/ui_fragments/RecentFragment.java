/*
 * Shows the recent-contacts list. The layout is inflated, given a vertical RecyclerView, and
 * filled once per view creation by an adapter built from Db_Helper.getRecentContact(). Because the
 * query runs in onCreateView on the main thread, each return to this tab reloads the list from the
 * database.
 */
package com.pelvoFen.diallerv5.ui_fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.adapter.RecentContactsAdapter;
import com.pelvoFen.diallerv5.database.Db_Helper;

public class RecentFragment extends Fragment {
    private RecyclerView recentContactsList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent,container,false);


        recentContactsList=rootView.findViewById(R.id.recentContactsList);

        // Setting LayoutManager :
        recentContactsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that adapter changes never change its own size, so item updates skip
        // relayout of the list view itself.
        recentContactsList.setHasFixedSize(true);


        Db_Helper db_helper= new Db_Helper(getContext());

        RecentContactsAdapter recentContactsAdapter = new RecentContactsAdapter(getContext(),db_helper.getRecentContact());
        recentContactsList.setAdapter(recentContactsAdapter);

        return  rootView;
    }


}

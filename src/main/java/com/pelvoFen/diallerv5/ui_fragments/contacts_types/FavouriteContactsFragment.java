/*
 * Shows the favourite contacts as a vertical list. onCreateView reads them once from
 * Db_Helper.getFavourites and hands that list to a FavoriteContactsDataViewAdapter. Nothing
 * reloads the list afterwards, so favourites changed elsewhere appear only when this view is
 * created again.
 */
package com.pelvoFen.diallerv5.ui_fragments.contacts_types;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.adapter.FavoriteContactsDataViewAdapter;
import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.model.AllContactsData;

import java.util.ArrayList;

public class FavouriteContactsFragment extends Fragment {

    private RecyclerView favouriteList;
    /**
     * Public, and replaced on every onCreateView, so a reference held elsewhere points at the
     * adapter of the latest view only until the next recreation.
     */
    public FavoriteContactsDataViewAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourites_contact_data_view, container, false);
        favouriteList = view.findViewById(R.id.favouriteList);
        favouriteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        favouriteList.setHasFixedSize(true);
        // A new helper is opened for each view just to read the favourites.
        Db_Helper helper = new Db_Helper(getContext());
        ArrayList<AllContactsData> favorites = helper.getFavourites();
        adapter = new FavoriteContactsDataViewAdapter(getContext(), favorites);
        favouriteList.setAdapter(adapter);
        return view;
    }
}

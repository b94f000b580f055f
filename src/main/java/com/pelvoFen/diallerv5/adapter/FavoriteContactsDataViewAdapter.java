package com.pelvoFen.diallerv5.adapter;

import android.content.Context;

import com.pelvoFen.diallerv5.model.AllContactsData;

import java.util.ArrayList;

/** The favourite contacts; a row opens the dial pad with the number. */
public class FavoriteContactsDataViewAdapter extends ContactNumberListAdapter {

    public FavoriteContactsDataViewAdapter(Context context, ArrayList<AllContactsData> favorites) {
        super(context, favorites);
    }
}

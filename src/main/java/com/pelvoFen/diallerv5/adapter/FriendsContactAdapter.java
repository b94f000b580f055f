package com.pelvoFen.diallerv5.adapter;

import android.content.Context;

import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.model.friends.Friends;

import java.util.ArrayList;
import java.util.List;

/** The user's friends from the dialer API; a row opens the dial pad with the number. */
public class FriendsContactAdapter extends ContactNumberListAdapter {

    public FriendsContactAdapter(Context context, List<Friends.Contact> friends) {
        super(context, new ArrayList<>());
        for (Friends.Contact friend : friends) {
            mContactsData.add(new AllContactsData(friend.getName(), friend.getNumber()));
        }
    }
}

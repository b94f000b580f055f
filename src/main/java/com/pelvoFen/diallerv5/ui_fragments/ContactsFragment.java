/*
 * Hosts the three contact lists in its own contactsFrame through the child fragment manager, with
 * one button per list whose background marks the selected one. A single onClick handles all four
 * buttons. The add button replaces the activity's whole parentFrame with the contact editor, while
 * a list button restyles the three list buttons and swaps in a new list fragment. The All list is
 * chosen only on first creation; after a restore, the child manager brings back whichever list was
 * showing.
 */
package com.pelvoFen.diallerv5.ui_fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.AddNewOrModifyContactFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.AllContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.FavouriteContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.FriendsContactsFragment;

/**
 * The contacts tab: All, Favourites and Friends, and the control that adds a contact.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields so onClick can compare the clicked view by identity and restyle all three.
     */
    private Button allButton, favouritesButton, friendsButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allButton = view.findViewById(R.id.allButton);
        favouritesButton = view.findViewById(R.id.favouritesButton);
        friendsButton = view.findViewById(R.id.friendsButton);
        allButton.setOnClickListener(this);
        favouritesButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        view.findViewById(R.id.addContactButton).setOnClickListener(this);
        // Skipped on restore because the child fragment manager restores the previous list itself;
        // selecting here would replace it with All.
        if (savedInstanceState == null) {
            onClick(allButton);
        }
    }

    @Override
    public void onClick(View v) {
        // Checked first with an early return, so the tab buttons keep their look when the editor
        // opens.
        if (v.getId() == R.id.addContactButton) {
            // Uses the activity's manager and parentFrame, so the editor replaces this whole
            // fragment, with the same slide animations as a tapped contact row.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.parentFrame, new AddNewOrModifyContactFragment())
                    .commit();
            return;
        }
        // Exactly one button, the one equal to v, gets the selected background; the other two get
        // the plain one.
        allButton.setBackgroundResource(v == allButton ? R.drawable.tab_icons_contact_sel : R.drawable.tab_icons_contact);
        favouritesButton.setBackgroundResource(v == favouritesButton ? R.drawable.tab_icons_contact_sel : R.drawable.tab_icons_contact);
        friendsButton.setBackgroundResource(v == friendsButton ? R.drawable.tab_icons_contact_sel : R.drawable.tab_icons_contact);
        // Any view other than All or Favourites falls through to Friends; the add button never
        // reaches here. A fresh fragment is built on every tap, even for the list already shown.
        Fragment tab = v == allButton ? new AllContactsFragment()
                : v == favouritesButton ? new FavouriteContactsFragment() : new FriendsContactsFragment();
        // Replace removes the previous list from contactsFrame, so only one list exists at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.contactsFrame, tab).commit();
    }
}

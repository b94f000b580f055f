/*
 * Shows the device contacts with all of a contact's numbers on one line. It reuses the base list
 * adapter's row binding and tap handling, which call back into the two overrides below to fill the
 * number text and to pick the fragment a tap opens.
 */
package com.pelvoFen.diallerv5.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.ViewContactFragment;

import java.util.ArrayList;
import java.util.Collections;

/** The device contacts; a row opens the contact's page. */
public class AllContactsDataViewAdapter extends ContactNumberListAdapter {

    public AllContactsDataViewAdapter(Context context, ArrayList<AllContactsData> contactsData) {
        super(context, contactsData);
    }

    /**
     * Swaps in the caller's list by reference and redraws every row. No copy is kept, so later
     * edits to that list appear on the next bind.
     */
    public void onDataChanged(ArrayList<AllContactsData> contactsData) {
        mContactsData = contactsData;
        notifyDataSetChanged();
    }

    @Override
    protected String getNumberText(AllContactsData contact) {
        // Copies the numbers so that removing empty entries leaves the contact's own list
        // untouched. For example, ["555", "", "777"] shows as "555, 777", and a list of only empty
        // strings shows as an empty string.
        ArrayList<String> numbers = new ArrayList<>(contact.getNumbers());
        numbers.removeAll(Collections.singleton(""));
        return TextUtils.join(", ", numbers);
    }

    @Override
    protected Fragment getFragmentToOpen(AllContactsData contact) {
        return ViewContactFragment.newInstance(contact);
    }
}

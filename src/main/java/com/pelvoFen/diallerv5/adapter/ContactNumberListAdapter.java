/*
 * Binds a list of contacts to RecyclerView rows showing a name and a number. A tap becomes a
 * fragment swap in the activity's parentFrame, with slide animations. Subclasses change only two
 * hooks: getNumberText decides what the number line shows, and getFragmentToOpen decides what a
 * tap opens. By default both use the contact's single number, and a tap opens the dial pad
 * prefilled with it.
 */
package com.pelvoFen.diallerv5.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;

import java.util.ArrayList;

/**
 * Rows of a name (or "VoIP" / "Mobile") and a number; a row opens the dial pad with its number.
 */
public class ContactNumberListAdapter extends RecyclerView.Adapter<ContactNumberListAdapter.Holder> {

    /**
     * Must be a FragmentActivity, since the click handler casts it to reach the support fragment
     * manager.
     */
    protected final Context mContext;
    /**
     * Protected and not final, so subclasses can fill it in their constructor or replace it.
     */
    protected ArrayList<AllContactsData> mContactsData;

    public ContactNumberListAdapter(Context context, ArrayList<AllContactsData> contactsData) {
        this.mContext = context;
        this.mContactsData = contactsData;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each bind sets a new listener on the holder's view, so a recycled holder opens the
        // contact it now shows.
        final AllContactsData contact = mContactsData.get(position);
        holder.contactsName.setText(contact.getName());
        holder.contactNumber.setText(getNumberText(contact));
        holder.itemView.setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
            // The first two are the enter and exit animations; the last two are the pop-enter and
            // pop-exit animations that setCustomAnimations takes.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            // Replace removes whatever fragment held parentFrame, so the list itself leaves the
            // screen when a row opens.
            fragmentTransaction.replace(R.id.parentFrame, getFragmentToOpen(contact));
            fragmentTransaction.commit();
        });
    }

    protected String getNumberText(AllContactsData contact) {
        return contact.getNumber();
    }

    protected Fragment getFragmentToOpen(AllContactsData contact) {
        return NumpadFragment.newInstance(contact.getNumber());
    }

    @Override
    public int getItemCount() {
        return mContactsData.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not search the view tree
     * each time.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final TextView contactsName, contactNumber;

        Holder(View itemView) {
            super(itemView);
            contactsName = itemView.findViewById(R.id.contacts_name);
            contactNumber = itemView.findViewById(R.id.contact_number);
        }
    }
}

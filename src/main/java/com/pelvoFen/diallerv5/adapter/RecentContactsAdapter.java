/*
 * Binds call-log entries to cards showing the call date, a computed duration, the contact photo or
 * the first letters of the name, and an icon for the call type. Each bind loads the photo from the
 * contacts provider on the calling thread through getPhoto. Tapping a card replaces the
 * parentFrame fragment with a NumpadFragment given that entry's number, so the context must be a
 * FragmentActivity.
 */
package com.pelvoFen.diallerv5.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.util.ImageConverter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class RecentContactsAdapter extends RecyclerView.Adapter<RecentContactsAdapter.Holder> {
    private static final String TAG = "RecentContactsAdapter";
    private ArrayList<AllContactsData> mAllContactsData;
    private Context mContext;
    /**
     * Shared by all binds and reset to null at the start of each photo lookup.
     */
    Bitmap bitmap = null;


    public RecentContactsAdapter(Context context, ArrayList<AllContactsData> mAllContactsData) {
        this.mAllContactsData = mAllContactsData;
        this.mContext = context;
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_contact_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        final AllContactsData allContactsData = mAllContactsData.get(position);

        // Stays zero, shown as "00:00:00", unless both times are positive and the end is after the
        // start.
        long callDuration = 0;
        holder.callTime.setText( allContactsData.getCallDate());

        if (allContactsData.getStartTime() > 0 && allContactsData.getCallEndTime() > 0) {
            NumberFormat mFormat = new DecimalFormat("00");

            // The times are treated as milliseconds: 3,725,000 gives 3725 s, so seconds 5, minutes
            // 62 % 60 = 2, hours 1, shown as "01:02:05". Hours wrap at 24, so 25 hours shows "01".
            callDuration = allContactsData.getCallEndTime() - allContactsData.getStartTime();

            if (callDuration > 0) {
                // calculating sec, min and hours in callDuration
                long seconds = (callDuration / 1000) % 60;
                long minutes = (callDuration / (60 * 1000)) % 60;
                long hours = (callDuration / (60 * 60 * 1000)) % 24;

                holder.callDuration.setText("Duration : " + mFormat.format(hours) + ":" + mFormat.format(minutes) + ":" + mFormat.format(seconds));

            } else {
                holder.callDuration.setText("Duration : 00:00:00");
            }
        } else {
            holder.callDuration.setText("Duration : 00:00:00");
        }

        // Cleared so a row with no contact id does not reuse the previous row's photo.
        bitmap = null;
        if (allContactsData.getContactId() != null) {
            // The id string must be numeric, or Long.parseLong throws NumberFormatException.
            bitmap = getPhoto(Long.parseLong(allContactsData.getContactId()));
        }

        if (bitmap != null) {
            // Passes a radius of 100 to ImageConverter.getRoundedCornerBitmap.
            holder.contact_image.setImageBitmap(ImageConverter.getRoundedCornerBitmap(bitmap, 100));

        } else {
            holder.contact_image.setImageResource(R.drawable.ic_launcher);
        }

        // A null or blank name, or "Unknown" in any case, shows the number instead, with the
        // initials text fixed to "Un".
        if (allContactsData.getName() == null || allContactsData.getName().trim().equals("") || allContactsData.getName().equalsIgnoreCase("Unknown")) {
            holder.contacts_name.setText(allContactsData.getNumber());
            holder.contact_text.setText("Unknown".substring(0, 2));
        } else {
            holder.contacts_name.setText(allContactsData.getName());
            // names shorter than two characters are shown whole
            holder.contact_text.setText(allContactsData.getName().substring(0, Math.min(2, allContactsData.getName().length())));
        }


        // Matches are exact after trimming and case-sensitive; any other value is only logged and
        // leaves the icon from whatever row the holder showed before.
        if (allContactsData.getCallType().trim().equals("incoming")) {
            holder.callType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_incoming));
        } else if (allContactsData.getCallType().trim().equals("outgoing")) {
            holder.callType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_outgoing));

        } else if (allContactsData.getCallType().trim().equals("missed")) {
            holder.callType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_missed));

        } else {
            Log.e(TAG, "Doesnot match anyhting");
        }

        // The position is read when the click happens, so the number matches the item the card
        // shows at that moment.
        holder.dataCard.setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.replace(R.id.parentFrame, NumpadFragment.newInstance(mAllContactsData.get(holder.getAdapterPosition()).getNumber()));
            fragmentTransaction.commit();
        });


    }


    @Override
    public int getItemCount() {
        return mAllContactsData.size();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the contact's photo stream through
     * ContactsContract.Contacts.openContactPhotoInputStream and decodes it. It returns null when
     * the contact has no photo, and decodeStream can also return null for data it cannot read. The
     * stream is closed after decoding; a failed close is only logged and the bitmap is still
     * returned.
     */
    public Bitmap getPhoto(long contactId) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);
        if (contactPhotoUri != null) {
            InputStream photoDataStream = ContactsContract.Contacts
                    .openContactPhotoInputStream(contentResolver, contactPhotoUri);
            if (photoDataStream != null) {
                Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
                try {
                    photoDataStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close the photo", e);
                }
                return photo;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Looks up the card's views once, when the row is created.
     */
    public class Holder extends RecyclerView.ViewHolder {
        ImageView contact_image, callType, info_button;
        TextView contacts_name, callDuration, callTime;
        TextView contact_text;
        CardView dataCard;

        public Holder(View itemView) {
            super(itemView);

            contact_image = (ImageView) itemView.findViewById(R.id.contact_image);
            contacts_name = (TextView) itemView.findViewById(R.id.contacts_name);
            callTime = (TextView) itemView.findViewById(R.id.callTime);
            dataCard = (CardView) itemView.findViewById(R.id.dataCard);
            callType = (ImageView) itemView.findViewById(R.id.callType);
            callDuration = (TextView) itemView.findViewById(R.id.callDuration);
            contact_text = (TextView) itemView.findViewById(R.id.contact_text);


        }
    }


}

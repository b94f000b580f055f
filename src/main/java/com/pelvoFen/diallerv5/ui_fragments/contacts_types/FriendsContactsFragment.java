/*
 * Fetches the user's friend contacts from a server and lists them in a RecyclerView. onCreateView
 * registers a receiver for the contact-uploaded action and prepares the list. onActivityCreated
 * stores the context and starts the first load, and each upload broadcast starts another.
 * loadFriendsData shows a blocking progress dialog, builds a query from the saved user name and
 * password, and queues a Volley GenericRequest parsed as Friends. Success shows the contacts of
 * the first response entry, failure shows a toast, and onDestroyView unregisters the receiver.
 */
package com.pelvoFen.diallerv5.ui_fragments.contacts_types;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.adapter.FriendsContactAdapter;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.friends.Friends;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;
import com.kaopiz.kprogresshud.KProgressHUD;

public class FriendsContactsFragment extends Fragment {

    private static final String TAG = "FriendsContactsFragment";
    /**
     * Set in onActivityCreated; the request callbacks use it to build the adapter and the toast.
     */
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Overwritten by each createProgressDialog call; the callbacks close their dialog through the
     * final local in loadFriendsData, not through this field.
     */
    private KProgressHUD progressDialog;
    private ContactUploadReciever contactUploadReciever;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_contact_data_view, container, false);
        contactUploadReciever = new ContactUploadReciever();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactUploadReciever, new IntentFilter("sip.dialer.aquasoftphone.CONTACT_UPLOADED"));
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext =getActivity();
        initData();
        setListeners();

    }

    void initViews(View view){
        recyclerView = view.findViewById(R.id.friendsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
    }

    void initData(){
        loadFriendsData();
    }

    void setListeners(){

    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until one of the request callbacks
     * dismisses it.
     */
    private KProgressHUD createProgressDialog() {
        progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Request sending to server...")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        return progressDialog;
    }

    public void loadFriendsData() {
        // each load dismisses its own dialog, also when a second load starts before the first answers
        final KProgressHUD progressDialog = createProgressDialog();
        // The dialog is shown before the request is queued, so it covers the whole wait.
        progressDialog.show();
        String url = "http://203.0.113.10/customer/dialerapi/index2.php";
        // Values come from shared preferences and fall back to empty strings; Uri.encode escapes
        // them so spaces or ampersands cannot split the query, e.g. a name "a b&c" is sent as
        // "a%20b%26c".
        url += "?username=" + Uri.encode(MyApplication.getPref().getString("user name",""));
        url += "&password=" + Uri.encode(MyApplication.getPref().getString("user pwd",""));
        url += "&type=sip&action=getloc";

        GenericRequest<Friends> contactsRequest = new GenericRequest<>(Constant.apiUrl(url), Friends.class, new Response.Listener<Friends>() {
            @Override
            public void onResponse(Friends response) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Contacts are shown only when the response, its list, its first entry and that
                // entry's contact list are all present and non-empty; otherwise the previous
                // adapter, or none, stays.
                if (response != null && response.getResponse() != null && !response.getResponse().isEmpty() && (response.getResponse()).get(0).getContacts() != null && (response.getResponse()).get(0).getContacts().size() > 0) {
                    // A new adapter replaces the old one on every successful load.
                    FriendsContactAdapter adapter = new FriendsContactAdapter(mContext, (response.getResponse()).get(0).getContacts());
                    recyclerView.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any VolleyError closes the dialog the same way as success, then shows a short
                // toast; the list is left as it was.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Toast.makeText(mContext, "Server not responding", Toast.LENGTH_SHORT).show();
            }
        });
        // Goes onto the shared app-wide queue; Volley delivers the listener calls later on the
        // main thread.
        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(contactsRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactUploadReciever);
    }

    private class ContactUploadReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            // Each broadcast starts a full reload with its own progress dialog.
            loadFriendsData();
        }
    }
}

/*
 * Fetches the refill history for the stored user name and password in one request and lists it.
 * GenericRequest is given RefillHistoryDao[].class, and its listener receives the array. A
 * non-empty array fills the list through RefillListViewAdapter; an empty or null array, or a
 * network error, only shows a short toast.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.adapter.RefillListViewAdapter;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.RefillHistoryDao;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;

import java.util.Arrays;

/** The user's refills: amount, currency, date and how they were paid. */
public class RefillHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the call history layout; its rateListview holds the rows, and txt_about_back
        // closes the screen.
        setContentView(R.layout.call_history_activity);
        final ListView list = (ListView) findViewById(R.id.rateListview);
        findViewById(R.id.txt_about_back).setOnClickListener(v -> finish());

        // Each credential is URL-encoded so that characters such as & or spaces cannot split the
        // query string; "a&b" is sent as "a%26b".
        String url = Constant.apiUrl("http://203.0.113.10/customer/dialerapi/index2.php?type=sip&action=refill-history"
                + "&username=" + Uri.encode(MyApplication.getPref().getString("user name", ""))
                + "&password=" + Uri.encode(MyApplication.getPref().getString("user pwd", "")));
        GenericRequest<RefillHistoryDao[]> request = new GenericRequest<>(url, RefillHistoryDao[].class,
                new Response.Listener<RefillHistoryDao[]>() {
                    @Override
                    public void onResponse(RefillHistoryDao[] response) {
                        // A null array and a zero-length array share one branch: the list stays
                        // empty and the no-record message shows.
                        if (response != null && response.length > 0) {
                            // Arrays.asList wraps the array without copying, so the adapter reads
                            // the response's own elements.
                            list.setAdapter(new RefillListViewAdapter(RefillHistoryActivity.this, Arrays.asList(response)));
                        } else {
                            Toast.makeText(RefillHistoryActivity.this, "Sorry, no record found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> Toast.makeText(this, "Server not responding", Toast.LENGTH_SHORT).show());
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        VolleyRequestQueue.getInstance(this).getRequestQueue().add(request);
    }
}

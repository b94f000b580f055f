/*
 * Sends a voucher PIN, with the saved user name and password, to the dialer API and shows the
 * server's message. The answer arrives as a BlanceDao array. When the first entry's status is "1",
 * its balance and currency are copied into NumpadFragment's static fields, which are shared by
 * every screen in the process.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.BlanceDao;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;

/** Refills the balance with a voucher PIN. */
public class VoucherRefillActivity extends Activity {

    private EditText editvoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as requestWindowFeature throws once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher_refill);
        editvoucher = (EditText) findViewById(R.id.editvoucher);
        findViewById(R.id.txt_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_Submit_voucher).setOnClickListener(v -> submitVoucher());
    }

    private void submitVoucher() {
        // Trimmed so a PIN of only spaces counts as empty and is never sent; "  1234 " goes out as
        // "1234".
        String pin = editvoucher.getText().toString().trim();
        if (pin.length() == 0) {
            Toast.makeText(this, "Please Enter Voucher Number", Toast.LENGTH_LONG).show();
            return;
        }
        // Each value is URL-encoded separately, so a PIN containing symbols stays one query
        // parameter.
        String url = Constant.apiUrl("http://203.0.113.20/customer/dialerapi/index2.php?type=sip&action=voucher"
                + "&username=" + Uri.encode(MyApplication.getPref().getString("user name", ""))
                + "&password=" + Uri.encode(MyApplication.getPref().getString("user pwd", ""))
                + "&pin=" + Uri.encode(pin));
        GenericRequest<BlanceDao[]> request = new GenericRequest<>(url, BlanceDao[].class,
                new Response.Listener<BlanceDao[]>() {
                    @Override
                    public void onResponse(BlanceDao[] response) {
                        // Only the first entry is read; a null or empty array shows nothing at
                        // all.
                        if (response != null && response.length > 0) {
                            // Status is compared as the string "1". Any other value leaves the
                            // stored balance untouched, but msg is still shown, so the user sees
                            // the server's reason.
                            if (response[0].getStatus().equals("1")) {
                                NumpadFragment.balanceString = response[0].getBal();
                                NumpadFragment.currencyString = response[0].getCur();
                            }
                            Toast.makeText(VoucherRefillActivity.this, response[0].getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, error -> Toast.makeText(this, "Server not responding", Toast.LENGTH_SHORT).show());
        VolleyRequestQueue.getInstance(this).getRequestQueue().add(request);
    }
}

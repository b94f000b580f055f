/*
 * Shows a top-up screen where the user picks a recharge amount, sees it raised by a card fee, and
 * after confirming hands the fee-inclusive price to PayActivity. When PayActivity returns
 * RESULT_OK, setUpdatedPayment reports the base amount to the server with the stored credentials
 * and a hash. On a reply status of "1" it writes the new balance and currency into
 * NumpadFragment's static fields and refreshes the credit label. The chosen amount stays in the
 * paypalamount field between the button click and the activity result, so a card click must happen
 * before any successful result is handled.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.BlanceDao;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;

import java.net.URLEncoder;
import java.util.Currency;

public class SelectAmountActivity extends Activity {
    RelativeLayout top_layout = null;
    private TextView txt_online_status = null;
    private TextView txt_balance = null;
    private static final int REQUEST_PAYPAL_PAYMENT = 20;
    private RadioButton radiopaypalButton;
    /**
     * Recharge amount as a whole-dollar string from "5" to "100", set by the card button and read
     * later by setUpdatedPayment for the amount fields and the hash.
     */
    String paypalamount;
    String callButtonString = null;

    private RadioGroup radiopaypalGroup;

    private String paypal_posting_url=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_amount);

        Button card_pay;


        top_layout = (RelativeLayout) findViewById(R.id.top_layout);


        txt_online_status = (TextView) findViewById(R.id.txt_online_status);

        txt_balance = (TextView) findViewById(R.id.txt_balance);

        card_pay =  (Button) findViewById(R.id.btn_continue_card);

        radiopaypalGroup = (RadioGroup)findViewById(R.id.radiopaypalGroup);


        // The indicator shows the registration flag as it was when the screen was created and is
        // not refreshed while the screen stays open.
        if (CallManager.Instance().regist) {
            txt_online_status.setBackgroundResource(R.drawable.online);
        } else {
            txt_online_status.setBackgroundResource(R.drawable.offline);
        }

        // Credit is shown only when the stored balance has more than one character, so a null,
        // empty or single-character value leaves the label as laid out.
        if (!(NumpadFragment.balanceString == null || NumpadFragment.balanceString.length() <= 1)) {
            String currencyString = SettingsFragment.getCurrencySymbol(NumpadFragment.currencyString);
            txt_balance.setText("Credit : " + currencyString + " " + NumpadFragment.balanceString);
        }

        // Tapping the top area closes the screen without any payment.
        top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });



        card_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callButtonString = "card";
                // The checked button's label picks the amount; the match ignores case but must
                // otherwise equal one of the five listed texts exactly.
                int selectedId = radiopaypalGroup.getCheckedRadioButtonId();
                radiopaypalButton = (RadioButton) findViewById(selectedId);
                if (radiopaypalButton.getText().toString().equalsIgnoreCase("$5.00")) {
                    paypalamount = "5";
                } else if (radiopaypalButton.getText().toString().equalsIgnoreCase("$10.00")) {
                    paypalamount = "10";
                } else if (radiopaypalButton.getText().toString().equalsIgnoreCase("$25.00")) {
                    paypalamount = "25";
                } else if (radiopaypalButton.getText().toString().equalsIgnoreCase("$50.00")) {
                    paypalamount = "50";
                } else if (radiopaypalButton.getText().toString().equalsIgnoreCase("$100.00")) {
                    paypalamount = "100";
                }

                // amount plus 2.9% card charge and a fixed 0.30 fee, rounded to cents
                int paidAmount = Integer.valueOf(paypalamount);
                // Worked example: $10 gives 10 + 0.29 + 0.3 = 10.59 and $100 gives 103.2; rounding
                // to cents multiplies by 100, rounds to the nearest long and divides back.
                double totalPaypalPay = paidAmount + (paidAmount * 2.9 / 100.0 + 0.3);
                totalPaypalPay = (Math.round(totalPaypalPay * 100.0)) / 100.0;

                // String.valueOf drops trailing zeros, so 103.2 is passed on as "103.2", not
                // "103.20".
                final String submittedPayment = String.valueOf(totalPaypalPay);

                AlertDialog.Builder builder = new AlertDialog.Builder(SelectAmountActivity.this);
                builder.setMessage(Html.fromHtml("<font color='#FF8041'>Confirm payment of $" + submittedPayment + " for recharge amount $" + paypalamount + " ???</font>"));
                builder.setPositiveButton(R.string.text_yes,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(SelectAmountActivity.this, PayActivity.class);
                        // PayActivity receives the fee-inclusive total, while setUpdatedPayment
                        // later sends only the base amount.
                        intent.putExtra("plan_price", submittedPayment);
                        intent.putExtra("plan_name", "Testing Stripe");
                        startActivityForResult(intent, REQUEST_PAYPAL_PAYMENT);

                    }
                });
                builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the payment screen's result is handled; result codes other than OK and canceled are
        // ignored.
        if (requestCode == REQUEST_PAYPAL_PAYMENT) {
            if (resultCode == RESULT_OK) {
                setUpdatedPayment();
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("paymentExample", "The user canceled.");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void setUpdatedPayment(){
        try {
            // The current time in milliseconds is the transaction id; the same value is part of
            // the hash input and is also sent as hash2.
            String transaction_id = System.currentTimeMillis()+"";

            // The hash input joins stored username, transaction id, stored password, base amount
            // and a fixed salt text in that order; changing the order or any part changes the
            // hash.
            String hash = Constant.MD5(MyApplication.getPref().getString("user name", "") + transaction_id +   MyApplication.getPref().getString("user pwd", "") + paypalamount + "RECHARGE_HASH_SALT");



            // Username, password and src_id are URL-encoded as UTF-8; the amount is plain digits
            // and goes in unencoded, both as amount and as amountusd, with USD as currency.
            paypal_posting_url= "http://203.0.113.10/customer/dialerapi/payment_new.php?type=cc&action=payment&username="+ URLEncoder.encode(MyApplication.getPref().getString("user name", ""), "UTF-8")+"&password="+ URLEncoder.encode(MyApplication.getPref().getString("user pwd", ""), "UTF-8")+"&amount="+paypalamount+"&curamount=USD&amountusd="+paypalamount+"&curamountusd=USD&hash="+hash+"&hash2="+ transaction_id+"&src_id="+ URLEncoder.encode(MyApplication.getPref().getString("src_id", ""), "UTF-8");

        } catch (Exception e) {

        }



        GenericRequest request = new GenericRequest(Constant.apiUrl(paypal_posting_url), BlanceDao[].class,
                new Response.Listener<BlanceDao[]>() {
                    @Override
                    public void onResponse(BlanceDao[] response) {

                        // Only the first element of the parsed array is used; a null or empty
                        // reply does nothing.
                        if (response != null && response.length > 0) {
                            BlanceDao blanceDao = response[0];


                            if (blanceDao.getStatus().equals("1")) {
                                Toast.makeText(SelectAmountActivity.this, blanceDao.getMsg(), Toast.LENGTH_SHORT).show();
                                // These static fields are what onCreate reads, so the next time
                                // this screen opens it shows the new balance.
                                NumpadFragment.balanceString =blanceDao.getBal() ;
                                NumpadFragment.currencyString=blanceDao.getCur() ;

                                if (!(NumpadFragment.balanceString == null || NumpadFragment.balanceString.length() <= 1)) {
                                    // Here the currency string is shown as received instead of
                                    // being mapped through getCurrencySymbol as in onCreate.
                                    txt_balance.setText("Credit : " + NumpadFragment.currencyString + " " + NumpadFragment.balanceString);
                                }
                            }else{
                                Toast.makeText(SelectAmountActivity.this, blanceDao.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The request runs asynchronously on the shared Volley queue, and the listeners above run
        // once it completes.
        VolleyRequestQueue.getInstance(SelectAmountActivity.this).getRequestQueue().add(request);
    }




    /**
     * Maps an ISO 4217 code to its symbol; a null or unrecognised code makes Currency.getInstance
     * throw, and the code itself is returned unchanged.
     */
    public String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            return currencyCode;
        }
    }






}

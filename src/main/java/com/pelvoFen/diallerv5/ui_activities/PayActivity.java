/*
 * Shows the plan name and price passed in as extras and charges the card when Pay is tapped. It
 * closes with RESULT_OK on success, or with RESULT_CANCELED after a failure message.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cardpay.CardBilling;
import com.pelvoFen.diallerv5.R;

/**
 * Takes the card payment of a refill plan; SelectAmountActivity credits it when the result is OK.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Both extras are read as strings; the price is shown with a leading "$", so "5" reads
        // "$5".
        final String planName = getIntent().getStringExtra("plan_name");
        final String planPrice = getIntent().getStringExtra("plan_price");
        ((TextView) findViewById(R.id.plan_name)).setText(planName);
        ((TextView) findViewById(R.id.plan_price)).setText("$" + planPrice);
        findViewById(R.id.btn_pay).setOnClickListener(v -> {
            // The charge call runs in the click handler, on the main thread, and its boolean alone
            // decides the result.
            if (CardBilling.charge(planName, planPrice)) {
                setResult(RESULT_OK);
            } else {
                Toast.makeText(this, "The payment was not taken", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
            // Reached on both paths, so each tap ends the screen with a result set.
            finish();
        });
    }
}

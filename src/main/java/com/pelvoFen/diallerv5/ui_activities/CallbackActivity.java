/*
 * Dialog-style screen for editing the callback number, prefilled from the callbacknum preference.
 * Submitting a non-empty value stores it under both callbacknum and cli, confirms with a toast and
 * closes the screen; an empty field only shows a prompt and keeps the screen open.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;

public class CallbackActivity extends Activity implements View.OnClickListener {

	ProgressDialog pd;
	EditText editvoucher = null;
	TextView txt_back = null;
	Button btn_Submit_voucher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_callback);
		// Touches outside the window don't dismiss it; the back view or a successful submit closes
		// the screen.
		setFinishOnTouchOutside(false);
		initViews();
		setListeners();
	}

	private void initViews() {

		txt_back = (TextView) findViewById(R.id.txt_back);
		editvoucher = (EditText) findViewById(R.id.editvoucher);
		btn_Submit_voucher = (Button) findViewById(R.id.btn_Submit_voucher);
		// A stored number of one character or less isn't prefilled, so the field keeps its layout
		// content.
		if (MyApplication.getPref().getString("callbacknum", "").length() > 1) {
			editvoucher.setText(MyApplication.getPref().getString("callbacknum", ""));
		}
	}

	private void saveCallbackNumber() {
		if (editvoucher.getText().toString().length() == 0) {
			Toast.makeText(this, "Please Enter Callback Number",
					Toast.LENGTH_LONG).show();
	} else {
		// The same value is also written to cli, so any reader of that key sees the new callback
		// number too; each write commits separately.
		MyApplication.getPref().edit().putString("callbacknum", editvoucher.getText().toString()).commit();
		MyApplication.getPref().edit().putString("cli", editvoucher.getText().toString()).commit();
		Toast.makeText(this, "call back number has been changed", Toast.LENGTH_SHORT).show();
		finish();
	}
	}

	private void setListeners() {
		txt_back.setOnClickListener(this);
		btn_Submit_voucher.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.btn_Submit_voucher:
			saveCallbackNumber();
			break;
		}
	}
}

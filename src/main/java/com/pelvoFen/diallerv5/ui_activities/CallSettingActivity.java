/*
 * Lets the user choose between internet calling and access-number calling, stored as "wifi" or
 * "access" under the call_mode preference. onCreate runs initViews before initData and
 * setListeners, because both of those use the button fields that initViews looks up. initViews
 * also fills the header with registration state and credit. onClick saves the chosen mode at once
 * and swaps the two button backgrounds so that one button shows as selected.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.util.CallManager;

public class CallSettingActivity extends Activity implements View.OnClickListener {
	TextView txt_back;
	private TextView txt_online_status = null;
	private TextView txt_balance = null;
	private Button btn_wifi = null;
	private Button btn_access_no = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_call_setting);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		txt_online_status = (TextView) findViewById(R.id.txt_online_status);
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		btn_wifi = (Button) findViewById(R.id.btn_wifi);
		btn_access_no = (Button) findViewById(R.id.btn_access_no);
		txt_back = (TextView) findViewById(R.id.txt_back);

		if (CallManager.Instance().regist) {
			txt_online_status.setBackgroundResource(R.drawable.online);
		} else {
			txt_online_status.setBackgroundResource(R.drawable.offline);
		}
		// Credit appears only when the balance string has more than one character; otherwise the
		// view keeps its layout text.
		if (NumpadFragment.balanceString != null
				&& NumpadFragment.balanceString.length() > 1) {
			
			String currSymbol = SettingsFragment.getCurrencySymbol(NumpadFragment.currencyString);
			txt_balance.setText("Credit : " +currSymbol + " "+ NumpadFragment.balanceString);
			
		}

	}

	private void setListeners() {
		txt_back.setOnClickListener(this);
		btn_wifi.setOnClickListener(this);
		btn_access_no.setOnClickListener(this);
	}

	private void initData() {
		// A missing preference defaults to wifi, so a fresh install shows internet mode as
		// selected. A stored value other than wifi or access matches neither check and leaves both
		// buttons with their layout backgrounds.
		if (MyApplication.getPref().getString("call_mode", "wifi").equalsIgnoreCase("wifi")) {
			btn_wifi.setBackgroundResource(R.drawable.call_mode_wifi_sel);
			btn_access_no.setBackgroundResource(R.drawable.call_mode_acc);
		}
		if (MyApplication.getPref().getString("call_mode","wifi").equalsIgnoreCase("access")) {
			btn_wifi.setBackgroundResource(R.drawable.call_mode_wifi);
			btn_access_no.setBackgroundResource(R.drawable.call_mode_acc_sel);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.btn_wifi:
			// commit writes synchronously, so the choice is saved before the confirming toast
			// appears.
			MyApplication.getPref().edit().putString("call_mode", "wifi").commit();
			btn_wifi.setBackgroundResource(R.drawable.call_mode_wifi_sel);
			btn_access_no.setBackgroundResource(R.drawable.call_mode_acc);
			Toast.makeText(this, "Internet mode is selected", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_access_no:
			MyApplication.getPref().edit().putString("call_mode", "access").commit();
			btn_wifi.setBackgroundResource(R.drawable.call_mode_wifi);
			btn_access_no.setBackgroundResource(R.drawable.call_mode_acc_sel);
			Toast.makeText(this, "Access number mode is selected",Toast.LENGTH_SHORT).show();
			break;
		}
	}
}

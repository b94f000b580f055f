package com.pelvoFen.diallerv5.ui_activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.util.Constant;

/**
 * This is the main activity Balance transfer screen contains 3 tabbed screens
 * N - National Transfer, I - Internatioal Transfer, C - Cash out.
 * 
 */
public class BalanceTranferMain extends TabActivity {
	
	TextView buttonBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balance_tranfer_main);
		buttonBack=(TextView)findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*
				 * Setting the value of flagMovingContactScreenFromBTScreen to false
				 */
				Constant.flagMovingContactScreenFromBTScreen=false;
				finish();
			}
		});
		TabHost tabHost = getTabHost();

		Resources res = getResources();
		TabSpec nationalSpec, internationalSpec, cashOutSpec; // TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, NationalTranfer.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		
		nationalSpec = tabHost.newTabSpec("National Tranfer").setIndicator(getResources().getString(R.string.national),res.getDrawable(R.drawable.national_selector)) .setContent(intent);
		
		intent = new Intent().setClass(this, InternationalTranfer.class);
		internationalSpec = tabHost.newTabSpec("International Transfer").setIndicator(getResources().getString(R.string.international), res.getDrawable(R.drawable.national_selector)).setContent(intent);
					
		intent = new Intent().setClass(this, CashOut.class);
		cashOutSpec = tabHost.newTabSpec("Cashout").setIndicator(getResources().getString(R.string.cashout),res.getDrawable(R.drawable.national_selector)).setContent(intent);
											
		tabHost.addTab(nationalSpec);
		tabHost.addTab(internationalSpec);
		tabHost.addTab(cashOutSpec);

		/*
		 * If value of flagForProductList is true tab position set
		 * to the International Else the initial tab
		 * is set
		 */
		if (Constant.flagForProductList) {
			tabHost.setCurrentTab(1);
			Constant.flagForProductList = false;
		} else {
			tabHost.setCurrentTab(0);
		}
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(15);
			
		}

	}

	@Override
	public void onBackPressed() {
		
		/*
		 * Setting the value of flagMovingContactScreenFromBTScreen to 'false' 
		 */
	    super.onBackPressed();
		Constant.flagMovingContactScreenFromBTScreen=false;
	   }
}

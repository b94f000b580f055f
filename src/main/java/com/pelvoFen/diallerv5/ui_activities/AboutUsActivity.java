/*
 * Shows a fixed about page with a back link that closes the activity, plus a header showing SIP
 * registration state and account credit. Both header values are read once in onCreate from static
 * state held by CallManager and NumpadFragment, so they don't refresh while the page stays open.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.util.CallManager;

public class AboutUsActivity extends Activity {

	TextView txt_back;
	TextView aboutusContent;
	private TextView txt_online_status = null;
	private TextView txt_balance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_page);
		txt_back = (TextView) findViewById(R.id.txt_back);
		txt_online_status = (TextView) findViewById(R.id.txt_online_status);
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		// The online or offline badge reflects the registration flag as it was when the page was
		// created.
		if (CallManager.Instance().regist) {
			txt_online_status.setBackgroundResource(R.drawable.online);
		} else {
			txt_online_status.setBackgroundResource(R.drawable.offline);
		}
		// Credit is shown only for a balance string longer than one character; a null or
		// one-character balance leaves the view as laid out. Otherwise the text reads "Credit :
		// <symbol> <balance>", with the symbol looked up from the stored currency code.
		if (NumpadFragment.balanceString != null
				&& NumpadFragment.balanceString.length() > 1) {
			
			String currSymbol = SettingsFragment	.getCurrencySymbol(NumpadFragment.currencyString);
			txt_balance.setText("Credit : " +currSymbol + " "+ NumpadFragment.balanceString);
			
		}
		aboutusContent=(TextView)findViewById(R.id.about_txt);
		aboutusContent.setText(Html.fromHtml("<body><h1>VoiceDial Version : 2.0</h1><p>Copyright <strong>Sample Software LLC</strong></p><p>This software is protected by number of laws.<br/>Copyright 2015 <strong>Sample Software LLC</strong></p><p>Licensed under the Apache License, Version 2.0 .<br/>you may not use this file except in compliance with the License.<br/>You may obtain a copy of the License at<br/><a href=\"http://www.apache.org/licenses/LICENSE-2.0\">http://www.apache.org/licenses/LICENSE-2.0</a></p><p>Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS,WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.</p><p>See the License for the specific language governing permissions and limitations under the License.</p><p>For any concerns and more information please contact <a href = \"info@voicedial.example\">info@voicedial.example</a></p></body>"));
			// LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps;
			// without it they render as styled text that can't be followed.
			aboutusContent.setMovementMethod(LinkMovementMethod.getInstance());
		// The back view simply finishes, returning to whatever screen opened this page.
		txt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Takes free-text feedback in a dialog-style screen without a title bar and posts it with the
 * stored credentials through a Volley GenericRequest, which parses the reply into a FeedbackDao.
 * The back label closes the screen, and the submit button validates the text and queues the
 * request. Any non-null reply shows the server's message and closes the screen. A network or parse
 * error only shows a toast and leaves the typed text in place for another try.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.FeedbackDao;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	EditText editFeedback = null;
	TextView txt_back = null;
	Button btn_Submit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_feeback_dialog);
		// Touching outside the dialog does nothing, so only the back label or a non-null reply
		// closes it.
		setFinishOnTouchOutside(false);
		initViews();
		setListeners();
	}
	
	private void initViews(){
		txt_back = (TextView)findViewById(R.id.txt_back);
		editFeedback = (EditText)findViewById(R.id.editFeedback); 
		btn_Submit = (Button)findViewById(R.id.btn_Submit);
	}

	private void sendFeedback(){

		// Text that is empty after trimming never reaches the network and only prompts the user.
		if(!editFeedback.getText().toString().trim().equals("") && !editFeedback.getText().toString().trim().equals(null)){
			String stringUrl = Constant.apiUrl("http://203.0.113.10/customer/dialerapi/feedback.php?username="+Uri.encode(MyApplication.getPref().getString("user name", ""))+"&password="+Uri.encode(MyApplication.getPref().getString("user pwd", ""))+"&msg="+Uri.encode(editFeedback.getText().toString().trim()));
			// Every query value has already gone through Uri.encode; this converts any literal
			// spaces left in the full URL to %20.
			stringUrl = stringUrl.replaceAll(" ", "%20");
			GenericRequest<FeedbackDao> feedback = new GenericRequest<FeedbackDao>(stringUrl, FeedbackDao.class,
					new Response.Listener<FeedbackDao>() {
						@Override
						public void onResponse(FeedbackDao response) {
							// A null reply is ignored, and the screen stays open.
							if(response!=null)
							{
								// Both status branches show the server message and finish, so the
								// status only affects which text appears.
								if(response.getStatus().equals("1")){
									Toast.makeText(FeedbackActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(FeedbackActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(FeedbackActivity.this, "Server not responding", Toast.LENGTH_SHORT).show();
						}
					});
			// Uses the shared queue from the VolleyRequestQueue singleton; Volley delivers both
			// listeners on the main thread.
			VolleyRequestQueue.getInstance(FeedbackActivity.this).getRequestQueue().add(feedback);
		}else{
			Toast.makeText(FeedbackActivity.this, "Please Enter Feedback and then try again.", Toast.LENGTH_LONG).show();
		}

	}
	
	private void setListeners(){
		txt_back.setOnClickListener(this);
		btn_Submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.txt_back :{
			finish();
			break;
		}
		case R.id.btn_Submit :{
			sendFeedback();
			break;
		}
		}
	}
}

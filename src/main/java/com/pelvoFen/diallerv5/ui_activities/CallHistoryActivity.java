/*
 * Fetches the user's call history from the dialer HTTP API and shows it in a list. onCreate builds
 * the request URL from the stored user name and password and runs GetHistoryData, which shows a
 * blocking progress dialog and reads the whole response body on a background thread. It then
 * parses that body on the UI thread as a JSON array into CallHistoryDao rows for
 * CallListViewAdapter. Network failures surface as a toast, and the back view just finishes the
 * activity.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.adapter.CallListViewAdapter;
import com.pelvoFen.diallerv5.model.CallHistoryDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CallHistoryActivity extends Activity {
	CallListViewAdapter adapter;
	ListView list;
	TextView txt_about_back = null;
	ProgressDialog pdial = null;
	/**
	 * Replaced by a new list on each successful parse; it stays null until a response has been
	 * parsed.
	 */
	public ArrayList<CallHistoryDao> listcallHistory=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history_activity);
		list = (ListView) findViewById(R.id.rateListview);
		txt_about_back = (TextView) findViewById(R.id.txt_about_back);

		// Credentials are URL-encoded as UTF-8 so characters such as & or spaces can't break the
		// query, and missing preferences fall back to empty strings. Any exception while building
		// the URL is only logged and no request is made, so the list stays empty.
		try {
			GetHistoryData historyData = new GetHistoryData();
			historyData.execute(new URL(Constant.apiUrl("http://203.0.113.10/customer/dialerapi/index2.php?username="
					+ URLEncoder.encode(MyApplication.getPref().getString("user name", ""), "UTF-8") + "&password="
					+ URLEncoder.encode(MyApplication.getPref().getString("user pwd", ""), "UTF-8")
					+ "&type=sip&action=call-history")));
		} catch (Exception e) {
			Log.e(getPackageName() + "Alex", "Malformed URL", e);
		}

		txt_about_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class GetHistoryData extends AsyncTask<URL, Void, String> {
		/**
		 * Kept as fields so the finally block can close the stream opened in the try; data stays
		 * null when the read fails, which onPostExecute treats as no result.
		 */
		InputStream inputStream = null;
		String data = null;

		protected void onPreExecute() {
			pdial = new ProgressDialog(CallHistoryActivity.this);
			// Neither back nor an outside touch dismisses the dialog; it waits for onPostExecute.
			pdial.setCancelable(false);
			pdial.setCanceledOnTouchOutside(false);
			pdial.setMessage("Please wait...");
			pdial.show();
		}

		@Override
		protected String doInBackground(URL... params) {
			try {

				// The query carries the password, so only the path is printed
				System.out.println("the opcode url is " + params[0].getPath());
				StringBuilder stringBuilder = new StringBuilder();
				// readLine drops line breaks, so the body is joined into one line; JSON parsing
				// doesn't need the breaks between tokens.
				inputStream = params[0].openConnection().getInputStream();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				data = stringBuilder.toString();

			} catch (NullPointerException e) {

				System.out.println("null pointer exception " + e.toString());

				// Toasts must be shown on the UI thread, so this background method posts the
				// message through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CallHistoryActivity.this,
								"Server not responding", Toast.LENGTH_SHORT).show();
					}
				});

			} catch (IOException e) {

				System.out.println("io exception exception " + e.toString());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CallHistoryActivity.this,
								"Server not responding", Toast.LENGTH_SHORT).show();
					}
				});

			} finally {

				try {

					if (inputStream != null) {

						inputStream.close();
					}
				} catch (IOException e) {
					Log.e(getApplication().getPackageName() + "Alex",
							"Input Stream not opened", e);
					finish();
				} catch (NullPointerException e) {
					Log.e(getApplication().getPackageName() + "Alex",
							"Input Stream not opened", e);
					finish();
				}
			}
			return data;
		}

		protected void onPostExecute(String result) {
			try {
				System.out.println("the JSON result is " + result);
				// A null result means the read failed and a toast has already been shown, so only
				// the dialog is dismissed.
				if (result != null) {
					pdial.dismiss();
					try {
						JSONArray jsonarray = new JSONArray(result);
						
						listcallHistory = new ArrayList<CallHistoryDao>();
						if (listcallHistory.size() > 0) {
							listcallHistory.clear();
						}
						if (jsonarray != null && jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {

								// Each row gets its array index as id, so the third element gets
								// "2". getString throws JSONException for a missing key, which
								// abandons the whole parse and shows the parsing-error toast.
								CallHistoryDao callHistoryDao = new CallHistoryDao(""
										+ i, jsonarray.getJSONObject(i)
										.getString("starttime"), jsonarray
										.getJSONObject(i).getString("called"),
										jsonarray.getJSONObject(i).getString(
												"duration"), jsonarray
												.getJSONObject(i).getString(
														"bill"), jsonarray
												.getJSONObject(i).getString(
														"status"));
								listcallHistory.add(callHistoryDao);

							}
						}else
						{
							Toast.makeText(CallHistoryActivity.this, "Json parsing Error",Toast.LENGTH_LONG).show();
						}
						// The first row's status decides for the whole list: only "1"
						// (case-insensitive) attaches the adapter. Any other status shows the
						// no-record toast, and an empty array shows both the parsing-error and the
						// no-record toasts.
						if (!listcallHistory.isEmpty() && listcallHistory.get(0).getStatus().equalsIgnoreCase("1")) {
							adapter = new CallListViewAdapter(CallHistoryActivity.this, listcallHistory);
							list.setAdapter(adapter);
						} else {
							Toast.makeText(CallHistoryActivity.this, "Sorry, no record found.", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(CallHistoryActivity.this, "Json parsing Error",Toast.LENGTH_LONG).show();
					}
				} else {
					pdial.dismiss();
				}
			} catch (NullPointerException e) {
				Log.e(getPackageName()
						+ "Sam Taylor", "Null Pointer Exception", e);
				System.out.println("null pointer exception " + e.toString());
				Toast.makeText(CallHistoryActivity.this,
						"Server not Responding", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Sends a cash-out request for the amount, receiver and receiver name typed on screen, using the
 * user name and password stored in preferences and the currency that NumpadFragment holds when the
 * screen opens. The click handler checks the fields, builds a GET URL with a hex MD5 digest over
 * the request values, and starts BalanceTransferBackgorund with it. That task shows the progress
 * dialog kept in pd, reads the whole response off the main thread, then parses it as JSON on the
 * main thread and shows a toast. pd is created in onPreExecute and dismissed in onPostExecute.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOut extends Activity {
	EditText editReceiverName,editAmount,editReceiver;
	Button buttonTransferSubmit;
	/**
	 * Read once in onCreate, so changes to the stored credentials or the selected currency made
	 * while this screen is open are not picked up.
	 */
	String username,password,currency;
	ProgressDialog pd;
	/**
	 * Only mixed into the digest input; it never appears in the URL itself.
	 */
	String secretKey = "YOUR_SECRET_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashout);
		initView();
		username = MyApplication.getPref().getString("user name", "");
		password = MyApplication.getPref().getString("user pwd", "");
		currency = NumpadFragment.currencyString;
		buttonTransferSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lengths are checked before trimming, so a field holding only spaces passes here
				// even though its trimmed value is empty.
				if(editAmount.getText().toString().length()>=1 &&  editReceiver.getText().toString().length()>=1 &&  editReceiverName.getText().toString().length()>=1 ){
					URL url=null;
					// The digest input is the concatenation of user name, password, trimmed
					// amount, currency, trimmed receiver and key, in that order; the receiver name
					// is not part of it, and any change in order or content changes data4.
					String md5String = username + password + editAmount.getText().toString().trim() + currency + editReceiver.getText().toString().trim() + secretKey;
					String data4 = MD5(md5String);
					// data4 is left unencoded because MD5 returns only hex digits.
					String stringUrl = "http://203.0.113.10/customer/dialerapi/cashout.php?act=cash&username=" + Uri.encode(username) + "&password="+ Uri.encode(password) + "&data1=" + Uri.encode(editAmount.getText().toString().trim()) + "&data2=" + Uri.encode(editReceiver.getText().toString().trim()) + "&data3=" + Uri.encode(editReceiverName.getText().toString().trim()) + "&data4=" + data4 + "&cur=" + Uri.encode(currency);
					stringUrl=stringUrl.replaceAll(" ", "");
					try {
						url = new URL(Constant.apiUrl(stringUrl));	
						BalanceTransferBackgorund transferPayment=new BalanceTransferBackgorund();
						transferPayment.execute(url);
					} catch (Exception e) {
						Log.e(getPackageName()+"Dialer", "Malformed URL",e);
					}
					
				}
				else{
					Toast.makeText(CashOut.this, "Please fill all fields", Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	/**
	 * Returns true only when the stored balance minus the entered amount is at least 0.5. For
	 * example, 10 − 9.6 = 0.4 gives false and 10 − 9.5 = 0.5 gives true. An empty or non-numeric
	 * value throws NumberFormatException.
	 */
	public boolean checkUserBalance(){
		String useraccountBalance=MyApplication.getPref().getString("account_balance", "");
		double differenceBal=Double.parseDouble(useraccountBalance)-Double.parseDouble(editAmount.getText().toString().trim());
		if(differenceBal < 0.5){
			return false;
		}
		else{
			return true;
		}

	}
	
	/**
	 * Hashes the string's bytes in the platform default charset. Each byte becomes two lowercase
	 * hex digits: OR-ing with 0x100 forces three hex characters and substring(1,3) keeps the last
	 * two, so 0x0A becomes "10a" and then "0a". The result is 32 characters long, or null if MD5
	 * is unavailable.
	 */
	public String MD5(String md5) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] array = md.digest(md5.getBytes());
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < array.length; ++i) {
	          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
	       }
	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	    }
	    return null;
	}

	/**
	 * Must run after setContentView and before the click listener is attached, because the
	 * listener uses these views.
	 */
	private void initView() {
		editAmount=(EditText) findViewById(R.id.editAmount);
		editReceiver=(EditText) findViewById(R.id.editReceiver);
		editReceiverName=(EditText) findViewById(R.id.editReceiverName);
		buttonTransferSubmit=(Button) findViewById(R.id.buttonTransferSubmit);
		
	}
	
	//---------------------------- Background Transfer Balance AsynTask Start--------------------------
	class BalanceTransferBackgorund extends AsyncTask<URL, Void, String> {
		/**
		 * Kept as a field so the finally block can close the stream whichever way the read ends.
		 */
		InputStream inp = null;
		/**
		 * Stays null if the connection or read throws, and onPostExecute then reports "Server not
		 * responding".
		 */
		String result = null;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CashOut.this);
			pd.setMessage("Please wait..");
			pd.show();
		}
		
		@Override
		protected String doInBackground(URL... arg0) {
			try {
				System.out.println("the opcode url is " + arg0[0].getPath());
				StringBuilder sb = new StringBuilder();
				URLConnection conn = arg0[0].openConnection();
				inp = conn.getInputStream();
				// Lines are joined without separators, which still leaves one parseable JSON
				// string.
				BufferedReader bReader = new BufferedReader(new InputStreamReader(inp));
				String line;
				while ((line = bReader.readLine()) != null) {
					sb.append(line);
				}
				result  = sb.toString();

			} catch (NullPointerException e) {
				System.out.println("null pointer exception " + e.toString());
			}catch (IOException e) {
				System.out.println("io exception exception " + e.toString());
			}
			finally {
				try {
					if (inp != null)
						inp.close();
				} catch (IOException e) {
					Log.e(getApplication().getPackageName() + "Dialer", "Input Stream not opened", e);
					finish();
				} catch (NullPointerException e) {
					Log.e(getApplication().getPackageName() + "Dialer", "Input Stream not opened", e);
					finish();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				
				 System.out.println("the JSON result is " +result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null) {
						// "1" is compared as a string, ignoring case; any other status shows the
						// server's "msg". A missing "status" or "msg" key throws JSONException and
						// is reported as "Server not responding".
						if (jsonObject.getString("status").equalsIgnoreCase("1")) {
							Toast.makeText(CashOut.this, "Payment Transfer Successful", Toast.LENGTH_LONG).show();
							pd.dismiss();
						} else {
							Toast.makeText(CashOut.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
							pd.dismiss();
						}
					}
				} else {
					pd.dismiss();
					Toast.makeText(CashOut.this, "Server not responding", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Log.e(getPackageName() + "_Dialer", "JSON Exception", e);
				pd.dismiss();
				Toast.makeText(CashOut.this, "Server not responding", Toast.LENGTH_LONG).show();
			}catch(NullPointerException e){
				Log.e(getPackageName() + "_Dialer", "Null Pointer Exception", e);
				System.out.println("null pointer exception "+e.toString());
			}
		}

	}
	//---------------------------- Background Transfer Balance AsynTask End--------------------------
}

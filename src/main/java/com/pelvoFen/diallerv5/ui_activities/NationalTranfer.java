/*
 * Activity screen that sends a balance transfer to a server over HTTP. The submit handler checks
 * the amount and receiver fields, builds an MD5 signature from the stored credentials, amount,
 * currency, receiver and a shared key, then passes a query URL to the inner AsyncTask. The task
 * shows the progress dialog held in the activity field, downloads the reply off the UI thread,
 * then parses it as JSON and shows a toast with the outcome.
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

public class NationalTranfer extends Activity{
	
	EditText editAmount,editReceiver;
	Button buttonTransferSubmit;
	/**
	 * Appended last to the signed text, so a different key value gives a different signature.
	 */
	String secretKey = "YOUR_TRANSFER_SECRET";
	ProgressDialog pd;
	
	String username, password,currency;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_national_tranfer);
		initView();
		
		// Credentials come from shared preferences and fall back to an empty string; currency is
		// read once from NumpadFragment's static field when the screen is created.
		username = MyApplication.getPref().getString("user name", "");
		password = MyApplication.getPref().getString("user pwd", "");
		currency = NumpadFragment.currencyString;
		
		buttonTransferSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    {
			    	
			    // Only checks that the raw text is non-empty, so a field of only spaces passes
			    // here but is sent as an empty value after trim.
			    if(editAmount.getText().toString().length()<1 || editReceiver.getText().toString().length()<1)
			    {
			    	Toast.makeText(NationalTranfer.this, "Please fill all fields", Toast.LENGTH_LONG).show();
			    }
			    else
			    {
			    // Request signature: MD5 over credentials, amount, currency, receiver and the shared key
			    String signatureText=username+password+editAmount.getText().toString().trim()+currency+editReceiver.getText().toString().trim()+secretKey;
				String signature = MD5(signatureText);
					  
				  // data3 is always sent empty and data4 carries the hex signature unencoded,
				  // which needs no escaping.
				  String url ="http://203.0.113.34/customer/dialerapi/bt_multi.php?act=bt" +"&" +
					"username="+Uri.encode(username)+"&" +
					"password="+Uri.encode(password)+"&" +
					"data1="+Uri.encode(editAmount.getText().toString().trim())+"&" +
					"data2="+Uri.encode(editReceiver.getText().toString().trim())+"&" +
					"data3="+""+"&" +
					"data4="+signature+"&"+
					"cur="+Uri.encode(currency) + "";
				
			    // Uri.encode already turns spaces in values into %20, so this only drops literal
			    // spaces left in the assembled string.
			    url = url.replaceAll(" ", "");
			    
			    try {
					// If building the URL throws, the error is only logged and no dialog or toast
					// appears.
					new BalanceTransferBackgorund().execute(new URL(Constant.apiUrl(url)));
				} catch (Exception e) {
					Log.e(getPackageName()+"Rohan", "Malformed URL",e);
				}
			    }
			    }
			}
		});
		
	}
	
	/**
	 * Allows the transfer only if at least 0.5 remains afterwards: balance 10 and amount 9.6
	 * leaves 0.4, giving false; amount 9.5 leaves exactly 0.5, giving true. An empty or
	 * non-numeric stored balance or amount makes parseDouble throw NumberFormatException.
	 */
	public boolean checkUserBalance()
	{
		boolean isAble;
		double userBalance = Double.parseDouble(MyApplication.getPref().getString("account_balance", ""));
		double transferAmmount =  Double.parseDouble(editAmount.getText().toString().trim());
		double minAmmount= 0.5;
		double accountBalance = userBalance-transferAmmount;
		if(accountBalance<minAmmount)
		{
			isAble = false;
		}
		else
		{
			isAble = true;
		}
		
		return isAble;
		
	}
	
	
	/**
	 * Returns the digest as lowercase hex, or null if MD5 is unavailable; bytes come from the
	 * platform default charset.
	 */
	public String MD5(String md5)
	{
		try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] array = md.digest(md5.getBytes());
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < array.length; ++i) {
	          // OR-ing with 0x100 forces three hex digits so substring(1,3) keeps a leading zero,
	          // e.g. byte 0x0a gives "10a", then "0a".
	          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
	       }
	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	    }
	    return null;
	}
	
	private void initView()
	{
		editAmount = (EditText)findViewById(R.id.editAmount);
		editReceiver = (EditText)findViewById(R.id.editReceiver);
		buttonTransferSubmit = (Button)findViewById(R.id.buttonTransferSubmit);
		
	}

	/**
	 * Fetches the server reply for one URL; onPreExecute and onPostExecute run on the UI thread
	 * and share the activity's pd field.
	 */
	class BalanceTransferBackgorund extends AsyncTask<URL, Void, String>
	{
		InputStream inputStream=null;
		/**
		 * Stays null unless the whole body is read, which onPostExecute treats as no server
		 * response.
		 */
		String data = null;
		
		@Override
		protected void onPreExecute() {
			 pd = new ProgressDialog(NationalTranfer.this);
             pd.setMessage("Please wait..");                            
             pd.show();

		}
		
		@Override
		protected String doInBackground(URL... urls) {
			try
			{
				System.out.println("the opcode url is "+urls[0].getPath());

				URLConnection openConnection = urls[0].openConnection();

				StringBuilder sb = new StringBuilder(); 
				BufferedReader bufferedreader;

				inputStream = openConnection.getInputStream();
					bufferedreader = new BufferedReader(new InputStreamReader(inputStream));
				String rLine="";

				// Lines are joined with no separator, so the JSON must not depend on line breaks.
				while((rLine = bufferedreader.readLine())!= null)
				{
					sb.append(rLine);
				}
				data = sb.toString();
			}
			catch(NullPointerException e)
			{
				System.out.println("null pointer exception "+e.toString());
			}
			catch(IOException e)
			{
				System.out.println("io exception exception "+e.toString());
			}
			
			finally
			{
				// A failure to close the stream ends the activity through finish().
				try
				{
					if(inputStream != null)
						inputStream.close();
				}
				catch(IOException e)
				{
					Log.e(getApplication().getPackageName()+"Rohan", "Input Stream not opened",e);
					finish();
				}
				catch(NullPointerException e)
				{
					Log.e(getApplication().getPackageName()+"Rohan", "Input Stream not opened",e);
					finish();
				}
			}
			
		return data;
			
	}
		
		@Override
		protected void onPostExecute(String result) {

			JSONObject json;
			
			try
			{
			System.out.println("the JSON result is "+result);
			if(result==null)
			{
				pd.dismiss();
				Toast.makeText(NationalTranfer.this, "Server not responding", Toast.LENGTH_LONG).show();
			}
			else
			{
				json = new JSONObject(result);
				if(json!=null)
				{
					// Status is compared as text, so "1" is the only success value; otherwise the
					// server's msg field is shown, and a missing field throws JSONException.
					if(json.getString("status").equalsIgnoreCase("1"))
					{
					Toast.makeText(NationalTranfer.this, "Payment Transfer Successful", Toast.LENGTH_LONG).show();
					pd.dismiss();
					}
					else
					{
						Toast.makeText(NationalTranfer.this, json.getString("msg"), Toast.LENGTH_LONG).show();
						pd.dismiss();
					}
				}
			}
			}
			catch(JSONException e)
			{
				// Malformed or incomplete JSON is reported to the user the same way as a failed
				// request.
				Log.e(getPackageName()+"_Rohan", "JSON Exception",e);
				pd.dismiss();
				Toast.makeText(NationalTranfer.this, "Server not responding", Toast.LENGTH_LONG).show();
			}
			catch(NullPointerException e)
			{
				Log.e(getPackageName()+"_Rohan", "Null Pointer Exception",e);
				System.out.println("null pointer exception "+e.toString());
			}
			
		}
		
	}
}

/*
 * Reacts to a connectivity broadcast by asking PortSipService to register or unregister, depending
 * on whether an active network exists; onReceive relies on isConnected for that choice.
 */
package com.pelvoFen.diallerv5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelvoFen.diallerv5.service.PortSipService;

public class ConnectivityReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from starting the service is caught and only logged, so a failed start
		// doesn't reach the broadcast caller.
		try
		{
		
		if(isConnected(context))
		{
			Intent in = new Intent(context,PortSipService.class);
			in.setAction("PortSip.AndroidSample.Test.REGIEST");
			context.startService(in);
		}
		else
		{
			Intent in = new Intent(context, PortSipService.class);
			in.setAction("PortSip.AndroidSample.Test.UNREGIEST");
			context.startService(in);
		}
		}
		catch(Exception ex)
		{
			Log.e("ConnectivityReceiver", "Could not start the SIP service", ex);
		}
	}
	
	/**
	 * Connecting counts as connected, so a network still being set up already sends the REGIEST
	 * action; no active network gives null and thus false.
	 */
	public boolean isConnected(final Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}

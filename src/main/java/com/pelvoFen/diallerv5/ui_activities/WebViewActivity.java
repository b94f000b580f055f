/*
 * Opens the refill payment page in a WebView inside the app, passing the saved user name and
 * password as URL-encoded query parameters.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.util.Constant;

/** The dialer API's PayPal refill page for the user. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);
        WebView view = (WebView) findViewById(R.id.wv);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app; JavaScript is switched on for the page's scripts.
        view.setWebViewClient(new WebViewClient());
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(Constant.apiUrl("http://203.0.113.10/customer/dialerapi/paypal.php?username="
                + Uri.encode(MyApplication.getPref().getString("user name", ""))
                + "&password=" + Uri.encode(MyApplication.getPref().getString("user pwd", ""))));
    }
}

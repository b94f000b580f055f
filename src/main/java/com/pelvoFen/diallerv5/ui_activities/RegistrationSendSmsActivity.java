/*
 * Shows a web page chosen by the "from" extra ("login", "ResetLogin" or "help", matched ignoring
 * case) in a WebView with JavaScript on and its cache and history cleared. The nested client shows
 * a loading dialog as soon as it is constructed and hides it when a page finishes. Link
 * navigations stay inside the WebView only for the password-recovery host; any other URL goes to
 * an external viewer.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvoFen.diallerv5.R;

public class RegistrationSendSmsActivity extends Activity {

    String  activityFrom=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);

        activityFrom=getIntent().getStringExtra("from");

        WebView view =(WebView) findViewById(R.id.wv);

        view.setWebViewClient(new AppWebViewClients(RegistrationSendSmsActivity.this));
        view.clearCache(true);
        view.clearHistory();
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The three checks are independent of each other; a value matching none of them loads no
        // page.
        if(activityFrom.equalsIgnoreCase("login")){
            view.loadUrl("http://signup.voipapp.example");
        }
        if(activityFrom.equalsIgnoreCase("ResetLogin")){
            view.loadUrl("http://passwordrecovery.voipapp.example/");
        }
        if(activityFrom.equalsIgnoreCase("help")){
            view.loadUrl("http://faq.voipapp.example/");
        }

    }



    public class AppWebViewClients extends WebViewClient {

        private ProgressDialog progressBar;

        public AppWebViewClients(Context context) {
            progressBar = new ProgressDialog(RegistrationSendSmsActivity.this);
            progressBar.setMessage("Loading...");
            progressBar.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Password recovery pages stay inside the WebView, everything else opens externally
            String host = Uri.parse(url).getHost();
            // Returning false lets the WebView load the URL itself; a URL with no host, such as a
            // mailto link, has a null host and falls through to the external intent.
            if(host != null && host.endsWith("passwordrecovery.voipapp.example")){
               return false;
            }

            // Returning true below tells the WebView the navigation was handled, so the current
            // page stays on screen.
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.dismiss();
        }
    }


}

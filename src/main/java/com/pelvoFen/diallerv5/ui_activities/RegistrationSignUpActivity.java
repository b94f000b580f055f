/*
 * Collects sign-up details, checks the required fields, builds a GET query URL from them and sends
 * it through the shared Volley queue. When the first element of the reply has status "1", the
 * phone number and returned password are written to the default shared preferences and the SIP
 * service is started with the register action. Navigation waits for the register-status broadcast
 * delivered through PortMessageReceiver; it then opens MainActivity whether or not registration
 * succeeded. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.UserRegistrationResponse;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.service.PortSipService;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;
import com.kaopiz.kprogresshud.KProgressHUD;

public class RegistrationSignUpActivity extends Activity implements View.OnClickListener, PortMessageReceiver.BroadcastListener{

    private EditText edt_address,edt_invitecode,edtFamilyName,edtCountry,edtEmail, edt_state,edtName, edtPhone, edtPlz, edtStreet;
    private String phoneNumber,currencyString;

    private String randomGeneratedCode;
    private ImageView imgNext;
    private PortMessageReceiver portMessageReceiver;
    /**
     * Recreated on each submit and closed by the request callbacks; on success it stays up while
     * the SIP registration runs.
     */
    private KProgressHUD progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_sign_up);
        initViews();
        initData();
        setListeners();
        // Three actions are registered, but onBroadcastReceiver acts only on the register-status
        // one.
        portMessageReceiver = new PortMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        intentFilter.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        intentFilter.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        registerReceiver(portMessageReceiver, intentFilter);
        portMessageReceiver.broadcastReceiver = this;
    }

    void initViews(){
        edt_address=(EditText)findViewById(R.id.edt_address);
        edt_invitecode=(EditText)findViewById(R.id.edt_invitecode);
        edt_state=(EditText)findViewById(R.id.edt_state);
        edtFamilyName = (EditText)findViewById(R.id.edt_familyname);
        edtEmail = (EditText)findViewById(R.id.edt_email);
        edtName = (EditText)findViewById(R.id.edt_name);
        edtPhone = (EditText)findViewById(R.id.edt_phone);
        edtStreet = (EditText)findViewById(R.id.edt_street);
        edtPlz = (EditText)findViewById(R.id.edt_PLZ);
        edtCountry = (EditText)findViewById(R.id.edt_country);
        // Requires the launching intent to carry extras; the country comes prefilled from the
        // verification screen.
        edtCountry.setText(getIntent().getExtras().getString("country_name"));

        imgNext = (ImageView)findViewById(R.id.img_next);
    }

    /**
     * Must run after initViews because it writes the phone extra into edtPhone.
     */
    void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phoneNumber = extras.getString("phone");
            randomGeneratedCode = extras.getString("randomGeneratedCode");
            currencyString=extras.getString("currency");
        }
        edtPhone.setText(phoneNumber);
    }

    void setListeners() {
        imgNext.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_next:
                validateAndSendResponse();
                break;
        }
    }


    /**
     * Checks run in a fixed order: name, email, phone, family name, city, ZIP code, address. The
     * first blank one shows a toast and returns before any request is sent. Country, invite code,
     * state and currency are optional and are appended only when non-blank. Each value is passed
     * through Uri.encode before being appended as a query parameter.
     */
    public void validateAndSendResponse() {
        String url = "http://203.0.113.10/customer/dialerapi/user_signup.php?sign="+ Uri.encode("1");

        String fname = edtName.getText().toString();
        // Trimming first means whitespace-only input counts as blank, so "   " is rejected the
        // same way as "".
        if (fname.trim().equalsIgnoreCase("")) {
            showToast("Please enter name");
            return;
        } else {
            url += "&fname="+ Uri.encode(fname);
        }
        String email = edtEmail.getText().toString();
        if (email.trim().equalsIgnoreCase("")) {
            showToast("Please enter valid email address");
            return;
        } else {
            url += "&email="+ Uri.encode(email);
        }

        String phone = edtPhone.getText().toString();
        if (phone.trim().equalsIgnoreCase("")) {
            showToast("Valid Mobile Number is required");
            return;
        } else {
            url += "&phone="+ Uri.encode(phone);
        }

        String lname = edtFamilyName.getText().toString();
        if (lname.trim().equalsIgnoreCase("")) {
            showToast("Please enter familyname");
            return;
        } else {
            if (lname != null && lname.trim().length() > 0) {
                url += "&lname="+ Uri.encode(lname);
            }
        }

        String mcountry = edtCountry.getText().toString();
        if (mcountry != null && mcountry.trim().length() > 0) {
            url += "&country="+ Uri.encode(mcountry);
        }

        // The city parameter is read from the field bound to edt_street.
        String city = edtStreet.getText().toString();
        if (city.trim().equalsIgnoreCase("")) {
            showToast("Please enter city");
            return;
        } else {
            if (city != null && city.trim().length() > 0) {
                url += "&city="+ Uri.encode(city);
            }
        }



        String zipCode = edtPlz.getText().toString();
        if (zipCode.trim().equalsIgnoreCase("")) {
            showToast("Please enter ZIP code");
            return;
        } else {
            if (zipCode != null && zipCode.trim().length() > 0) {
                url += "&zipcode="+ Uri.encode(zipCode);
            }
        }

        String address = edt_address.getText().toString();
        if (address.trim().equalsIgnoreCase("")) {
            showToast("Please enter Address");
            return;
        } else {
            if (address != null && address.trim().length() > 0) {
                url += "&address="+ Uri.encode(address);
            }
        }

        String invitecode = edt_invitecode.getText().toString();
        if (invitecode != null && invitecode.trim().length() > 0) {
            url += "&invcode="+ Uri.encode(invitecode);
        }

        String state = edt_state.getText().toString();
        if (state != null && state.trim().length() > 0) {
            url += "&state="+ Uri.encode(state);
        }

        if (currencyString != null && currencyString.trim().length() > 0) {
            url += "&cur="+ Uri.encode(currencyString);
        }

        url = url.replaceAll(" ","%20");
        progressDialog = createProgressDialog();
        progressDialog.show();

        // The reply is parsed as an array and only its first element is examined. An empty or null
        // array is reported as a failure in the same way as a network error.
        GenericRequest<UserRegistrationResponse[]> signUPResponse = new GenericRequest<>(Constant.apiUrl(url), UserRegistrationResponse[].class,
                new Response.Listener<UserRegistrationResponse[]>() {
                    @Override
                    public void onResponse(UserRegistrationResponse[] response) {
                              if(response!=null && response.length>0){
                                // A first element whose status is anything other than "1" closes
                                // the dialog and shows the message the server sent.
                                if (response[0].getStatus().equals("1")) {
                        startNextActivity(response[0]);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showToast(response[0].getMsg());
                    }
                              }
                              else
                              {
                                 if (progressDialog != null && progressDialog.isShowing()) {
                                     progressDialog.dismiss();
                                 }
                                 showToast("Registration Failed");
                              }

                        Log.d("TAG", "onResponse: " + String.valueOf(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("TAG", "onErrorResponse: " + error.getMessage());
                showToast("Registration Failed");
            }
        });
        // Volley delivers both callbacks on the main thread, so they can touch views and the
        // dialog directly.
        VolleyRequestQueue.getInstance(this).getRequestQueue().add(signUPResponse);
    }

    /**
     * Despite its name, this does not start an activity itself. It commits the credentials before
     * starting the service, and the move to MainActivity happens later in setOnlineStatus.
     */
    public void startNextActivity(UserRegistrationResponse response) {
        saveUserInfo(response);
        sendOnlineStatus();
    }

    private void sendOnlineStatus() {
        Intent intent = new Intent(RegistrationSignUpActivity.this, PortSipService.class);
        intent.setAction("PortSip.AndroidSample.Test.REGIEST");
        startService(intent);
    }

    private void saveUserInfo(UserRegistrationResponse response) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The phone number from the form doubles as the account user name; the password comes from
        // the server reply.
        editor.putString("user name", edtPhone.getText().toString());
        editor.putString("user pwd", response.getPass());
        if (Constant.configuration != null) {
            // Server host and port are written only when a configuration exists and
            // configuration_count is below 2; otherwise any previously stored values are kept.
            if (Constant.configuration_count<2) {
                editor.putString("svr host", Constant.configuration.getSipserver());
                editor.putString("svr port", Constant.configuration.getSipport());
            }
        }
        // These keys are reset to empty on every sign-up, so no values from an earlier account
        // remain.
        editor.putString("user dispalay", "");
        editor.putString("user domain", "");
        editor.putString("user authname", "");
        editor.putString("stun host", "");
        editor.putString("stun port", "5060");
        // commit writes synchronously, so the values are on disk before the service is started on
        // the next line of startNextActivity.
        editor.commit();
    }
    private void showToast(String s){
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }



    private KProgressHUD createProgressDialog() {
        // Assigns the field as well as returning it. Because it is not cancellable, only the
        // callbacks or leaving the activity close it.
        return progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Request sending to server...")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // A null intent maps to an empty action, so the comparison below is simply false.
        String action = intent == null ? "" : intent.getAction();

        if ("PortSip.AndroidSample.Test.RegisterStatusChagnge".equals(action)) {
            setOnlineStatus();
        }
    }

    /**
     * Both branches open MainActivity with isAfterRegistration set and finish this screen; only
     * the toast differs, based on the regist flag read from CallManager.
     */
    private void setOnlineStatus() {


        if (CallManager.Instance().regist) {
            showToast(getString(R.string.online));
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("isAfterRegistration",true);
            startActivity(i);
            finish();
        } else {
            showToast( getString(R.string.offline));
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("isAfterRegistration",true);
            startActivity(i);
            finish();
        }



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; skipping it would leave the receiver attached
        // to a destroyed activity.
        unregisterReceiver(portMessageReceiver);
    }
}

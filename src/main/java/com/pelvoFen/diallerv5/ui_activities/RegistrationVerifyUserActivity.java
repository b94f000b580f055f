/*
 * Checks a typed verification code on the device against the code passed in through the extras,
 * then asks the server whether the phone number already has an account. A reply status of "0"
 * sends the user to the sign-up screen with the phone, code, country and currency. Any other
 * status stores the returned password as the SIP credentials and starts the SIP service. The
 * resend button replaces the expected code and requests a new SMS. As in sign-up, the
 * register-status broadcast decides when MainActivity opens.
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
import com.pelvoFen.diallerv5.model.Msgstatus;
import com.pelvoFen.diallerv5.model.UserValidationResponse;
import com.pelvoFen.diallerv5.model.UserValidationStatus;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.service.PortSipService;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.RandomCodeGenerator;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;
import com.kaopiz.kprogresshud.KProgressHUD;

public class RegistrationVerifyUserActivity extends Activity implements View.OnClickListener, PortMessageReceiver.BroadcastListener {

    private String countryName;
    private EditText edtVerificationCode;
    private ImageView imgNext, img_resend;
    private String phoneNumber;
    /**
     * The expected code. It starts from the launching extras and is overwritten by every resend;
     * it is compared only on the device.
     */
    private String randomGeneratedCode;
    private PortMessageReceiver portMessageReceiver;
    private KProgressHUD progressDialog;
    /**
     * Set from each verification reply before branching, but read only when forwarding to the
     * sign-up screen.
     */
    String currency = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registeration_verify_user);
        initView();
        initData();
        setListeners();
        portMessageReceiver = new PortMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        intentFilter.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        intentFilter.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        registerReceiver(portMessageReceiver, intentFilter);
        portMessageReceiver.broadcastReceiver = this;
    }

    void initView() {
        edtVerificationCode = (EditText) findViewById(R.id.edt_verificationCode);
        imgNext = (ImageView) findViewById(R.id.img_next);
        img_resend = (ImageView) findViewById(R.id.img_resend);
    }

    void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phoneNumber = extras.getString("phone");
            randomGeneratedCode = extras.getString("randomGeneratedCode");
        }
    }

    void setListeners() {
        imgNext.setOnClickListener(this::onClick);
        img_resend.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_next:
                validateUser();
                break;
            case R.id.img_resend:
                sendSmsRequestToServer();
                break;
            default:
                break;
        }
    }

    public void validateUser() {
        String verificationCode = edtVerificationCode.getText().toString();
        // The launching intent must supply randomGeneratedCode. The match is exact with no
        // trimming, so an expected "4821" rejects a typed "4821 " and no request is sent.
        if (!randomGeneratedCode.equals(verificationCode)) {
            showToast("Incorrect verification code");
            return;
        }
//        get data from server
        String verifyUserUrl = Constant.apiUrl("http://203.0.113.10/customer/dialerapi/verify_user.php?phone=" + Uri.encode(phoneNumber));
        progressDialog = createProgressDialog();
        progressDialog.show();

        GenericRequest<UserValidationStatus> verifUserResponse = new GenericRequest<>(verifyUserUrl, UserValidationStatus.class, new Response.Listener<UserValidationStatus>() {
            @Override
            public void onResponse(UserValidationStatus response) {

                // Closed before the result is inspected, so each branch below starts with no
                // dialog showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.getResponse() != null && response.getResponse().size() > 0) {
                    currency = response.getResponse().get(0).getCur();
                    // Status "0" routes to sign-up with the country the server returned; any other
                    // status is treated as an existing account.
                    if (response.getResponse().get(0).getStatus().equals("0")) {
                        countryName = response.getResponse().get(0).getCountry();
                        startSignUpActivity();
                    } else {

                        startNextActivity(response);
                    }
                } else {
                    // A null reply or an empty list gets the same message as a network error.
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
        VolleyRequestQueue.getInstance(this).getRequestQueue().add(verifUserResponse);
    }

    private void sendSmsRequestToServer() {
        // The code is replaced before the request is sent, so a code from an earlier SMS stops
        // matching at once, even if this request then fails.
        randomGeneratedCode = RandomCodeGenerator.generateRandomNumber();
        String phoneUrl = "http://signup.voipapp.example"+ "phone=" + Uri.encode(phoneNumber);
        // The new code itself is the msg parameter, which makes the SMS text equal to the value
        // validateUser compares against.
        phoneUrl += "&msg=" + Uri.encode(randomGeneratedCode + "");

        progressDialog = createProgressDialog();
        progressDialog.show();
        GenericRequest<Msgstatus[]> smsResponse = new GenericRequest<>(phoneUrl, Msgstatus[].class, new Response.Listener<Msgstatus[]>() {
            @Override
            public void onResponse(Msgstatus[] response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.length > 0) {
                    Msgstatus msgstatus = response[0];
                    if (msgstatus.getStatus().equals("1")) {
                        showToast(msgstatus.getMsg());
                    } else {
                        showToast("Registration Failure : " + msgstatus.getMsg());
                    }
                } else {
                    showToast("Registration Failure");
                }
            }
        }, new Response.ErrorListener() {
            // On failure the dialog is closed and the error logged, with no toast shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("TAG", "onErrorResponse: " + error.getMessage());
            }
        });
        VolleyRequestQueue.getInstance(this).getRequestQueue().add(smsResponse);

    }

    /**
     * Saves the credentials, then starts the SIP service with the register action. MainActivity
     * opens only after the register-status broadcast arrives.
     */
    public void startNextActivity(UserValidationStatus res) {
        saveUserInfo(res);
        Intent intent = new Intent(RegistrationVerifyUserActivity.this, PortSipService.class);
        intent.setAction("PortSip.AndroidSample.Test.REGIEST");
        startService(intent);

    }

    /**
     * Builds the same register intent that startNextActivity sends.
     */
    private void sendOnlineStatus() {
        Intent intent = new Intent(RegistrationVerifyUserActivity.this, PortSipService.class);
        intent.setAction("PortSip.AndroidSample.Test.REGIEST");
        startService(intent);
    }

    private void saveUserInfo(UserValidationStatus res) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("user name", phoneNumber);
        // Reads the first element, which validateUser has already confirmed exists.
        editor.putString("user pwd", res.getResponse().get(0).getPass());
        // Unlike the sign-up screen, host and port are written whenever a configuration exists,
        // with no check on the configuration count.
        if (Constant.configuration != null) {
            editor.putString("svr host", Constant.configuration.getSipserver());
            editor.putString("svr port", Constant.configuration.getSipport());
        }
        editor.putString("user dispalay", "");
        editor.putString("user domain", "");
        editor.putString("user authname", "");
        editor.putString("stun host", "");
        editor.putString("stun port", "5060");
        editor.commit();
    }

    /**
     * The extra keys match the ones RegistrationSignUpActivity reads. This activity is not
     * finished, so pressing back from sign-up returns here.
     */
    private void startSignUpActivity() {
        Intent intent = new Intent(this, RegistrationSignUpActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("randomGeneratedCode", randomGeneratedCode);
        intent.putExtra("country_name", countryName);
        intent.putExtra("currency", currency);
        startActivity(intent);
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    private KProgressHUD createProgressDialog() {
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
        // A null intent maps to an empty action, so nothing happens.
        String action = intent == null ? "" : intent.getAction();

        if ("PortSip.AndroidSample.Test.RegisterStatusChagnge".equals(action)) {
            setOnlineStatus();
        }
    }

    /**
     * Closes any dialog still showing, then opens MainActivity with isAfterRegistration set and
     * finishes; only the toast depends on the regist flag.
     */
    private void setOnlineStatus() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (CallManager.Instance().regist) {
            showToast(getString(R.string.online));

            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("isAfterRegistration", true);
            startActivity(i);
            finish();
        } else {
            showToast(getString(R.string.offline));

            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("isAfterRegistration", true);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver registration in onCreate.
        unregisterReceiver(portMessageReceiver);
    }
}

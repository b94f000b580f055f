/*
 * Signs the user in to the SIP service and moves on to MainActivity once registration succeeds.
 * Clicking the login button saves the username and password to the default shared preferences,
 * shows a blocking progress HUD and starts PortSipService with a register action. The result comes
 * back as a broadcast to portMessageReceiver, which is registered while the views are set up and
 * unregistered in onDestroy. A register status change makes setOnlineStatus read
 * CallManager.Instance().regist, then either open MainActivity and close this screen or show the
 * offline text. Other buttons open the reset flow or a signup web page.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.service.PortSipService;
import com.pelvoFen.diallerv5.util.CallManager;
import com.kaopiz.kprogresshud.KProgressHUD;

public class LoginActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, PortMessageReceiver.BroadcastListener {

    MyApplication application;
    private static final String TAG = "LoginFragment";
    private PortMessageReceiver portMessageReceiver;

    private EditText etUsername = null;
    private EditText etPassword = null;
    private EditText etSipServer = null;
    private EditText etSipServerPort = null;
    private EditText etDisplayname = null;
    private EditText etUserdomain = null;
    private EditText etAuthName = null;
    private EditText etStunServer = null;
    private EditText etStunPort = null;

    private TextView mtxStatus;


    private Spinner spTransport, spSRTP;

    /**
     * The HUD is not cancellable, so the user cannot dismiss it; it is closed only in
     * setOnlineStatus.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_login);

        application = (MyApplication) getApplicationContext();
        initViews();

        initData();
        setListener();
    }

    void initViews() {
        mtxStatus = (TextView) findViewById(R.id.txtips);


        etUsername = (EditText) findViewById(R.id.etusername);
        etPassword = (EditText) findViewById(R.id.etpwd);
        etSipServer = (EditText) findViewById(R.id.etsipsrv);
        etSipServerPort = (EditText) findViewById(R.id.etsipport);
        etDisplayname = (EditText) findViewById(R.id.etdisplayname);
        etUserdomain = (EditText) findViewById(R.id.etuserdomain);
        etAuthName = (EditText) findViewById(R.id.etauthName);
        etStunServer = (EditText) findViewById(R.id.etStunServer);
        etStunPort = (EditText) findViewById(R.id.etStunPort);

        spTransport = (Spinner) findViewById(R.id.spTransport);
        spSRTP = (Spinner) findViewById(R.id.spSRTP);

        spTransport.setAdapter(
                ArrayAdapter.createFromResource(
                        this,
                        R.array.transports,
                        android.R.layout.simple_list_item_1));

        spSRTP.setAdapter(
                ArrayAdapter.createFromResource(
                        this,
                        R.array.srtp,
                        android.R.layout.simple_list_item_1));

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("verifying with server...")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // The receiver listens for register, call and presence status actions. Registering it here
        // pairs with the unregister in onDestroy.
        portMessageReceiver = new PortMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        filter.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        filter.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        registerReceiver(portMessageReceiver, filter);
        // The receiver's listener field is set to this activity, which implements
        // PortMessageReceiver.BroadcastListener, so onBroadcastReceiver gets its intents.
        portMessageReceiver.broadcastReceiver = this;
    }

    void initData() {
        loadUserInfo();
    }

    private void loadUserInfo() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // These keys match the ones InternationalTranfer reads. The null defaults leave both
        // fields empty before any login has been saved.
        etUsername.setText(settings.getString("user name", null));
        etPassword.setText(settings.getString("user pwd", null));
    }

    private void SaveUserInfo() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        // Only the username and password are stored; the server, domain, auth and STUN fields
        // appear in the log below and nowhere else in this class.
        editor.putString("user name", etUsername.getText().toString());
        editor.putString("user pwd", etPassword.getText().toString());

        // The password is masked in the log output.
        Log.e(TAG, "USER_NAME : " + etUsername.getText().toString()
                + "\nUSER_PWD : ****"
                + "\nSVR_HOST : " + etSipServer.getText().toString()
                + "\nSVR_PORT : " + etSipServerPort.getText().toString()
                + "\nUSER_DISPALYNAME : " + etDisplayname.getText().toString()
                + "\nUSER_DOMAIN : " + etUserdomain.getText().toString()
                + "\nUSER_AUTHNAME : " + etAuthName.getText().toString()
                + "\nSTUN_HOST : " + etStunServer.getText().toString()
                + "\nSTUN_PORT : " + etStunPort.getText().toString()
                + "\n");

        // apply writes to disk asynchronously, but the new values are visible at once to readers
        // of the same preferences.
        editor.apply();
    }

    void setListener() {
        spSRTP.setOnItemSelectedListener(this);
        spTransport.setOnItemSelectedListener(this);

        findViewById(R.id.btnResetLogin).setOnClickListener(this);

        findViewById(R.id.btonline).setOnClickListener(this);
        findViewById(R.id.gotosignup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetLogin:
                Intent intent = new Intent(LoginActivity.this, RegistrationSendSmsActivity.class);
                intent.putExtra("from", "ResetLogin");
                startActivity(intent);
                break;

            case R.id.btonline:

                // Trimming is used only for this check; the saved values keep any surrounding
                // spaces.
                if (etUsername.getText().toString().trim().equalsIgnoreCase("") || etPassword.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(LoginActivity.this, "Please enter username and password", Toast.LENGTH_SHORT).show();
                } else {
                    // commit writes synchronously, before the HUD appears and the service starts.
                    MyApplication.getPref().edit().putBoolean("LoginToastToggle", true).commit();
                    hud.show();
                    // The credentials are saved before the register intent is sent to
                    // PortSipService.
                    SaveUserInfo();

                    Intent svr = new Intent(this, PortSipService.class);
                    svr.setAction("PortSip.AndroidSample.Test.REGIEST");
                    startService(svr);

                    mtxStatus.setText("RegisterServer..");
                }
                break;
            case R.id.gotosignup:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://signup.example"));
                startActivity(i);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null) return;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // A null intent maps to an empty action, so neither comparison matches; call status
        // changes are accepted but do nothing here.
        String action = intent == null ? "" : intent.getAction();
        if ("PortSip.AndroidSample.Test.RegisterStatusChagnge".equals(action)) {
            setOnlineStatus();
        } else if ("PortSip.AndroidSample.Test.CallStatusChagnge".equals(action)) {

        }
    }


    private void setOnlineStatus() {
        // The check handles a register broadcast that arrives when no login click is in progress.
        if (hud.isShowing())
            hud.dismiss();

        // regist is read from the shared CallManager instance after the broadcast. If it is true,
        // MainActivity opens and finish() removes this screen from the back stack.
        if (CallManager.Instance().regist) {
            mtxStatus.setText(getString(R.string.online));

            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();

        } else {
            mtxStatus.setText(getString(R.string.offline));
            Toast.makeText(LoginActivity.this, "Username or password is worng, Please check and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches registerReceiver in initViews; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(portMessageReceiver);
    }
}

/*
 * Gates app launch on permissions and login state. onCreate registers a broadcast receiver and
 * calls checkpermission; granted runtime permissions lead to requestSpecialPermission, and the
 * write-settings grant leads to loadConfigurations, with each step re-entered from
 * onRequestPermissionsResult or onActivityResult. loadConfigurations stores server settings and
 * either opens LoginActivity or, for a logged-in user, shows a progress HUD and asks the service
 * to register. When a register-status broadcast arrives, setOnlineStatus closes the HUD and opens
 * MainActivity if CallManager reports registration, otherwise it shows an error toast.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.service.PortSipService;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity implements PortMessageReceiver.BroadcastListener {

    /**
     * Preference keys used by hardCodedJson; BALURL and BALANCE_URL both hold "balurl", so they
     * address the same entry.
     */
    public static final String USER = "user";
    public static final String BRAND = "brand";
    public static final String SIPSERVER = "sipserver";
    public static final String SIPSERVERABS = "sipserverabs";
    public static final String SIPPORT = "sipport";
    public static final String SIPPORTABS = "sipportabs";
    public static final String TRANSPORT = "transport";
    public static final String TRANSPORTABS = "transportabs";
    public static final String PASSWORD = "password";
    public static final String BALANCE_URL = "balurl";
    public static final String BALANCE_PARMS = "balprm";
    public static final String STATUS = "status";
    public static final String IVR = "ivr";
    public static final String ENCRYPTION = "encryption";
    public static final String CURRENCY = "currency";
    public static final String PIN = "pin";
    public static final String CONST1 = "const1";
    public static final String CONST2 = "const2";
    public static final String BALURL = "balurl";
    private static final String TAG = "SplashActivity";
    private final int REQ_ACTION_MANAGE_WRITE_SETTINGS = 6;
    private static final int REQUEST = 100;
    private static final long TIMEOUT = 3000;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class.
     */
    private static final Handler handler = new Handler();

    public static boolean noInternet = true;
    /**
     * Held statically so isOnline can be called without an instance; it is assigned only in
     * onCreate.
     */
    private static ConnectivityManager cm;
    private Uri.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // When the launcher starts this activity on top of a task that already exists, it closes
        // itself so the screen already running stays in front and the startup flow does not run
        // again.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            // Returning here leaves portMessageReceiver null, which onDestroy checks before
            // unregistering.
            return;
        }

        setContentView(R.layout.activity_splash);
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);


        portMessageReceiver = new PortMessageReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // Each action string must exactly match the one the sender broadcasts, spelling included.
        intentfilter.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        intentfilter.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        intentfilter.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        registerReceiver(portMessageReceiver, intentfilter);
        // Hands this activity to the receiver as its BroadcastListener.
        portMessageReceiver.broadcastReceiver = SplashActivity.this;

        Constant.configuration_count = 0;

        checkpermission();
    }

    public void checkpermission() {

        // Below Android 6.0 permissions are granted at install time, so the flow goes straight to
        // loadConfigurations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.d(TAG, "@@@ IN IF Build.VERSION.SDK_INT >= 23");

            String permission[] = {
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            // If any of the eight is missing, one request covers the whole array, and the answer
            // comes back in onRequestPermissionsResult with code REQUEST.
            if (!hasPermissions(getApplicationContext(), permission)) {
                Log.d(TAG, "@@@ IN IF hasPermissions");
                ActivityCompat.requestPermissions(this, permission, REQUEST);

            } else {
                Log.d(TAG, "@@@ IN ELSE hasPermissions");
                requestSpecialPermission();
            }
        } else {

            Log.d(TAG, "@@@ IN ELSE  Build.VERSION.SDK_INT >= 23");
            // permission has granted.
            loadConfigurations();
        }
    }

    /**
     * Returns true below Android 6.0 or when context or permissions is null; otherwise it stops at
     * the first permission not granted and returns false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST: {

                // Seeding six permissions as granted keeps the unboxing in the check below from
                // hitting null if the result arrays leave any of them out.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);


                // An empty result means the request was interrupted; nothing happens then and the
                // screen waits.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Only these five must be granted to continue; the results for CALL_PHONE and
                    // the two location permissions do not block the flow.
                    if (perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        requestSpecialPermission();
                    } else {

                        // A rationale is due for a permission denied without "don't ask again", so
                        // the dialog can ask again; if none of the six qualifies, the else branch
                        // exits the app.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))
                            {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            String html = "<h5>" + getString(R.string.permissions_needed) + "</h5>" +
                                    "<h6>-Access location</h6>\n" +
                                    "<h6>-Make calls</h6>";
                            builder.setTitle(Html.fromHtml("<h4>Permission needed</h4>"))
                                    .setMessage(Html.fromHtml(html))
                                    .setCancelable(false)
                                    .setPositiveButton("Change permission", (dialog, id) -> {
                                        // Re-runs the full check, which requests permissions again
                                        // only if some are still missing.
                                        checkpermission();
                                    })
                                    .setNegativeButton("Cancel", (dialog, id) -> {
                                        // Cancel ends the whole process, not just this activity.
                                        moveTaskToBack(true);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            Toast.makeText(SplashActivity.this,
                                    "Go to settings and change permissions !!!", Toast.LENGTH_SHORT).show();

                            handler.postDelayed(() -> {
                                moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            },500);
                        }
                    }
                }

                break;
            }

        }
    }

    private void requestSpecialPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Writing system settings needs a separate grant on the system settings screen, and
            // its outcome returns through onActivityResult with REQ_ACTION_MANAGE_WRITE_SETTINGS.
            if (!Settings.System.canWrite(getApplicationContext())) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQ_ACTION_MANAGE_WRITE_SETTINGS);
            } else {
                // permission has granted.
                loadConfigurations();
            }
        } else {
            // permission has granted.
            loadConfigurations();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not used; canWrite is read again to decide, and if it is still denied
        // only a toast shows and the user stays on this screen.
        if (REQ_ACTION_MANAGE_WRITE_SETTINGS == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    Toast.makeText(getApplicationContext(),
                            "Go to settings and change permissions !!!", Toast.LENGTH_SHORT).show();
                } else {
                    // permission has granted.
                    loadConfigurations();
                }
            }
        }
    }


    public void loadConfigurations()
    {
        // Host, port and transport are overwritten on every launch, each with its own synchronous
        // commit, so they are stored before goOnline starts the service.
        MyApplication.getPref().edit().putString("svr host", "sip.voip-provider.example").commit();
        MyApplication.getPref().edit().putString("svr port", "5060").commit();
        MyApplication.getPref().edit().putString("trans type", "TCP").commit();

        // is_login defaults to false, so a first run goes to LoginActivity; this activity is not
        // finished there, so Back from login returns to it.
        if (MyApplication.getPref().getBoolean("is_login", false)) {
            goOnline();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private boolean isLoginRequired() {
        return false;

    }

    private boolean isRegistrationRequired() {

        // A username or password that is missing or only whitespace counts as blank and makes
        // registration required.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sp.getString("user name", "");
        String userPass = sp.getString("user pwd", "");
        return userName.trim().equalsIgnoreCase("") || userPass.trim().equalsIgnoreCase("");
    }


    private void startLoginActivity() {
    }


    /**
     * finish removes the splash screen so Back from registration does not return here.
     */
    private void startRegistrationActivity() {
        startActivity(new Intent(this, RegistrationSendSmsActivity.class));
        finish();
    }

    private KProgressHUD progressDialog =null;
    /**
     * Each call builds a new non-cancellable HUD and keeps it in progressDialog so setOnlineStatus
     * can dismiss it.
     */
    private KProgressHUD createProgressDialog() {

        progressDialog = KProgressHUD.create(SplashActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Register to Platform...")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        return (progressDialog);

    }

    private void goOnline() {

        MyApplication.getPref().edit().putBoolean("LoginToastToggle", true).commit();

        createProgressDialog().show();

        // Both registration states send the same register action; setOnlineStatus reacts when a
        // RegisterStatusChagnge broadcast reaches the receiver registered in onCreate.
        if (CallManager.Instance().regist) {
            Intent intent = new Intent(SplashActivity.this, PortSipService.class);
            intent.setAction("PortSip.AndroidSample.Test.REGIEST");
            startService(intent);
        } else {

            Intent intent = new Intent(SplashActivity.this, PortSipService.class);
            intent.setAction("PortSip.AndroidSample.Test.REGIEST");
            startService(intent);
        }
    }


    private PortMessageReceiver portMessageReceiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early before creating the receiver.
        if (portMessageReceiver != null) {
            unregisterReceiver(portMessageReceiver);
        }
    }

    private void setOnlineStatus() {
        // Dismissed only if it is showing, since a register broadcast can arrive when goOnline has
        // not run.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Success is read from CallManager's shared flag, not from the broadcast's extras.
        if (CallManager.Instance().regist) {

            startActivity(new Intent(this, MainActivity.class));
            finish();

        } else {
            showToast("Username or password is worng, Please try again later");
        }
    }


    private void showToast(String msg) {
        Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onBroadcastReceiver(Intent intent) {

        // A null intent maps to an empty action, which matches no branch.
        String action = (null != intent ? intent.getAction() : "");

        if ("PortSip.AndroidSample.Test.RegisterStatusChagnge".equals(action)) {
            setOnlineStatus();
        } else if ("PortSip.AndroidSample.Test.CallStatusChagnge".equals(action)) {

        }

    }




    public void hardCodedJson() {
        // Stores a fixed profile under the keys above in one commit, then opens MainActivity after
        // 500 ms without checking login or registration.
        MyApplication.getPref().edit().putString(BRAND, "SampleBrand")
                .putString(SIPSERVER, "203.0.113.20")
                .putString(SIPPORT, "5060")
                .putString(TRANSPORT, "UDP")
                .putString(STATUS, "1")
                .putString(BALURL, "http://203.0.113.20/customer/dialerapi/")
                .putString(USER, "username")
                .putString(PASSWORD, "password")
                .putString(CURRENCY, "")
                .putString(CONST1, "action=fragment_login&type=sip")
                .putString(CONST2, "")
                .putString(IVR, "121,141,123")
                .commit();

        handler.postDelayed(new Runnable() {
            public void run() {
                final Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);

                finish();
            }
        }, 500);
    }


    public void showTips(final String tips) {
        // Posting through the static handler runs the toast on that handler's looper thread rather
        // than the caller's.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), tips,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Depends on cm set in onCreate; calling this before any SplashActivity has been created
     * dereferences null and throws NullPointerException.
     */
    public static boolean isOnline() {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still connecting as online.
        return (info != null && info.isConnectedOrConnecting());
    }

}

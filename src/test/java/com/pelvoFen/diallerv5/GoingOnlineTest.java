/*
 * Checks logging in to the SIP account and keeping its registration under Robolectric. It covers
 * the login form, a refused account, a saved login at launch, a relaunch and recreate of the main
 * screen, and connectivity changes. Each test reads CallManager's regist flag and the online text
 * to see whether the account is registered. Credit and refusal come from the dialer API
 * replacement that Host brings up.
 */
package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvoFen.diallerv5.ui_activities.LoginActivity;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.SplashActivity;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.util.CallManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class GoingOnlineTest extends AppTest {

    /**
     * Starts the manifest's launcher activity through the host and waits until the login screen is
     * on top.
     */
    private LoginActivity loginScreen() throws Exception {
        host.launch();
        drive(() -> host.top() instanceof LoginActivity);
        return (LoginActivity) host.top();
    }

    private void logIn(String user, String password) {
        ((EditText) view(R.id.etusername)).setText(user);
        ((EditText) view(R.id.etpwd)).setText(password);
        click(R.id.btonline);
    }

    @Test
    public void loginRegistersAndOpensTheDialPad() throws Exception {
        loginScreen();
        logIn(USER, PASSWORD);
        drive(() -> shown() instanceof NumpadFragment);
        assertTrue(CallManager.Instance().regist);
        assertEquals("Online", ((TextView) view(R.id.txt_online_String)).getText().toString());
        // The credit line is filled in later from the balance answer, so it is waited for and not
        // read at once.
        drive(() -> ((TextView) view(R.id.userName)).getText().toString().equals(" New Credit: $ 25.00"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsARefusal() throws Exception {
        LoginActivity login = loginScreen();
        logIn(USER, "");
        assertTrue(toastIs("Please enter username and password"));
        // An empty password is caught before anything starts: the toast shows and the host has
        // built no service.
        assertTrue(host.services.isEmpty());

        // The SIP server refuses an account without a server name
        MyApplication.getPref().edit().putString("svr host", "").commit();
        logIn(USER, PASSWORD);
        // The toast text is matched exactly as written, misspelling included.
        drive(() -> toastIs("Username or password is worng, Please check and try again."));
        assertEquals(login.getString(R.string.offline), ((TextView) view(R.id.txtips)).getText().toString());
        assertFalse(CallManager.Instance().regist);
        // A refused login leaves the login screen on top, marked offline and unregistered.
        assertTrue(host.top() == login);
    }

    @Test
    public void aLoggedInStartRegistersAndOpensMain() throws Exception {
        MainActivity main = loggedIn();
        assertTrue(CallManager.Instance().regist);
        // The numpad fragment is the broadcast receiver the main screen holds after a logged-in
        // start.
        assertTrue(main.receiver.broadcastReceiver instanceof NumpadFragment);

        // a launcher tap while the app runs: the new splash screen closes at once
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class,
                host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        // Marking the new splash as not the task root makes it act as a second launch into a
        // running task, which is expected to finish during setup.
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        assertTrue(again.get().isFinishing());
        // This activity was built outside the host, so hostStep will not end it and it is torn
        // down here.
        again.pause().stop().destroy();

        // a recreated main screen keeps the tab it showed
        click(R.id.settingsButton);
        drive(() -> shown() instanceof SettingsFragment);
        // The recreate goes through the host's controller for main, so the settings tab must come
        // back and be resumed.
        host.controllerOf(main).recreate();
        drive(() -> shown() instanceof SettingsFragment && shown().isResumed());
    }

    @Test
    public void aSavedAccountThatIsRefusedSaysSo() throws Exception {
        // Only the user name and the login flag are saved, which the API replacement refuses at
        // launch.
        MyApplication.getPref().edit().putString("user name", USER).putBoolean("is_login", true).commit();
        host.launch();
        drive(() -> toastIs("Username or password is worng, Please try again later"));
        // After the refusal the waiting dialog must be dismissed.
        assertFalse("the wait is over", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void networkChangesRegisterAgainOrUnregister() throws Exception {
        MainActivity main = loggedIn();
        // Menu item 1 opens the settings fragment and back hides it; the loop does this twice, so
        // a second open after a hide must show it again.
        for (int i = 0; i < 2; i++) {
            shadowOf(main).clickMenuItem(1);
            drive(() -> main.getFragmentManager().findFragmentById(R.id.settingFrame) != null
                    && !main.getFragmentManager().findFragmentById(R.id.settingFrame).isHidden());
            main.onBackPressed();
            drive(() -> main.getFragmentManager().findFragmentById(R.id.settingFrame).isHidden());
        }
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TextView status = view(R.id.txt_online_String);
        // No active network, announced by the broadcast sent here, must turn the status to Offline
        // and clear the registration.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drive(() -> "Offline".equals(status.getText().toString()));
        assertFalse(CallManager.Instance().regist);

        // A connected Wi-Fi network, announced the same way, must register again and show Online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drive(() -> "Online".equals(status.getText().toString()));
        assertTrue(CallManager.Instance().regist);
    }
}

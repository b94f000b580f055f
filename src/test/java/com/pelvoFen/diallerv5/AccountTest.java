/*
 * Robolectric tests of the account screens. They cover the rate shown on the dial pad, the
 * settings tab with its invite, rating, logout and FAQ links, feedback, call history, phone
 * verification and sign-up, the login page links, and the about, call-mode and callback screens.
 * Each test starts from AppTest's setup, either logged in through loggedIn or as a new install
 * through host.launch. It then clicks views of the top activity and uses drive to wait for a
 * screen, a toast or a saved preference. The expected texts are exact, so a changed string or
 * amount format breaks these tests.
 */
package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoFen.diallerv5.ui_activities.AboutUsActivity;
import com.pelvoFen.diallerv5.ui_activities.CallHistoryActivity;
import com.pelvoFen.diallerv5.ui_activities.CallSettingActivity;
import com.pelvoFen.diallerv5.ui_activities.CallbackActivity;
import com.pelvoFen.diallerv5.ui_activities.FeedbackActivity;
import com.pelvoFen.diallerv5.ui_activities.LoginActivity;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.RegistrationSendSmsActivity;
import com.pelvoFen.diallerv5.ui_activities.RegistrationSignUpActivity;
import com.pelvoFen.diallerv5.ui_activities.RegistrationVerifyUserActivity;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.util.CallManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

    /**
     * Reads the text of a view on the top activity; view fails the test when the id is not there.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the text directly, which runs any TextWatcher on the field just as typing would; the
     * rate test depends on this.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Waits for the balance line as well as the tab, so later steps find the account details
     * already on screen.
     */
    private void settingsTab() throws Exception {
        loggedIn();
        click(R.id.settingsButton);
        drive(() -> shown() instanceof SettingsFragment && text(R.id.txt_balance).equals("Credit : $ 25.00"));
    }

    /**
     * Clicks, then waits until the top activity is of the given class; because isInstance is used,
     * a subclass also matches.
     */
    private void open(int id, Class<?> screen) throws Exception {
        click(id);
        drive(() -> screen.isInstance(host.top()));
    }

    /**
     * Robolectric's WebView records the last URL it was given without fetching it, so this checks
     * which page a screen asked for.
     */
    private String loadedUrl() {
        return shadowOf((WebView) view(R.id.wv)).getLastLoadedUrl();
    }

    @Test
    public void theDialPadShowsTheRateOfThePrefix() throws Exception {
        loggedIn();
        TextView rate = view(R.id.txt_rateValue);
        // A number starting 49151123 gets a rate, shown with four decimals. drive is used because
        // the label can change only after the app has handled the new text.
        type(R.id.etsipaddress, "49151123");
        drive(() -> rate.getVisibility() == View.VISIBLE && rate.getText().toString().equals("$ 0.0900"));
        // A prefix with no rate hides the label completely (GONE).
        type(R.id.etsipaddress, "99912345");
        drive(() -> rate.getVisibility() == View.GONE);
    }

    @Test
    public void theSettingsTabShowsTheAccountAndSharesTheInviteCode() throws Exception {
        settingsTab();
        // The online badge: the status view's background must come from the R.drawable.online
        // resource.
        assertEquals(R.drawable.online, shadowOf(view(R.id.txt_online_status).getBackground()).getCreatedFromResId());
        // The invite code is saved under "refercode" after the tab opens, so the test waits for it
        // before pressing invite.
        drive(() -> "INV5678".equals(MyApplication.getPref().getString("refercode", "")));
        click(R.id.btn_invite_friend);
        // The invite starts a chooser. Its EXTRA_INTENT holds the actual share intent, whose text
        // must end with the code.
        Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("My invite code: INV5678"));

        click(R.id.btn_rate_app);
        // Rating opens a market: URL naming the app's package.
        assertEquals("market://details?id=com.orbitcall.dialer", shadowOf(host.app).getNextStartedActivity().getDataString());

        click(R.id.btn_logout);
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(logout.isShowing());
        // The negative button cancels logout. The dialog must close, and the rest of the test goes
        // on from the same logged-in tab.
        logout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drive(() -> !logout.isShowing());

        // The about button on this tab opens RegistrationSendSmsActivity, which shows the FAQ page
        // in its WebView.
        open(R.id.btn_about_us, RegistrationSendSmsActivity.class);
        assertEquals("http://faq.voipapp.example/", loadedUrl());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        settingsTab();
        open(R.id.btn_feedback, FeedbackActivity.class);
        // Submitting empty feedback only shows a prompt toast, so the same submit button can be
        // pressed again.
        click(R.id.btn_Submit);
        assertTrue(toastIs("Please Enter Feedback and then try again."));
        // The text holds '#', '&' and ':', which all have meaning inside a URL. The submission
        // must still be thanked and return to MainActivity.
        type(R.id.editFeedback, "#1 wish: clear calls & thanks");
        click(R.id.btn_Submit);
        drive(() -> toastIs("Thank you for your feedback") && host.top() instanceof MainActivity);
    }

    @Test
    public void theCallHistoryListsTheCallsAndRedials() throws Exception {
        settingsTab();
        open(R.id.btn_call_history, CallHistoryActivity.class);
        ListView calls = view(R.id.rateListview);
        // drive waits for the adapter to be set; the account's history must then hold exactly two
        // calls.
        drive(() -> calls.getAdapter() != null);
        assertEquals(2, calls.getAdapter().getCount());
        // Clicking the first row redials it: the dial pad opens with that call's number typed in.
        calls.getAdapter().getView(0, null, calls).performClick();
        assertDialPadWith("441234567890");
    }

    @Test
    public void anEmptyCallHistorySaysSo() throws Exception {
        // The credentials are stored without the is_login flag, and the history screen is started
        // on its own, for an account whose history is empty.
        MyApplication.getPref().edit().putString("user name", "441234567890").putString("user pwd", "london").commit();
        host.start(new Intent(host.app, CallHistoryActivity.class));
        drive(() -> toastIs("Sorry, no record found."));
    }

    /** A new install's start, then the verification screen for the phone. */
    private void verify(String phone, String code) throws Exception {
        host.launch();
        drive(() -> host.top() instanceof LoginActivity);
        // The expected code is passed as the "randomGeneratedCode" extra, so the typed code is
        // checked against 4711.
        host.start(new Intent(host.app, RegistrationVerifyUserActivity.class)
                .putExtra("phone", phone).putExtra("randomGeneratedCode", "4711"));
        type(R.id.edt_verificationCode, code);
        click(R.id.img_next);
    }

    @Test
    public void aKnownPhoneIsVerifiedAndGoesOnline() throws Exception {
        // A wrong code is refused at once with a toast, before any further looper work.
        verify(USER, "0000");
        assertTrue(toastIs("Incorrect verification code"));
        type(R.id.edt_verificationCode, "4711");
        click(R.id.img_next);
        drive(() -> host.top() instanceof MainActivity);
        // USER is a known phone. Verifying it stores that account's password, which must equal
        // PASSWORD, and registers the SIP line.
        assertEquals(PASSWORD, MyApplication.getPref().getString("user pwd", ""));
        assertTrue(CallManager.Instance().regist);
    }

    @Test
    public void anUnknownPhoneSignsUpAndGoesOnline() throws Exception {
        // An unknown German mobile number leads to sign-up, with the country and phone filled in
        // from the number.
        verify("4917012345678", "4711");
        drive(() -> host.top() instanceof RegistrationSignUpActivity);
        assertEquals("Germany", text(R.id.edt_country));
        assertEquals("4917012345678", text(R.id.edt_phone));
        click(R.id.img_next);
        // Each Next click stops at the first missing field, in the order name, email, address.
        // Family name, street and PLZ are filled in before the address check.
        assertTrue(toastIs("Please enter name"));
        type(R.id.edt_name, "Eva");
        click(R.id.img_next);
        assertTrue(toastIs("Please enter valid email address"));
        type(R.id.edt_email, "eva@example.org");
        type(R.id.edt_familyname, "Muster");
        type(R.id.edt_street, "Berlin");
        type(R.id.edt_PLZ, "10115");
        click(R.id.img_next);
        assertTrue(toastIs("Please enter Address"));
        type(R.id.edt_address, "Hauptstr. 1");
        click(R.id.img_next);
        drive(() -> host.top() instanceof MainActivity);
        // A new account gets a six-digit password, saved under "user pwd".
        assertTrue(MyApplication.getPref().getString("user pwd", "").matches("\\d{6}"));
        assertTrue(CallManager.Instance().regist);
    }

    @Test
    public void anExistingPhoneCannotSignUpAgain() throws Exception {
        // Sign-up is opened directly, with the extras a verification would pass. Because USER
        // already has an account, the sign-up ends in this toast.
        host.start(new Intent(host.app, RegistrationSignUpActivity.class).putExtra("phone", USER)
                .putExtra("country_name", "Germany").putExtra("currency", "USD"));
        type(R.id.edt_name, "Eva");
        type(R.id.edt_email, "eva@example.org");
        type(R.id.edt_familyname, "Muster");
        type(R.id.edt_street, "Berlin");
        type(R.id.edt_PLZ, "10115");
        type(R.id.edt_address, "Hauptstr. 1");
        click(R.id.img_next);
        drive(() -> toastIs("An account already exists for this phone number"));
    }

    @Test
    public void theLoginScreenOpensPasswordRecoveryAndSignUpPages() throws Exception {
        host.launch();
        drive(() -> host.top() instanceof LoginActivity);
        // The sign-up link leaves the app: the next started activity views the sign-up URL.
        click(R.id.gotosignup);
        assertEquals("http://signup.example", shadowOf(host.app).getNextStartedActivity().getDataString());
        // Password reset reuses RegistrationSendSmsActivity, this time showing the recovery page.
        open(R.id.btnResetLogin, RegistrationSendSmsActivity.class);
        assertEquals("http://passwordrecovery.voipapp.example/", loadedUrl());
    }

    @Test
    public void aboutCallModeAndCallbackNumber() throws Exception {
        settingsTab();
        // AboutUsActivity is started once the settings tab has loaded. It shows the same balance
        // line and a version text.
        host.start(new Intent(host.app, AboutUsActivity.class));
        assertEquals("Credit : $ 25.00", text(R.id.txt_balance));
        assertTrue(text(R.id.about_txt).startsWith("VoiceDial Version : 2.0"));
        click(R.id.txt_back);
        drive(() -> host.top() instanceof MainActivity);

        open(R.id.btn_call_settings, CallSettingActivity.class);
        // Choosing access-number mode saves "access" under "call_mode" and gives the button its
        // selected background at once.
        click(R.id.btn_access_no);
        assertEquals("access", MyApplication.getPref().getString("call_mode", ""));
        assertEquals(R.drawable.call_mode_acc_sel, shadowOf(view(R.id.btn_access_no).getBackground()).getCreatedFromResId());
        click(R.id.txt_back);
        drive(() -> host.top() instanceof MainActivity);

        open(R.id.layout_callback, CallbackActivity.class);
        // An empty callback number is refused with a toast.
        click(R.id.btn_Submit_voucher);
        assertTrue(toastIs("Please Enter Callback Number"));
        type(R.id.editvoucher, "4915112345678");
        click(R.id.btn_Submit_voucher);
        // The number is saved twice, under "callbacknum" and under "cli".
        assertEquals("4915112345678", MyApplication.getPref().getString("callbacknum", ""));
        assertEquals("4915112345678", MyApplication.getPref().getString("cli", ""));
    }
}

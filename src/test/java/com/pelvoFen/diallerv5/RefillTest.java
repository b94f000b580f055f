/*
 * Drives the refill, voucher, refill history, PayPal and balance transfer screens reached from the
 * settings tab, each test starting logged in through settingsTab and opening a screen with open.
 * Outcomes are checked through toasts, on-screen values and balances read back from the API at
 * Host.apiBase by balanceOf, with the account starting at 25.00. Only the card test sets
 * PaidBilling to paid, and unpaid resets it after every test. Transfer tests build each tab's
 * activity with tab and fill it through submit. Several tests end with Host.apiDown to check the
 * "Server not responding" path and that no wait dialog is left showing.
 */
package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.cardpay.PaidBilling;
import com.pelvoFen.diallerv5.ui_activities.BalanceTranferMain;
import com.pelvoFen.diallerv5.ui_activities.PayActivity;
import com.pelvoFen.diallerv5.ui_activities.RefillHistoryActivity;
import com.pelvoFen.diallerv5.ui_activities.SelectAmountActivity;
import com.pelvoFen.diallerv5.ui_activities.VoucherRefillActivity;
import com.pelvoFen.diallerv5.ui_activities.WebViewActivity;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RefillTest extends AppTest {

    @After
    public void unpaid() {
        // Runs after every test, so a test that set billing to paid cannot leak a paid state into
        // the next one.
        PaidBilling.set(false);
    }

    private void settingsTab() throws Exception {
        loggedIn();
        click(R.id.settingsButton);
        drive(() -> shown() instanceof SettingsFragment);
    }

    private void open(int id, Class<?> screen) throws Exception {
        click(id);
        drive(() -> screen.isInstance(host.top()));
    }

    /** The balance the dialer API replacement keeps for the account. */
    private String balanceOf(String user, String password) throws Exception {
        String url = Host.apiBase() + "index2.php?action=login&username=" + user + "&password=" + password;
        try (InputStream in = new URL(url).openStream()) {
            // Keeps only the quoted value of the "bal" field; if the body has no such field,
            // replaceAll matches nothing and the whole body comes back.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"bal\":\"([^\"]*)\".*", "$1");
        }
    }

    private void payTenDollars() throws Exception {
        open(R.id.btn_creditcard_refill, SelectAmountActivity.class);
        ((RadioButton) view(R.id.radio10)).setChecked(true);
        click(R.id.btn_continue_card);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation charges 10.59 for a 10 recharge, and the PayActivity screen must show
        // that same 10.59.
        assertEquals("Confirm payment of $10.59 for recharge amount $10 ???",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drive(() -> host.top() instanceof PayActivity);
        assertEquals("$10.59", ((TextView) view(R.id.plan_price)).getText().toString());
        click(R.id.btn_pay);
        // Whether paid or not, paying returns to the amount screen; the outcome shows only in the
        // toast and the balance.
        drive(() -> host.top() instanceof SelectAmountActivity);
    }

    @Test
    public void aCardRefillIsCreditedOnlyWhenPaid() throws Exception {
        settingsTab();
        payTenDollars();
        // With billing unpaid, the API balance stays at the starting 25.00.
        assertTrue(toastIs("The payment was not taken"));
        assertEquals("25.00", balanceOf(USER, PASSWORD));

        PaidBilling.set(true);
        // Clicking top_layout leads back to the settings fragment, so payTenDollars can reach the
        // card button again.
        click(R.id.top_layout);
        drive(() -> shown() instanceof SettingsFragment);
        payTenDollars();
        drive(() -> toastIs("Payment received: 10.00 USD added"));
        // 25.00 plus the 10.00 paid gives 35.00; the 0.59 on top of the recharge is not credited.
        assertEquals("Credit : USD 35.00", ((TextView) view(R.id.txt_balance)).getText().toString());
    }

    @Test
    public void aVoucherIsCreditedOnce() throws Exception {
        settingsTab();
        open(R.id.btn_vouher_refill, VoucherRefillActivity.class);
        // An empty voucher field is refused at once, so the toast is asserted without driving.
        click(R.id.btn_Submit_voucher);
        assertTrue(toastIs("Please Enter Voucher Number"));
        ((EditText) view(R.id.editvoucher)).setText("5555000011");
        click(R.id.btn_Submit_voucher);
        drive(() -> toastIs("Voucher accepted: 5.00 USD added"));
        // 25.00 plus the voucher's 5.00 gives 30.00, read from NumpadFragment's static balance
        // string.
        assertEquals("30.00", NumpadFragment.balanceString);
        // Submitting the same number again must be refused.
        click(R.id.btn_Submit_voucher);
        drive(() -> toastIs("This voucher has already been used"));
        ((EditText) view(R.id.editvoucher)).setText("42");
        click(R.id.btn_Submit_voucher);
        drive(() -> toastIs("Unknown voucher"));
    }

    @Test
    public void theRefillHistoryListsTheRefills() throws Exception {
        settingsTab();
        open(R.id.btn_refill_hostory, RefillHistoryActivity.class);
        ListView refills = view(R.id.rateListview);
        // The adapter is set only once the history arrives, so the row is read only after that.
        drive(() -> refills.getAdapter() != null);
        // A null convertView makes the adapter inflate a fresh row for the first refill.
        View row = refills.getAdapter().getView(0, null, refills);
        assertEquals("20.00", ((TextView) row.findViewById(R.id.txt_credit_value)).getText().toString());
        assertEquals("USD", ((TextView) row.findViewById(R.id.txt_currency)).getText().toString());
        assertEquals("2026-11-20", ((TextView) row.findViewById(R.id.refill_date)).getText().toString());
        // The row's type image must be built from the credit card drawable.
        assertEquals(R.drawable.creditcard, shadowOf(row.findViewById(R.id.txt_Image_type).getBackground()).getCreatedFromResId());
    }

    @Test
    public void thePayPalPageIsTheUsersAndTakesNoPayment() throws Exception {
        settingsTab();
        open(R.id.btn_paypal, WebViewActivity.class);
        String url = shadowOf((WebView) view(R.id.wv)).getLastLoadedUrl();
        // The page is loaded with the user's name and password in its query.
        assertEquals(Host.apiBase() + "paypal.php?username=" + USER + "&password=" + PASSWORD, url);
        try (InputStream in = new URL(url).openStream()) {
            // Fetching the same URL directly must report that no charge was made.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("nothing was charged"));
        }
    }

    /**
     * The transfer screen's tab: the host builds the activity of the tab's intent, as a device's
     * activity manager does (Robolectric runs no activity embedded in a tab).
     */
    private Activity tab(int index, String label) {
        // host.top() must be the TabActivity, here BalanceTranferMain.
        TabHost tabs = ((TabActivity) host.top()).getTabHost();
        tabs.setCurrentTab(index);
        // The tab spec's shadow exposes the indicator label and the intent behind the current tab.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
        assertEquals(label, spec.getIndicatorLabel());
        // The activity returned here is the one whose fields submit fills.
        return host.start(spec.getContentAsIntent());
    }

    private void submit(Activity tab, String amount, String receiver) {
        ((EditText) tab.findViewById(R.id.editAmount)).setText(amount);
        ((EditText) tab.findViewById(R.id.editReceiver)).setText(receiver);
        tab.findViewById(R.id.buttonTransferSubmit).performClick();
    }

    @Test
    public void aNationalTransferMovesTheAmount() throws Exception {
        settingsTab();
        open(R.id.btn_balacne_transfer, BalanceTranferMain.class);
        Activity national = tab(0, "National");
        submit(national, "", "");
        // Empty fields are refused without a request, so the toast is checked at once.
        assertTrue(toastIs("Please fill all fields"));
        submit(national, "2", "4915187654321");
        drive(() -> toastIs("Payment Transfer Successful"));
        // The receiver ends at 7.00 after getting 2, so it held 5.00.
        assertEquals("7.00", balanceOf("4915187654321", "friendpw"));
        submit(national, "100", "4915187654321");
        // The sender now holds 25.00 minus 2 = 23.00, too little for 100.
        drive(() -> toastIs("Insufficient balance: 23.00 USD"));
        submit(national, "1", "4900000000");
        drive(() -> toastIs("Unknown receiver account"));

        // From here the API does not answer, so the next submit takes the failure path.
        Host.apiDown();
        submit(national, "1", "4915187654321");
        drive(() -> toastIs("Server not responding"));
        // The failed request must dismiss the wait dialog it opened.
        assertFalse("no wait is left showing", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCashOutIsDebited() throws Exception {
        settingsTab();
        open(R.id.btn_balacne_transfer, BalanceTranferMain.class);
        Activity cashOut = tab(2, "Cash out");
        // Cash out also needs the receiver name, so an amount alone is refused.
        submit(cashOut, "5", "");
        assertTrue(toastIs("Please fill all fields"));
        ((EditText) cashOut.findViewById(R.id.editReceiverName)).setText("Eva Muster");
        submit(cashOut, "5", "4917012345678");
        drive(() -> toastIs("Payment Transfer Successful"));
        // 25.00 minus the 5 cashed out gives 20.00.
        assertEquals("20.00", balanceOf(USER, PASSWORD));
        submit(cashOut, "50", "4917012345678");
        drive(() -> toastIs("Insufficient balance: 20.00 USD"));

        Host.apiDown();
        submit(cashOut, "5", "4917012345678");
        drive(() -> toastIs("Server not responding"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anInternationalTopUpOffersTheProductsAndDebitsOne() throws Exception {
        settingsTab();
        open(R.id.btn_balacne_transfer, BalanceTranferMain.class);
        Activity international = tab(1, "International");
        ((EditText) international.findViewById(R.id.editAmount)).setText("99912345");
        international.findViewById(R.id.buttonTransferSubmit).performClick();
        drive(() -> toastIs("No operator serves this number"));

        ((EditText) international.findViewById(R.id.editAmount)).setText("2348012345678");
        international.findViewById(R.id.buttonTransferSubmit).performClick();
        ListView products = international.findViewById(R.id.listViewProduct);
        drive(() -> products.getAdapter() != null);
        // Three products cost less than the 25.00 balance.
        assertEquals("products under the balance of 25.00", 3, products.getAdapter().getCount());
        View second = products.getAdapter().getView(1, null, products);
        assertEquals("$10", ((TextView) second.findViewById(R.id.txt_amount_value)).getText().toString());
        second.findViewById(R.id.layoutTop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 25.00 minus the 10.80 price of the $10 product leaves 14.20.
        drive(() -> toastIs("Top-up of 10 USD sent to 2348012345678 for 10.80 USD, balance 14.20"));

        // the offer was made for the old balance: a refused top-up says so
        products.getAdapter().getView(2, null, products).findViewById(R.id.layoutTop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drive(() -> toastIs("Refill failed: Insufficient balance"));
        // The row built earlier still acts for the $10 product.
        second.findViewById(R.id.layoutTop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 14.20 minus 10.80 leaves 3.40.
        drive(() -> toastIs("Top-up of 10 USD sent to 2348012345678 for 10.80 USD, balance 3.40"));
        // nothing under the balance now: the old offer goes
        international.findViewById(R.id.buttonTransferSubmit).performClick();
        // No product costs 3.40 or less, so the search finds none.
        drive(() -> toastIs("Sorry, no record found."));
        // The empty result also removes the old offer's adapter.
        assertEquals(null, products.getAdapter());
        // an operator listing a product over the balance first: an offer asks for its own price
        ((EditText) international.findViewById(R.id.editAmount)).setText("2338012345678");
        international.findViewById(R.id.buttonTransferSubmit).performClick();
        drive(() -> products.getAdapter() != null);
        // This operator lists a product over the 3.40 balance first, and it is left out; row 0
        // must ask for the price of the product it shows, 2 for $2.30.
        products.getAdapter().getView(0, null, products).findViewById(R.id.layoutTop).performClick();
        assertEquals("Are you sure you want to proceed with 2 ($ 2.30) refill ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Host.apiDown();
        // A search against the downed API must fail with a toast and must not leave the wait
        // dialog showing.
        international.findViewById(R.id.buttonTransferSubmit).performClick();
        drive(() -> toastIs("Server not responding"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Base class of the Robolectric app tests. Before each test it brings up a fresh Host, installs a
 * RecordingSdk as MyApplication.mEngine, and clears static fields that would otherwise carry a
 * previous test's state. Subclasses then build a starting state, such as device contacts or a
 * logged-in launch, and act on views of the top activity. They wait with drive and read sdk.calls
 * to see in what order the app called the SIP SDK.
 */
package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.util.AppConstants;
import com.pelvoFen.diallerv5.util.Constant;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the job tests share: the host with the stubs up, a logged-in start, and what reached the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The saved account of a returning user; tests also use USER as a phone that already has an
     * account.
     */
    static final String USER = "4915112345678", PASSWORD = "secret";

    protected Host host;
    protected RecordingSdk sdk;

    /** The stand-in SDK, noting the calls that the app makes on a session. */
    static class RecordingSdk extends PortSipSdk {
        /**
         * One entry per intercepted call, in call order. Tests compare slices of this list with
         * exact lists, so the entry formats matter.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int sendDtmf(long sessionId, int method, int code, int duration, boolean playTone) {
            // Records only the key code; the '#' key arrives as code 11.
            calls.add("dtmf " + code);
            return super.sendDtmf(sessionId, method, code, duration, playTone);
        }

        @Override
        public int muteSession(long sessionId, boolean a, boolean b, boolean c, boolean d) {
            // Only the first boolean is recorded, giving "mute true" or "mute false".
            calls.add("mute " + a);
            return super.muteSession(sessionId, a, b, c, d);
        }

        @Override
        public int hold(long sessionId) {
            // The SDK's result is fetched first and recorded with the entry, so tests can require
            // a 0 result, as in "hold 0".
            int result = super.hold(sessionId);
            calls.add("hold " + result);
            return result;
        }

        @Override
        public int unHold(long sessionId) {
            int result = super.unHold(sessionId);
            calls.add("unhold " + result);
            return result;
        }

        @Override
        public int rejectCall(long sessionId, int code) {
            calls.add("reject " + code);
            return super.rejectCall(sessionId, code);
        }

        @Override
        public int hangUp(long sessionId) {
            calls.add("hangup");
            return super.hangUp(sessionId);
        }

        /**
         * Records the enum name, such as EARPIECE or SPEAKER_PHONE.
         */
        @Override
        public int setAudioDevice(PortSipEnumDefine.AudioDevice device) {
            calls.add("device " + device);
            return super.setAudioDevice(device);
        }

        @Override
        public int refer(long sessionId, String referTo) {
            int result = super.refer(sessionId, referTo);
            calls.add("refer " + referTo + " " + result);
            return result;
        }

        @Override
        public int joinToConference(long sessionId) {
            int result = super.joinToConference(sessionId);
            calls.add("join " + result);
            return result;
        }
    }

    @Before
    public void setUpHost() throws Exception {
        host = new Host().up();
        // The recorder becomes MyApplication.mEngine before any test launches a screen, so every
        // call the app makes on mEngine reaches it.
        sdk = new RecordingSdk();
        ((MyApplication) host.app).mEngine = sdk;
        // Static fields outlive a test in the same JVM. They are reset here so one test's balance,
        // contacts or flags do not reach the next test.
        NumpadFragment.balanceString = null;
        NumpadFragment.currencyString = null;
        AppConstants.contactData = new ArrayList<>();
        Constant.flagForProductList = false;
        Constant.flagMovingContactScreenFromBTScreen = false;
        Constant.selectedContact = null;
    }

    /** A contact already on the device, in the contacts provider stand-in. */
    protected void deviceContact(String name, String... numbers) {
        // An empty raw contact supplies the id that the data rows point to.
        Uri raw = host.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = ContentUris.parseId(raw);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // values is reused for each number: the MIME type and number are replaced and
        // RAW_CONTACT_ID is kept, so every phone row belongs to the same contact.
        for (String number : numbers) {
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /** A returning user's start: SplashActivity registers the saved account and opens the dial pad. */
    protected MainActivity loggedIn() throws Exception {
        // commit writes at once, so the prefs are in place before the launch reads them.
        MyApplication.getPref().edit().putString("user name", USER).putString("user pwd", PASSWORD)
                .putBoolean("is_login", true).commit();
        host.launch();
        drive(() -> shown() instanceof NumpadFragment);
        return (MainActivity) host.top();
    }

    /** Runs the app until the condition holds; fails when it does not within the host's bound. */
    protected void drive(BooleanSupplier until) throws Exception {
        // The host may stop while the condition still fails; checking it again turns that case
        // into a failure here.
        host.drive(until);
        assertTrue("the app did not get there", until.getAsBoolean());
    }

    /** The tab or page that MainActivity shows in parentFrame. */
    protected Fragment shown() {
        Activity top = host.top();
        // Null when the top activity is not a FragmentActivity; callers test the result with
        // instanceof, which is false for null.
        return top instanceof FragmentActivity
                ? ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(R.id.parentFrame) : null;
    }

    protected <T extends View> T view(int id) {
        // The cast to T is unchecked, so asking for the wrong view type fails with a
        // ClassCastException where the result is used.
        T view = host.top().findViewById(id);
        assertTrue("no view " + id + " on " + host.top(), view != null);
        return view;
    }

    protected void click(int id) {
        view(id).performClick();
    }

    /** A row of a list, laid out as a 720 x 1280 screen shows it. */
    protected View row(RecyclerView list, int index) {
        // A RecyclerView creates no child views until it is measured and laid out, so both steps
        // are done here with exact sizes. index counts only the rows that were laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(index);
    }

    /** The dial pad shows up with the number typed in. */
    protected void assertDialPadWith(String number) throws Exception {
        drive(() -> shown() instanceof NumpadFragment);
        // its own field: the view of a tab still animating out may stand in the same screen
        assertEquals(number, ((EditText) shown().getView().findViewById(R.id.etsipaddress)).getText().toString());
    }

    protected boolean toastIs(String text) {
        // Only the latest toast counts. With no toast shown the text is null, and the result is
        // false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }
}

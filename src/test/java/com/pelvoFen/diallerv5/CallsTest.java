/*
 * Robolectric tests of calling through the app. They cover dialling from NumpadFragment with the
 * Wi-Fi, SIM and callback choices, the outgoing and incoming call screens, and the dial pad's
 * line, hold, mute, transfer and conference functions. They also cover the recents list and the
 * codec settings. Calls start from sdk.simulateIncomingCall or from dialling, and results are read
 * from three places: line1 (the first Session of CallManager's singleton), the ordered sdk.calls
 * record, and the recent rows in Db_Helper. numpad must be set by onTheDialPad or chooseCallMode
 * before any pad helper is used.
 */
package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_activities.CallSettingActivity;
import com.pelvoFen.diallerv5.ui_activities.IncomingActivity;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.OutgoingActivity;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.ui_fragments.RecentFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Session;

import android.preference.CheckBoxPreference;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

public class CallsTest extends AppTest {

    /**
     * The caller or callee in most tests; where a name is checked, it is also stored as the device
     * contact "Leo London".
     */
    private static final String NUMBER = "441234567890";

    private NumpadFragment numpad;
    /**
     * The singleton's first line, which the first call of each test uses; its state shows what
     * happened to that call.
     */
    private final Session line1 = CallManager.Instance().findSessionByIndex(0);

    /**
     * Looks inside the saved NumpadFragment's view, so it throws a NullPointerException until
     * numpad is set.
     */
    private View pad(int id) {
        return numpad.getView().findViewById(id);
    }

    private void padClick(int id) {
        pad(id).performClick();
    }

    private void typeAndDial(String number) {
        ((EditText) pad(R.id.etsipaddress)).setText(number);
        padClick(R.id.dial);
    }

    /**
     * With a number on a free line, dialling opens a dialog of call choices. choice is the id of
     * the one to press, such as R.id.wifi, R.id.sim or R.id.abroad.
     */
    private Dialog dialAndChoose(String number, int choice) {
        typeAndDial(number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        return dialog;
    }

    private void onTheDialPad() throws Exception {
        loggedIn();
        numpad = (NumpadFragment) shown();
    }

    /** An incoming call from the number, answered on the dial pad's function pad. */
    private void connectedIncomingCall() throws Exception {
        sdk.simulateIncomingCall(NUMBER);
        drive(() -> host.top() instanceof IncomingActivity);
        // The call is answered with the dial pad's answer button while IncomingActivity is on top;
        // the fragment's view still exists, so pad finds the button.
        padClick(R.id.answer);
        assertEquals(Session.CALL_STATE_FLAG.CONNECTED, line1.state);
    }

    /** The dial pad's attended transfer to 4915187654321, replacing the call on the line. */
    private void attendedTransfer(String line) {
        // line is the replace line as typed. The tests use it to exercise the range and state
        // checks that come before any transfer.
        padClick(R.id.attenttransfer);
        AlertDialog attended = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) attended.findViewById(R.id.ettransferto)).setText("4915187654321");
        ((EditText) attended.findViewById(R.id.ettransferline)).setText(line);
        attended.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The access number that the dial pad fetches from the dialer API when it is online. */
    private void accessNumberFetched() throws Exception {
        // access_no stays empty until the dial pad has fetched it. The SIM tests need it because
        // the dialled tel: URI starts with it.
        drive(() -> !MyApplication.getPref().getString("access_no", "").isEmpty());
    }

    /** Chooses a mode in Call settings (from the settings tab) and comes back to the dial pad. */
    private void chooseCallMode(int mode) throws Exception {
        click(R.id.settingsButton);
        drive(() -> shown() instanceof SettingsFragment);
        click(R.id.btn_call_settings);
        drive(() -> host.top() instanceof CallSettingActivity);
        click(mode);
        click(R.id.txt_back);
        drive(() -> host.top() instanceof MainActivity);
        // Back on the dial pad tab the fragment may be a new object, so numpad is read again.
        click(R.id.dialpadButton);
        drive(() -> shown() instanceof NumpadFragment);
        numpad = (NumpadFragment) shown();
    }

    private AllContactsData lastRecent() {
        // The last row of the recents table; throws IndexOutOfBoundsException when the table is
        // empty.
        List<AllContactsData> recents = new Db_Helper(host.app).getRecentContact();
        return recents.get(recents.size() - 1);
    }

    @Test
    public void anOutgoingCallRingsConnectsAndHangsUp() throws Exception {
        // The contact lets the call screen show a name instead of the number.
        deviceContact("Leo London", NUMBER);
        onTheDialPad();
        // The Wi-Fi choice places the call through the SIP SDK and opens OutgoingActivity.
        dialAndChoose(NUMBER, R.id.wifi);
        drive(() -> host.top() instanceof OutgoingActivity);
        OutgoingActivity call = (OutgoingActivity) host.top();
        assertEquals("Leo London", ((TextView) view(R.id.dialedName)).getText().toString());
        TextView status = view(R.id.callStatus);
        drive(() -> "Trying..".equals(status.getText().toString()));
        drive(() -> line1.state == Session.CALL_STATE_FLAG.RINGING);
        drive(() -> sdk.calls.contains("device EARPIECE"));
        assertFalse("the call screen stays while ringing", call.isFinishing());

        drive(() -> "Connected".equals(status.getText().toString()));
        // Advancing the clock by two seconds after the connect makes the timer show "00:00:02".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        TextView timer = view(R.id.callTime);
        drive(() -> "00:00:02".equals(timer.getText().toString()));
        // The call screen must still work after a trip to the background and back.
        host.controllerOf(call).pause().stop().restart().resume();
        // Back while connected must keep this same screen on top and must not report a call
        // failure.
        call.onBackPressed();
        drive(() -> host.top() == call);
        assertFalse("Back while connected brings the shown call screen back", toastIs("Call failure"));

        // The sequence is mute, hold (with its toast), unhold, speaker, then keys 5 and # from the
        // keypad dialog. The slice starts at "mute true" so that entries made while ringing, such
        // as "device EARPIECE", are skipped.
        click(R.id.layoutMute);
        click(R.id.layoutHold);
        assertTrue(toastIs("Line 1: Hold"));
        click(R.id.layoutHold);
        click(R.id.layoutSpeaker);
        click(R.id.layoutKeypad);
        ShadowDialog.getLatestDialog().findViewById(R.id.five).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharp).performClick();
        assertEquals(List.of("mute true", "hold 0", "unhold 0", "device SPEAKER_PHONE", "dtmf 5", "dtmf 11"),
                sdk.calls.subList(sdk.calls.indexOf("mute true"), sdk.calls.size()));

        // Hanging up returns to MainActivity and leaves exactly one recent row. That row holds the
        // dialled number, the type "outgoing", a positive start time and an end no earlier than
        // the start.
        click(R.id.hangup_call);
        drive(() -> host.top() instanceof MainActivity);
        assertTrue(sdk.calls.contains("hangup"));
        AllContactsData recent = lastRecent();
        assertEquals("one row for the call, also after the screen was left", 1, new Db_Helper(host.app).getRecentContact().size());
        assertEquals(NUMBER, recent.getNumber());
        assertEquals("outgoing", recent.getCallType());
        assertTrue(recent.getStartTime() > 0 && recent.getCallEndTime() >= recent.getStartTime());
    }

    @Test
    public void dialingNeedsANumberAndAFreeLine() throws Exception {
        onTheDialPad();
        // An empty number is refused at once with a toast.
        typeAndDial("");
        assertTrue(toastIs("The phone number is empty."));

        sdk.simulateIncomingCall(NUMBER);
        drive(() -> line1.state == Session.CALL_STATE_FLAG.INCOMING);
        typeAndDial(NUMBER);
        assertTrue(toastIs("Current line is busy now, please switch a line."));
    }

    @Test
    public void theFarSideClosingEndsTheCallScreen() throws Exception {
        onTheDialPad();
        dialAndChoose("12", R.id.wifi);
        drive(() -> host.top() instanceof OutgoingActivity);
        drive(() -> host.top() instanceof MainActivity);
        assertEquals(Session.CALL_STATE_FLAG.FAILED, line1.state);
    }

    @Test
    public void simAndCallbackChoices() throws Exception {
        onTheDialPad();
        accessNumberFetched();
        // The SIM choice leaves the app with an ACTION_CALL intent whose URI is the fetched access
        // number, two commas, then the dialled number.
        dialAndChoose(NUMBER, R.id.sim);
        drive(() -> !host.outsideIntents.isEmpty());
        Intent sim = host.outsideIntents.get(0);
        assertEquals(Intent.ACTION_CALL, sim.getAction());
        assertEquals("tel:4930800100,," + NUMBER, sim.getData().toString());

        // The callback choice needs a default callback number to be saved first.
        dialAndChoose(NUMBER, R.id.abroad);
        assertTrue(toastIs("Please Enter Default Callback Number"));

        MyApplication.getPref().edit().putString("callbacknum", "4915112345678").commit();
        dialAndChoose(NUMBER, R.id.abroad);
        drive(() -> toastIs("Callback requested: we call 4915112345678 and connect you to " + NUMBER));

        // With the dialer API down, the callback request ends in "Server not responding".
        Host.apiDown();
        dialAndChoose(NUMBER, R.id.abroad);
        drive(() -> toastIs("Server not responding"));
    }

    @Test
    public void theAccessNumberModeDialsBySimWithoutAsking() throws Exception {
        onTheDialPad();
        // In access-number mode, dialling goes straight to the SIM intent, and no choice dialog
        // with a SIM button is shown.
        chooseCallMode(R.id.btn_access_no);
        accessNumberFetched();
        typeAndDial(NUMBER);
        drive(() -> !host.outsideIntents.isEmpty());
        assertEquals("tel:4930800100,," + NUMBER, host.outsideIntents.get(0).getData().toString());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.findViewById(R.id.sim) != null));

        // Back in Wi-Fi mode the choice dialog returns, and no second outside intent is started.
        chooseCallMode(R.id.btn_wifi);
        typeAndDial(NUMBER);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.sim) != null);
        assertEquals(1, host.outsideIntents.size());
    }

    @Test
    public void anIncomingCallIsAnsweredAndHungUp() throws Exception {
        deviceContact("Leo London", NUMBER);
        onTheDialPad();
        sdk.simulateIncomingCall(NUMBER);
        drive(() -> host.top() instanceof IncomingActivity);
        // The incoming screen shows the number, the contact's name, and the first letter of the
        // name as its thumbnail.
        assertEquals(NUMBER, ((TextView) view(R.id.sessiontips)).getText().toString());
        assertEquals("Leo London", ((TextView) view(R.id.userName)).getText().toString());
        assertEquals("the caller's initial", "L", ((TextView) view(R.id.user_thumbnail)).getText().toString());
        click(R.id.answer_audio);
        // After answering, the call screen must survive a trip to the background with its options
        // still visible.
        host.controllerOf(host.top()).pause().stop().restart().resume();
        assertEquals(View.VISIBLE, view(R.id.optionLayout).getVisibility());
        click(R.id.layoutMute);
        click(R.id.layoutHold);
        click(R.id.layoutSpeaker);
        click(R.id.layoutKeypad);
        ShadowDialog.getLatestDialog().findViewById(R.id.seven).performClick();
        // sdk.calls is compared as a whole, so answering and these four actions must make no other
        // SDK calls.
        assertEquals(List.of("mute true", "hold 0", "device SPEAKER_PHONE", "dtmf 7"), sdk.calls);

        click(R.id.hangup_call);
        drive(() -> host.top() instanceof MainActivity);
        assertTrue(sdk.calls.contains("hangup"));
        // The hang-up leaves exactly one recent row, of type "incoming".
        assertEquals("incoming", lastRecent().getCallType());
        assertEquals(1, new Db_Helper(host.app).getRecentContact().size());
    }

    @Test
    public void anotherLineEndingLeavesTheIncomingCallShown() throws Exception {
        onTheDialPad();
        dialAndChoose("12", R.id.wifi);
        drive(() -> host.top() instanceof OutgoingActivity);
        OutgoingActivity outgoing = (OutgoingActivity) host.top();
        sdk.simulateIncomingCall(NUMBER);
        drive(() -> host.top() instanceof IncomingActivity);
        IncomingActivity incoming = (IncomingActivity) host.top();
        // The outgoing call to "12" ends on its own. Its screen is destroyed, while the
        // IncomingActivity of the new call stays open.
        drive(outgoing::isDestroyed);
        assertFalse(incoming.isFinishing());
    }

    @Test
    public void aRejectedIncomingCallIsMissed() throws Exception {
        onTheDialPad();
        sdk.simulateIncomingCall(NUMBER);
        drive(() -> host.top() instanceof IncomingActivity);
        // Hanging up an unanswered call rejects it with code 486 and makes no other SDK call; the
        // call is recorded as missed.
        click(R.id.hangup_call);
        drive(() -> host.top() instanceof MainActivity);
        assertEquals(List.of("reject 486"), sdk.calls);
        assertEquals("missed", lastRecent().getCallType());

        assertTrue("the rejected call frees its line", line1.IsIdle());
        numpad = (NumpadFragment) shown();
        dialAndChoose(NUMBER, R.id.wifi);
        drive(() -> host.top() instanceof OutgoingActivity);
        drive(() -> line1.state == Session.CALL_STATE_FLAG.CONNECTED);
    }

    @Test
    public void theDialPadSwitchesLinesHoldsMutesAndHangsUp() throws Exception {
        onTheDialPad();
        // Answering when the current line has no incoming call only shows a toast.
        padClick(R.id.answer);
        assertTrue(toastIs("No incoming call on current line, please switch a line."));
        connectedIncomingCall();

        Spinner lines = (Spinner) pad(R.id.sp_lines);
        lines.getOnItemSelectedListener().onItemSelected(lines, null, 1, 1);
        assertTrue(toastIs("Line 2: Idle"));
        assertTrue(line1.Hold);
        lines.getOnItemSelectedListener().onItemSelected(lines, null, 0, 0);
        assertTrue(toastIs("Line 1: UnHold - call established"));

        // Hold and then unhold give a second "hold 0"/"unhold 0" pair. Mute relabels its button
        // "UnMute", and mic relabels its button "SpeakOff" and routes audio to the speaker.
        padClick(R.id.hold);
        padClick(R.id.unhold);
        assertTrue(toastIs("Line 1: Un-Hold"));
        padClick(R.id.mute);
        assertEquals("UnMute", ((TextView) pad(R.id.mute)).getText().toString());
        padClick(R.id.mic);
        assertEquals("SpeakOff", ((TextView) pad(R.id.mic)).getText().toString());
        padClick(R.id.hangup);
        assertTrue(toastIs("Line 1: Hang up"));
        assertTrue(line1.IsIdle());
        // The expected order begins with the pair from switching lines, followed by the pair from
        // the hold and unhold buttons.
        assertEquals(List.of("hold 0", "unhold 0", "hold 0", "unhold 0", "mute true", "device SPEAKER_PHONE", "hangup"),
                sdk.calls.subList(sdk.calls.indexOf("hold 0"), sdk.calls.size()));
    }

    @Test
    public void theDialPadRejectsAnIncomingCall() throws Exception {
        onTheDialPad();
        sdk.simulateIncomingCall(NUMBER);
        drive(() -> line1.state == Session.CALL_STATE_FLAG.INCOMING);
        // Rejecting from the dial pad uses the same code 486 and frees the line.
        padClick(R.id.reject);
        assertTrue(toastIs("Line 1: Rejected call"));
        assertTrue(sdk.calls.contains("reject 486"));
        assertTrue(line1.IsIdle());
    }

    @Test
    public void transfersCheckTheirLines() throws Exception {
        onTheDialPad();
        // A transfer needs a connected call on the current line.
        padClick(R.id.transfer);
        assertTrue(toastIs("Need to make the call established first"));
        connectedIncomingCall();

        attendedTransfer("10");
        drive(() -> toastIs("The replace line out of range"));
        attendedTransfer("3");
        drive(() -> toastIs("The replace line does not established yet"));
        attendedTransfer("");
        drive(() -> toastIs("The replace line out of range"));
        attendedTransfer("0");
        drive(() -> toastIs("The replace line can not be current line"));

        padClick(R.id.transfer);
        AlertDialog transfer = ShadowAlertDialog.getLatestAlertDialog();
        // A blind transfer with no number is refused with a toast.
        transfer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drive(() -> toastIs("The transfer number is empty"));
        padClick(R.id.transfer);
        transfer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) transfer.findViewById(R.id.ettransferto)).setText("4915187654321");
        transfer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drive(() -> toastIs("Line 1 success transfered"));
        assertTrue(sdk.calls.contains("refer 4915187654321 0"));
        drive(() -> line1.state == Session.CALL_STATE_FLAG.CLOSED);
    }

    @Test
    public void theConferenceJoinsTheConnectedLines() throws Exception {
        onTheDialPad();
        connectedIncomingCall();
        ((CheckBox) pad(R.id.conference)).setChecked(true);
        // Checking the conference box sets mConference and joins the connected call, which is
        // recorded as "join 0".
        assertTrue(((MyApplication) host.app).mConference);
        assertTrue(sdk.calls.contains("join 0"));
    }

    @Test
    public void recentsShowTheCallsAndRedial() throws Exception {
        // A stored row with a start of 1000 ms and an end of 66000 ms lasted 65 seconds and shows
        // as "Duration : 00:01:05". The row shows the number even though the stored name is
        // "Unknown".
        new Db_Helper(host.app).insertRecentCallDetails(NUMBER, "Unknown", "outgoing", "2026-12-17 10:00:00",
                1000L, 66000L, null);
        onTheDialPad();
        click(R.id.recentsButton);
        drive(() -> shown() instanceof RecentFragment);
        RecyclerView list = shown().getView().findViewById(R.id.recentContactsList);
        View row = row(list, 0);
        assertEquals(NUMBER, ((TextView) row.findViewById(R.id.contacts_name)).getText().toString());
        assertEquals("Duration : 00:01:05", ((TextView) row.findViewById(R.id.callDuration)).getText().toString());
        assertEquals(R.drawable.icon_outgoing,
                shadowOf(((ImageView) row.findViewById(R.id.callType)).getDrawable()).getCreatedFromResId());
        // Clicking the row's card redials: the dial pad opens with the number typed in.
        row.findViewById(R.id.dataCard).performClick();
        assertDialPadWith(NUMBER);
    }

    @Test
    public void codecSettingsApplyWhenHidden() throws Exception {
        onTheDialPad();
        MainActivity main = (MainActivity) host.top();
        // Menu item 1 opens SettingFragment in settingFrame, through the platform fragment manager
        // rather than the support manager used for tabs.
        shadowOf(main).clickMenuItem(1);
        drive(() -> main.getFragmentManager().findFragmentById(R.id.settingFrame) != null);
        SettingFragment settings = (SettingFragment) main.getFragmentManager().findFragmentById(R.id.settingFrame);
        // Unchecking PCMU, PCMA and G.729 leaves no audio codec chosen.
        for (String codec : new String[]{"audio_pcmu", "audio_pcma", "audio_g729"}) {
            ((CheckBoxPreference) settings.findPreference(codec)).setChecked(false);
        }
        // Back hides the settings. The codec choice takes effect once they are hidden, so the next
        // dial is refused because the codec list is empty.
        main.onBackPressed();
        drive(settings::isHidden);
        typeAndDial(NUMBER);
        assertTrue(toastIs("Audio Codec Empty,add audio codec at first"));
    }
}

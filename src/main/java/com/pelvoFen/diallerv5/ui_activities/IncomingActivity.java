/*
 * Shows and controls one incoming SIP call, looked up by the session ID in the launching intent,
 * and stores one recent-call row when the screen is destroyed. onCreate registers a
 * PortMessageReceiver and sets itself as its listener, so call-status broadcasts reach
 * onBroadcastReceiver, which records startTime on CONNECTED and endTime on FAILED or CLOSED.
 * Button taps go through onClick to the PortSipSdk engine held by MyApplication, changing the
 * shared Session's Mute, Hold and state fields. The number is pulled from Session.Remote and
 * resolved to a name through the contacts provider. onDestroy writes the row and unregisters the
 * receiver that onCreate registered.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.ContactInfoUtil;
import com.pelvoFen.diallerv5.util.Ring;
import com.pelvoFen.diallerv5.util.Session;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the activity, the broadcast listener, and the click listener for its own buttons and
 * for the keys of the DTMF dialog.
 */
public class IncomingActivity extends Activity implements PortMessageReceiver.BroadcastListener, View.OnClickListener {
    TextView tips;
    MyApplication application;
    public PortMessageReceiver receiver = null;
    private RelativeLayout layoutKeypad, layoutHold, layoutMute, layoutSpeaker;
    private LinearLayout optionLayout;
    private ImageView imgMute, img_hold, img_speaker, imgAnswer;
    private EditText etSipNum;
    /**
     * Kept as the speaker image's tag, so the tag itself holds whether the loudspeaker is on.
     */
    private static final String SPEAKER_ON = "speaker_on";
    private static final String SPEAKER_OFF = "speaker_off";
    Dialog dialog;
    TableLayout dtmfPad;
    private TextView two, three, four, five, six, seven, eight, nine, zero;
    /**
     * Session this screen belongs to; broadcasts and button actions for any other session ID are
     * ignored.
     */
    long mSessionid;
    private long startTime;
    private long endTime;
    private String callType = "missed";
    String[] finalDate;
    private String phoneNumber,callerName,contactId,callDate;
    TextView userName, userImageTextView;

    /**
     * Captures the time when the activity is built, split on whitespace into a date part and a
     * time part, e.g. "yyyy-MM-dd" and "HH:mm:ss" pieces, which onCreate rejoins as callDate.
     */
    public IncomingActivity() {
                 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String currentDateAndTime = sdf.format(new Date());
        finalDate = currentDateAndTime.split("\\s+");
    }

    /**
     * Binds the views, starts listening for call broadcasts, and fills in the caller's number and
     * name from the session.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomingview);
        tips = (TextView) findViewById(R.id.sessiontips);
        userName = (TextView) findViewById(R.id.userName);
        userImageTextView = (TextView) findViewById(R.id.user_thumbnail);
        optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
        this.layoutKeypad = findViewById(R.id.layoutKeypad);
        this.layoutMute = findViewById(R.id.layoutMute);
        this.layoutHold = findViewById(R.id.layoutHold);
        this.layoutSpeaker = findViewById(R.id.layoutSpeaker);
        this.imgMute = findViewById(R.id.img_mute);
        this.img_hold = findViewById(R.id.img_hold);
        this.img_speaker = findViewById(R.id.img_speaker);
        // The speaker toggle reads this tag with equals, so it needs a value before the first tap.
        img_speaker.setTag(SPEAKER_OFF);
        receiver = new PortMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        filter.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        filter.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        this.registerReceiver(receiver, filter);
        // Links the receiver back to this activity so onBroadcastReceiver is called for matching
        // broadcasts.
        receiver.broadcastReceiver = this;
        mSessionid = getIntent().getLongExtra("incomingSession", Session.INVALID_SESSION_ID);
        Session session = CallManager.Instance().findSessionBySessionID(mSessionid);
        // finish() does not return from onCreate, so the rest of the method still runs with a null
        // session; the null checks below handle that case.
        if (mSessionid == Session.INVALID_SESSION_ID || session == null) {
            finish();
        }
        application = (MyApplication) getApplication();
        if (session != null) {
            // Takes the first run of digits anywhere in the remote address, e.g. "sip:1234@host"
            // gives "1234". With no digit, the raw address is shown as the name instead.
            Matcher m = Pattern.compile(".*?" + "(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(session.Remote);
            if (m.find()) {
                phoneNumber = m.group(1);
                if (phoneNumber != null) {
                    tips.setText(phoneNumber);
                    // A "+" is prefixed before formatting; an empty national format skips the
                    // contacts lookup and labels the caller "Unknown".
                    String nationalFormat = ContactInfoUtil.getNationalPhoneNumber("+" + phoneNumber);
                    if (!nationalFormat.equals("")) {
                        retrieveContactInfo(phoneNumber);
                    } else {
                        userName.setText("Unknown");
                    }
                }
            } else {
                userName.setText(session.Remote);
            }
            // The caller's initial, from the name or number shown
            if (userName.getText().length() > 0) {
                userImageTextView.setText(String.valueOf(userName.getText().charAt(0)));
            }
        }
        setVideoAnswerVisibility(session);
        findViewById(R.id.hangup_call).setOnClickListener(this);
        imgAnswer = findViewById(R.id.answer_audio);
        imgAnswer.setOnClickListener(this);
        layoutKeypad.setOnClickListener(this);
        layoutMute.setOnClickListener(this);
        layoutHold.setOnClickListener(this);
        layoutSpeaker.setOnClickListener(this);
        // Uses the time captured in the constructor, not the time onCreate runs.
        callDate = finalDate[0] + " " + finalDate[1];
    }

    /**
     * Reuses this screen for a later incoming intent, switching to the new session and showing its
     * line name and remote address.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long sessionID = intent.getLongExtra("incomingSession", Session.INVALID_SESSION_ID);
        Session session = CallManager.Instance().findSessionBySessionID(sessionID);
        if (mSessionid != Session.INVALID_SESSION_ID && session != null) {
            mSessionid = sessionID;
            setVideoAnswerVisibility(session);
            String format = MessageFormat.format("{0}   {1}", session.LineName, session.Remote);
            tips.setText(format);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving by back also ends the screen, and onDestroy then stores the call row.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Tears down the screen: stores the call, stops the broadcast receiver, and opens
     * MainActivity.
     */
    @Override
    protected void onDestroy() //销毁阶段
    {
        super.onDestroy();
        Db_Helper dbHelper = new Db_Helper(getApplicationContext());
        // One row for the call, when its screen goes. The name and number may still be null if no
        // lookup ran, and the times stay 0 if never set.
        Log.e("INSERT", String.valueOf(dbHelper.insertRecentCallDetails(phoneNumber, callerName, callType, callDate, startTime, endTime, contactId)));
        // Must pair with the registerReceiver in onCreate.
        unregisterReceiver(receiver);
        Intent intent = new Intent(IncomingActivity.this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Does nothing until the application's engine exists, and every action applies to the session
     * looked up again from mSessionid.
     */
    public void onClick(View v) {
        if (application.mEngine == null) return;

        PortSipSdk mEngine = application.mEngine;
        Session session = CallManager.Instance().findSessionBySessionID(mSessionid);
        switch (v.getId()) {
            case R.id.sharp:
            case R.id.star:
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
                // Each key's label starts with its character, since changeTextAppearence puts the
                // digit first.
                char tag_append = ((TextView) v).getText().toString().charAt(0);
                etSipNum.append(String.valueOf(tag_append));
                // DTMF is sent only while registered and connected; otherwise the key is only
                // appended to the field. '*' sends code 10, '#' code 11, and a digit its own
                // value, e.g. '7' sends 7.
                if (CallManager.Instance().regist && session.state == Session.CALL_STATE_FLAG.CONNECTED) {
                    if (tag_append == '*')
                        mEngine.sendDtmf(session.SessionID, 0, 10, 160, true);
                    else if (tag_append == '#')
                        mEngine.sendDtmf(session.SessionID, 0, 11, 160, true);
                    else {
                        mEngine.sendDtmf(session.SessionID, 0, Integer.parseInt(String.valueOf(tag_append)), 160, true);
                    }
                }
                break;
            case R.id.delete:
                hideNumpadDialog();
                break;
            case R.id.layoutKeypad:
                showNumpadDialog();
                break;
            // Mute passes true for all four flags of muteSession and unmute false for all four,
            // then flips the session's Mute flag and the icon to match.
            case R.id.layoutMute:
                if (session.Mute) {
                    mEngine.muteSession(session.SessionID, false, false, false, false);
                    session.Mute = false;
                    imgMute.setImageResource(R.drawable.icon_mute);
                } else {
                    mEngine.muteSession(session.SessionID, true, true, true, true);
                    session.Mute = true;
                    imgMute.setImageResource(R.drawable.icon_unmute);
                }
                break;
            case R.id.layoutHold:
                if (session.state != Session.CALL_STATE_FLAG.CONNECTED)
                    return;
                if (session.Hold) {
                    int err = mEngine.unHold(session.SessionID);
                    // On un-hold failure the Hold flag and the icon stay as held.
                    if (err != 0) {
                        showToast(session.LineName + ": Un-Hold Failure.");
                        return;
                    }
                    session.Hold = false;
                    img_hold.setImageResource(R.drawable.icon_hold);
                    showToast(session.LineName + ": Un-Hold");
                } else {
                    int err = mEngine.hold(session.SessionID);
                    if (err != 0) {
                        showToast("hold operation failed.");
                        return;
                    }
                    session.Hold = true;
                    img_hold.setImageResource(R.drawable.icon_unhold);
                    showToast(session.LineName + ": Hold");
                }
                break;
            case R.id.layoutSpeaker:
                // The tag rather than the icon decides the direction: off switches to the
                // loudspeaker, on goes back to the earpiece.
                if (img_speaker.getTag().equals(SPEAKER_OFF)) {
                    mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE);
                    img_speaker.setTag(SPEAKER_ON);
                    img_speaker.setImageResource(R.drawable.icon_speaker_nornal);
                } else {
                    mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    img_speaker.setTag(SPEAKER_OFF);
                    img_speaker.setImageResource(R.drawable.icon_speaker);
                }
                break;
            case R.id.answer_audio:
                // Answering is allowed only from the INCOMING state; the state is set to CONNECTED
                // before the engine is asked to answer.
                if (session.state != Session.CALL_STATE_FLAG.INCOMING) {
                    Toast.makeText(this, session.LineName + "No incoming call on current line", Toast.LENGTH_SHORT).show();
                    return;
                } else
                    session.state = Session.CALL_STATE_FLAG.CONNECTED;

                application.mEngine.answerCall(mSessionid, false);

                // When the application is in conference mode, the answered call is also joined to
                // the conference.
                if (application.mConference)
                    application.mEngine.joinToConference(session.SessionID);

                // After answering, the call controls replace the answer button.
                optionLayout.setVisibility(View.VISIBLE);
                imgAnswer.setVisibility(View.GONE);
                // callType starts as "missed" and becomes "incoming" only here, on answer. This is
                // the value onDestroy stores.
                callType = "incoming";
                break;

            case R.id.hangup_call:
                switch (session.state) {
                    case INCOMING:
                        // An unanswered call is rejected with SIP status 486 (Busy Here); a trying
                        // or connected call is hung up. Both reset the session.
                        mEngine.rejectCall(session.SessionID, 486);
                        session.Reset();
                        showToast(session.LineName + ": Rejected call");
                        break;
                    case TRYING:
                    case CONNECTED:
                        mEngine.hangUp(session.SessionID);
                        session.Reset();
                        showToast(session.LineName + ": Hang up");
                        finish();
                        break;
                }
                // Stops the ringtone whatever the state was.
                Ring.getInstance(this).stop();
                // Keeps an end time already set by a FAILED or CLOSED broadcast, and stamps one
                // only if none came.
                if (endTime <= 0) {
                    endTime = new Date().getTime();
                }
                finish();
                break;
        }
    }

    /**
     * Only hides the dialog; showNumpadDialog builds a new one on each open.
     */
    private void hideNumpadDialog() {
        if (dialog != null)
            dialog.hide();
    }

    /**
     * Builds a full-width keypad dialog pinned to the bottom of the window, styles the digit keys,
     * and routes every key tap back to onClick.
     */
    private void showNumpadDialog() {
        dialog = new Dialog(IncomingActivity.this);
        dialog.setContentView(R.layout.numpad_dialog);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(wmlp);

        dtmfPad = dialog.findViewById(R.id.dtmf_pad);
        // Digits typed during the call collect in this field, which the key handler in onClick
        // appends to.
        etSipNum = dialog.findViewById(R.id.etsipaddress);
        View delete_number = dialog.findViewById(R.id.delete);
        delete_number.setOnClickListener(this);

        two = dialog.findViewById(R.id.two);
        three = dialog.findViewById(R.id.three);
        four = dialog.findViewById(R.id.four);
        five = dialog.findViewById(R.id.five);
        six = dialog.findViewById(R.id.six);
        seven = dialog.findViewById(R.id.seven);
        eight = dialog.findViewById(R.id.eight);
        nine = dialog.findViewById(R.id.nine);
        zero = dialog.findViewById(R.id.zero);

        changeTextAppearence("2", "abc", two);
        changeTextAppearence("3", "def", three);
        changeTextAppearence("4", "ghi", four);
        changeTextAppearence("5", "jkl", five);
        changeTextAppearence("6", "mno", six);
        changeTextAppearence("7", "pqrs", seven);
        changeTextAppearence("8", "tuv", eight);
        changeTextAppearence("9", "wxyz", nine);
        changeTextAppearence("0", "+", zero);

        // Must run after the dialog's content view is set, since it walks the rows found in that
        // layout.
        SetTableItemClickListener(dtmfPad);
        dialog.show();
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //This method change the style of digit and letter on dialpad
    private void changeTextAppearence(String digit, String letter, TextView view) {
        // Only the first character, the digit, is enlarged threefold, e.g. "7\npqrs" shows a large
        // 7 above smaller letters.
        String label = digit + '\n' + letter;
        int start = 0, end = 1;
        SpannableString ss = new SpannableString(label);
        ss.setSpan(new RelativeSizeSpan(3f), start, end, 0);
        view.setText(ss);
    }

    /**
     * Each child of the table is cast to TableRow, and each cell in each row gets this activity as
     * its click listener.
     */
    private void SetTableItemClickListener(TableLayout tab) {
        for (int i = 0; i < tab.getChildCount(); i++) {
            TableRow v = (TableRow) tab.getChildAt(i);
            int cCount = v.getChildCount();
            for (int y = 0; y < cCount; ++y) {
                v.getChildAt(y).setOnClickListener(this);
            }
        }
    }

    /**
     * Looks up the caller by number in the contacts provider, sets the shown and stored name, and
     * reads the matching contact's photo.
     */
    void retrieveContactInfo(String phone_no_sender) {
        String photoContactId = null;
        Cursor contactLookup = getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_no_sender)), new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);

        if (contactLookup != null) {
            // With several matching contacts, the values of the last row are the ones kept.
            while (contactLookup.moveToNext()) {
                photoContactId = contactLookup.getString(contactLookup.getColumnIndexOrThrow((PhoneLookup._ID)));
                callerName = contactLookup.getString(contactLookup.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
            }
            contactLookup.close();
        }

        // A null or blank name becomes "Unknown" both on screen and in callerName, which onDestroy
        // stores.
        if (callerName != null && !callerName.trim().equals("")) userName.setText(callerName);
        else userName.setText("Unknown");
        if (callerName == null || callerName.trim().equals(""))
            callerName = "Unknown";

        // The launcher icon is the fallback when the contact has no photo stream.
        if (photoContactId != null && !photoContactId.equals("")) {
            Bitmap default_photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            InputStream inputStream = null;
            try {
                // photoContactId holds the contact _ID. A value that does not parse as a number
                // throws NumberFormatException, which the IOException catch does not handle.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(photoContactId));
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), uri);
                Bitmap photo_temp = default_photo;
                if (inputStream != null) photo_temp = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles call-status broadcasts delivered through the receiver registered in onCreate.
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        String action = intent.getAction();
        if ("PortSip.AndroidSample.Test.CallStatusChagnge".equals(action)) {
            // Only this screen's session counts: another line closing leaves it open.
            long sessionId = intent.getLongExtra("SessionID", Session.INVALID_SESSION_ID);
            Session session = CallManager.Instance().findSessionBySessionID(sessionId);
            // Connecting records the start time; failing or closing records the end time and
            // closes the screen, so onDestroy stores both times.
            if (session != null && sessionId == mSessionid) {
                switch (session.state) {
                    case CONNECTED:
                        startTime = new Date().getTime();
                        break;
                    case FAILED:
                    case CLOSED:
                        endTime = new Date().getTime();
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Returns at once when no session was found.
     */
    private void setVideoAnswerVisibility(Session session) {
        if (session == null) {
            return;
        }
    }
}

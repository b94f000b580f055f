/*
 * Places an outgoing SIP call through the PortSip SDK to a number passed in the launch intent,
 * shows the callee's contact name and photo, and drives the in-call screen until the call ends.
 * onCreate registers a receiver for call-status broadcasts, then runs getData, startCall and
 * retrieveContactInfo in that order. Later broadcasts move the screen through trying, ringback, a
 * running timer on connect, and a return to MainActivity on close or failure. The buttons act on
 * CallManager's current session for mute, hold, speaker, hang-up and a keypad dialog that sends
 * DTMF. onDestroy writes one recent-call row from the number, name, contact id and start and end
 * times gathered along the way.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.ContactInfoUtil;
import com.pelvoFen.diallerv5.util.FormatTime;
import com.pelvoFen.diallerv5.util.ImageConverter;
import com.pelvoFen.diallerv5.util.Ring;
import com.pelvoFen.diallerv5.util.Session;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements PortMessageReceiver.BroadcastListener so the receiver registered in onCreate can hand
 * its intents to onBroadcastReceiver.
 */
public class OutgoingActivity extends Activity implements PortMessageReceiver.BroadcastListener, View.OnClickListener {

    private ImageView hangupCall, userThumbnail, img_hold, imgMute, img_speaker;
    private TextView callTime, dailedName, dialedNumber, callStatus;
    /**
     * Callers put the number to dial under this key; getData reads it and ends the screen if it is
     * absent or blank.
     */
    public static final String EXTRA_CALL_NUMBER = "extra_call_number";
    /**
     * contactId comes from the contact lookup, callDate is set in onCreate and mobileNumber is the
     * number stored in the call log; all three go to Db_Helper in onDestroy.
     */
    private String contactId, callDate, mobileNumber;
    /**
     * These values are stored as the speaker icon's tag, and the speaker button reads the tag to
     * decide which way to switch.
     */
    private static final String SPEAKER_ON = "speaker_on";
    private static final String SPEAKER_OFF = "speaker_off";
    /**
     * Epoch milliseconds that stay 0 until a CONNECTED or CLOSED/FAILED broadcast, or a hang-up,
     * sets them.
     */
    private long startTime, endTime;
    private String callType = "outgoing";
    /**
     * Built when the instance is created; splitting on whitespace gives the date and the time as
     * two parts, which onCreate joins back into callDate.
     */
    String[] finalDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()).split("\\s+");

    private RelativeLayout layoutKeypad, layoutMute, layoutHold, layoutSpeaker;
    private MyApplication application;
    private String calleeName;
    String callNumber;
    private PortSipSdk portSipSdk;
    /**
     * Static, so one task is shared by every instance of this screen; it is cancelled on create,
     * stop, destroy, connect, close and hang-up.
     */
    public static InCallProgress inProgress;
    private PortMessageReceiver portMessageReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that reaches an activity which is not its task's root just
        // finishes, leaving the task's existing screen in front.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_outgoingview);
        // RINGING and CONNECTED broadcasts read audioManager, so it has to be set before the
        // receiver is registered.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        portMessageReceiver = new PortMessageReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        intent.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        intent.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        // The listener is assigned right after registration; receivers without a handler run on
        // the main thread, so no broadcast can arrive before onCreate returns.
        registerReceiver(portMessageReceiver, intent);
        portMessageReceiver.broadcastReceiver = this;
        application = (MyApplication) getApplicationContext();
        // startCall uses portSipSdk, so this must come before getData.
        portSipSdk = application.mEngine;
        // The views must exist before getData, because retrieveContactInfo writes the callee's
        // name, number and photo into them.
        initViews();
        setListeners();
        if (inProgress != null) {
            inProgress.cancel(true);
        }
        // getData may call finish() and return early, but the lines below still run.
        getData();

        // Only the timer uses the handler, and it starts on a CONNECTED broadcast, which comes
        // after onCreate.
        handler = new Handler();

        callDate = finalDate[0] + " " + finalDate[1];
    }

    /**
     * A missing extras bundle, a missing number or one that is blank after trimming all end with a
     * toast and finish(); only a non-blank number reaches startCall.
     */
    void getData() {
        Bundle callData = getIntent().getExtras();

        if (callData != null) {
            callNumber = callData.getString(EXTRA_CALL_NUMBER, null);
        } else {
            showToast("Call failure");
            finish();
            return;
        }

        if (callNumber == null || callNumber.trim().equals("")) {
            showToast("Call failure");
            finish();
            return;
        }
        startCall(callNumber);
    }

    /**
     * Dials through the SDK and fills CallManager's shared current session with the remote number,
     * the returned id, the TRYING state and no video, so later broadcasts and button presses find
     * this call. An id of 0 or below counts as failure and ends the screen.
     */
    void startCall(String callee) {
        Session callSession = CallManager.Instance().getCurrentSession();
        long sessionId = portSipSdk.call(callee, true, false);
        if (sessionId <= 0) {
            showToast("Call failure");
            finish();
            return;
        }
        callSession.Remote = callee;
        callSession.SessionID = sessionId;
        callSession.state = Session.CALL_STATE_FLAG.TRYING;
        callSession.HasVideo = false;

        retrieveContactInfo(callee);
    }

    /**
     * Keeps the raw callee first, then normalises a copy: it strips every '#', removes at most one
     * leading prefix, checking 333, then 555, then 00, and adds '+' if missing. For example
     * "00441234#" becomes "00441234", then "441234", then "+441234".
     */
    void retrieveContactInfo(String mobileNumber) {
        this.mobileNumber = mobileNumber;

        mobileNumber = mobileNumber.replaceAll("#", "");
        if (mobileNumber.startsWith("333")) {
            mobileNumber = mobileNumber.replaceFirst("333", "");
        } else if (mobileNumber.startsWith("555")) {
            mobileNumber = mobileNumber.replaceFirst("555", "");
        } else if (mobileNumber.startsWith("00")) {
            mobileNumber = mobileNumber.replaceFirst("00", "");
        }

        if (!mobileNumber.startsWith("+")) {
            mobileNumber = "+" + mobileNumber;
        }

        // A non-empty national number is used as the contact lookup key, and the logged number
        // becomes the normalised one without '+' ("441234" in the example). Otherwise the screen
        // shows the '+' form while this.mobileNumber keeps the raw callee.
        String nationalNumber = ContactInfoUtil.getNationalPhoneNumber(mobileNumber);
        if (nationalNumber != null && !nationalNumber.equals("")) {
            internalRetrieveContactInfo(nationalNumber);

            mobileNumber = mobileNumber.replaceAll("\\+", "");
            dialedNumber.setText(mobileNumber);
            this.mobileNumber = mobileNumber;
        } else {
            dailedName.setText("Unknown");
            dialedNumber.setText(mobileNumber);
            calleeName = "Unknown";
        }
    }

    /**
     * Looks the address up with PhoneLookup's filter URI, asking only for the display name and id.
     * When several rows match, the loop keeps overwriting, so the last row's name and id win.
     * contactId keeps its value even when the name is blank, so the photo can load while the label
     * reads "Unknown".
     */
    private void internalRetrieveContactInfo(String address) {

        Cursor c = getContentResolver().query(
                Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(address)),
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);

        String name = null;

        if (c != null) {
            while (c.moveToNext()) {
                contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            }

            c.close();
        }

        if (name != null && !name.trim().equals("")) {
            dailedName.setText(name);
            calleeName = name;
        } else {
            dailedName.setText("Unknown");
            calleeName = "Unknown";
        }

        // The photo is opened from the contact URI built from contactId; when a stream comes back
        // it is decoded, rounded with ImageConverter and shown, then closed.
        if (contactId != null && !contactId.equals("")) {

            try {
                InputStream inputStream = ContactsContract.Contacts
                        .openContactPhotoInputStream(getContentResolver(),

                                ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI, Long.parseLong(
                                                contactId))

                        );

                if (inputStream != null) {
                    Bitmap bm = BitmapFactory.decodeStream(inputStream);
                    userThumbnail.setImageBitmap(ImageConverter.getRoundedCornerBitmap(bm, 100));
                }

                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The speaker tag starts as SPEAKER_OFF, matching the earpiece output that the ringing and
     * connected states choose.
     */
    void initViews() {
        dialedNumber = (TextView) findViewById(R.id.dialedNumber);
        userThumbnail = (ImageView) findViewById(R.id.user_thumbnail);
        imgMute = (ImageView) findViewById(R.id.img_mute);
        img_hold = (ImageView) findViewById(R.id.img_hold);
        img_speaker = (ImageView) findViewById(R.id.img_speaker);
        img_speaker.setTag(SPEAKER_OFF);
        dailedName = (TextView) findViewById(R.id.dialedName);
        callTime = (TextView) findViewById(R.id.callTime);
        callStatus = (TextView) findViewById(R.id.callStatus);
        layoutKeypad = (RelativeLayout) findViewById(R.id.layoutKeypad);
        layoutMute = (RelativeLayout) findViewById(R.id.layoutMute);
        layoutHold = (RelativeLayout) findViewById(R.id.layoutHold);
        layoutSpeaker = (RelativeLayout) findViewById(R.id.layoutSpeaker);
        hangupCall = (ImageView) findViewById(R.id.hangup_call);
    }

    /**
     * Only these five controls are wired here; keypad digits and delete get this listener when
     * showNumpadDialog builds the dialog.
     */
    void setListeners() {
        layoutKeypad.setOnClickListener(this);
        layoutMute.setOnClickListener(this);
        layoutHold.setOnClickListener(this);
        layoutSpeaker.setOnClickListener(this);
        hangupCall.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the last timer text kept in Constant.in_call_timer, which setTimer writes, so the
        // label carries over when the screen comes back.
        setTimer(Constant.in_call_timer);
    }

    @Override
    public void onBackPressed() {
        // Only a connected call relaunches this screen through bringApplicationToFront.
        if (CallManager.Instance().getCurrentSession().state == Session.CALL_STATE_FLAG.CONNECTED) {
            bringApplicationToFront();
        }
        super.onPause();
    }

    private void bringApplicationToFront() {
        KeyguardManager myKM = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
        // When the keyguard restricts input, nothing is sent; otherwise a PendingIntent for this
        // activity is sent to bring it forward.
        if (myKM.inKeyguardRestrictedInputMode()) {
            // if it is locked, means i can't bring this application to front
        } else {
            Log.d("TAG", "====Bringging Application to Front====");
            Intent notificationIntent = new Intent(this, OutgoingActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inProgress != null) {
            inProgress.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // One record for the call, when its screen goes. startTime and endTime are 0 if the call
        // never connected or ended.
        boolean status = new Db_Helper(getApplicationContext()).insertRecentCallDetails(mobileNumber, calleeName, callType, callDate, startTime, endTime, contactId);
        Log.e("INSERT", String.valueOf(status));

        // Unregistering pairs with the registerReceiver call in onCreate, and dismissing the
        // keypad dialog keeps it from outliving the activity window.
        if (inProgress != null) {
            inProgress.cancel(true);
        }
        unregisterReceiver(portMessageReceiver);
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    /**
     * Writes both the static Constant.in_call_timer and the label, so onResume can restore the
     * same text later.
     */
    private void setTimer(String timerValue) {
        Constant.in_call_timer = timerValue;
        callTime.setText(timerValue);
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        String action = intent.getAction();

        if ("PortSip.AndroidSample.Test.CallStatusChagnge".equals(action)) {
            long sessionId = intent.getLongExtra("SessionID", Session.INVALID_SESSION_ID);

            Session session = CallManager.Instance().findSessionBySessionID(sessionId);

            if (session == null) {
                return;
            }

            switch (session.state) {
                case TRYING:
                    callStatus.setText("Trying..");
                    callStatus.setVisibility(View.VISIBLE);
                    break;
                case RINGING:
                    // Audio goes to Bluetooth when A2DP output is on and to the earpiece
                    // otherwise, and then the ringback tone starts.
                    if (audioManager.isBluetoothA2dpOn() == true) {
                        portSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.BLUETOOTH);
                    } else {
                        portSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    }
                    Ring.getInstance(this).startRingBackTone();
                    break;
                case CLOSED:
                case FAILED:
                    // Both end states record endTime, stop the timer and leave for MainActivity;
                    // onDestroy then logs the row with this endTime.
                    endTime = new Date().getTime();
                    callStatus.setVisibility(View.GONE);
                    resetTimerValue();
                    if (inProgress != null) {
                        inProgress.cancel(true);
                    }
                    finish();
                    startActivity(new Intent(this, MainActivity.class));
                    break;
                case CONNECTED:
                    if (audioManager.isBluetoothA2dpOn() == true) {
                        portSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.BLUETOOTH);
                    } else {
                        portSipSdk.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    }

                    // startTime goes into the call log, while the on-screen timer measures
                    // separately from SystemClock.uptimeMillis in setStartTimerValue.
                    startTime = new Date().getTime();
                    callTime.setVisibility(View.VISIBLE);
                    callStatus.setText("Connected");
                    callStatus.setVisibility(View.VISIBLE);

                    if (inProgress != null && !inProgress.isCancelled()) {

                        inProgress.cancel(true);
                    }
                    setStartTimerValue();

                    // The stored count rises once per connected call until it reaches 5. From a
                    // count of 0, calls one to five set popupflag to "0" and raise the count to 5.
                    // The sixth call sees 5, sets popupflag to "1", resets the count to 0 and
                    // saves callNumber.
                    if (MyApplication.getPref().getInt("ratingcallcount", 0) < 5) {
                        MyApplication.getPref().edit().putString("popupflag", "0").commit();
                        MyApplication.getPref().edit().putInt("ratingcallcount", (MyApplication.getPref().getInt("ratingcallcount", 0) + 1)).commit();
                    } else {
                        MyApplication.getPref().edit().putString("popupflag", "1").commit();
                        MyApplication.getPref().edit().putInt("ratingcallcount", 0).commit();
                        MyApplication.getPref().edit().putString("destinationNumber", callNumber).commit();
                    }
                    break;
            }

        }

    }

    @Override
    public void onClick(View view) {

        // Every action below needs the engine; clicks made before it exists do nothing.
        if (application.mEngine == null)
            return;

        PortSipSdk sdk = application.mEngine;
        Session currentCall = CallManager.Instance().getCurrentSession();

        switch (view.getId()) {
            case R.id.layoutKeypad:
                showNumpadDialog();
                break;
            case R.id.layoutMute:
                // Mute state lives on the shared session, so the icon follows the session. Both
                // calls pass the same value for all four flags, so everything is muted or unmuted
                // together.
                if (currentCall.Mute) {
                    sdk.muteSession(currentCall.SessionID, false, false, false, false);
                    currentCall.Mute = false;
                    imgMute.setImageResource(R.drawable.icon_mute);
                } else {
                    sdk.muteSession(currentCall.SessionID, true, true, true, true);
                    currentCall.Mute = true;
                    imgMute.setImageResource(R.drawable.icon_unmute);
                }
                break;
            case R.id.layoutHold:

                // Hold works only on a connected call, and the session's Hold flag and icon change
                // only when the SDK returns 0.
                if (currentCall.state != Session.CALL_STATE_FLAG.CONNECTED) {
                    return;
                }
                if (currentCall.Hold) {
                    int result = sdk.unHold(currentCall.SessionID);
                    if (result != 0) {
                        showToast(currentCall.LineName + ": Un-Hold Failure.");
                        return;
                    } else {
                        currentCall.Hold = false;
                        img_hold.setImageResource(R.drawable.icon_hold);
                        showToast(currentCall.LineName + ": Un-Hold");
                    }

                } else {
                    int holdRet = sdk.hold(currentCall.SessionID);
                    if (holdRet != 0) {

                        showToast("hold operation failed.");
                        return;
                    }
                    currentCall.Hold = true;
                    img_hold.setImageResource(R.drawable.icon_unhold);
                    showToast(currentCall.LineName + ": Hold");

                }
                break;
            case R.id.layoutSpeaker:
                // The view tag, not the SDK, records which output is active, so the icon and the
                // route stay paired only while every change goes through this toggle.
                if (img_speaker.getTag().equals(SPEAKER_OFF)) {
                    sdk.setAudioDevice(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE);
                    img_speaker.setTag(SPEAKER_ON);
                    img_speaker.setImageResource(R.drawable.icon_speaker_nornal);
                } else {
                    sdk.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    img_speaker.setTag(SPEAKER_OFF);
                    img_speaker.setImageResource(R.drawable.icon_speaker);
                }
                break;
            case R.id.hangup_call:
                // The timer stops before the state check. An INCOMING session is rejected with SIP
                // status 486 (Busy Here) and the screen stays open. Any other state is hung up,
                // the session reset, and the screen closed in favour of MainActivity.
                callTime.setVisibility(View.GONE);
                callStatus.setText("Closed");
                resetTimerValue();
                if (inProgress != null) {
                    inProgress.cancel(true);
                }
                switch (currentCall.state) {
                    case INCOMING: {
                        sdk.rejectCall(currentCall.SessionID, 486);
                        showToast(currentCall.LineName + ": Rejected call");
                    }
                    break;
                    default: {
                        sdk.hangUp(currentCall.SessionID);
                        currentCall.Reset();
                        showToast(currentCall.LineName + ": Hang up");
                        // A CLOSED or FAILED broadcast may already have set endTime; it is written
                        // here only if it is still unset.
                        if (endTime <= 0)
                            endTime = new Date().getTime();
                        finish();
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    break;
                }
                break;
            case R.id.delete:
                // Hides the dialog rather than dismissing it; showNumpadDialog builds a new one
                // next time anyway.
                hideNumpadDialog();
                break;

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
            case R.id.star:
            case R.id.sharp:
                TextView textView = (TextView) view;
                // Digit labels hold text like "2\nabc" (see changeTextAppearence), so the first
                // character is the key itself; star and sharp give '*' and '#'.
                char keyValue = textView.getText().toString().charAt(0);
                etSipNum.append(String.valueOf(keyValue));
                // need to be refactored
                if (CallManager.Instance().regist && currentCall.state == Session.CALL_STATE_FLAG.CONNECTED) {
                    // DTMF method 0 with codes 10 and 11 for '*' and '#'
                    if (keyValue == '*') {
                        sdk.sendDtmf(currentCall.SessionID, 0, 10, 160, true);
                    } else if (keyValue == '#') {
                        sdk.sendDtmf(currentCall.SessionID, 0, 11, 160, true);
                    } else {
                        int keyInt = Integer.parseInt(String.valueOf(keyValue));
                        sdk.sendDtmf(currentCall.SessionID, 0, keyInt, 160, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keypad dialog state; each showNumpadDialog call replaces these references with the views of
     * a new dialog.
     */
    Dialog dialog;
    private EditText etSipNum;
    TableLayout dtmfPad;
    private TextView two,three,four,five,six,seven,eight,nine,zero;
    private void hideNumpadDialog(){
        if(dialog!=null)
            dialog.hide();
    }

    /**
     * Builds a full-width, content-high dialog anchored to the bottom with the DialogAnimation
     * style, puts letter captions under digits 2 to 9 and '+' under 0, and wires delete and every
     * table cell to onClick.
     */
    private void showNumpadDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.numpad_dialog);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(wmlp);

        dtmfPad = (TableLayout) dialog.findViewById(R.id.dtmf_pad);
        etSipNum = (EditText) dialog.findViewById(R.id.etsipaddress);
        dialog.findViewById(R.id.delete).setOnClickListener(this);

         two=(TextView) dialog.findViewById(R.id.two);
         three=(TextView) dialog.findViewById(R.id.three);
         four=(TextView) dialog.findViewById(R.id.four);
         five=(TextView) dialog.findViewById(R.id.five);
         six=(TextView) dialog.findViewById(R.id.six);
         seven=(TextView) dialog.findViewById(R.id.seven);
         eight=(TextView) dialog.findViewById(R.id.eight);
         nine=(TextView) dialog.findViewById(R.id.nine);
         zero=(TextView) dialog.findViewById(R.id.zero);
        changeTextAppearence("2","abc",two);
        changeTextAppearence("3","def",three);
        changeTextAppearence("4","ghi",four);
        changeTextAppearence("5","jkl",five);
        changeTextAppearence("6","mno",six);
        changeTextAppearence("7","pqrs",seven);
        changeTextAppearence("8","tuv",eight);
        changeTextAppearence("9","wxyz",nine);
        changeTextAppearence("0","+",zero);

        SetTableItemClickListener(dtmfPad);
        dialog.show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins the two strings with a newline and enlarges only the first text1.length() characters
     * threefold. For ("7", "pqrs"), the "7" is drawn at three times size and "pqrs" at normal size
     * on the line below.
     */
    private void changeTextAppearence(String text1, String text2, TextView textView){
        String text = text1 +"\n"+text2;
        SpannableString wordtoSpan = new SpannableString(text);
        wordtoSpan.setSpan(new RelativeSizeSpan(3f),0,text1.length(),0);
        textView.setText(wordtoSpan);
    }

    /**
     * Every child of the table is cast to TableRow, so the pad layout may hold only rows at its
     * top level; each cell in each row gets this activity as its click listener.
     */
    private void SetTableItemClickListener(TableLayout mTableLayout){
        // Number of rows
        for (int i = 0; i < mTableLayout.getChildCount(); i++){
            // Get a row
            TableRow row = (TableRow) mTableLayout.getChildAt(i);

            // Number of columns
            int columnCount = row.getChildCount();

            // Set the click listener on each cell of the row
            for(int j=0; j < columnCount; j++){
                row.getChildAt(j).setOnClickListener(this);
            }
        }
    }

    Handler handler;
    AudioManager audioManager;
    /**
     * Stopwatch state for runnable; only UpdateTime is given a value here, and the other fields
     * start at Java's default of 0.
     */
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L ;

    int Seconds, Minutes, MilliSeconds , Hours ;



    /**
     * Elapsed time is the uptime since StartTime plus TimeBuff. For 75,500 ms, Seconds becomes 75,
     * Minutes 1, Seconds 75 % 60 = 15 and Hours 0, giving "00:01:15". The runnable then posts
     * itself again to keep updating.
     */
    public Runnable runnable = new Runnable() {

        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;

            MilliSeconds = (int) (UpdateTime % 1000);
            Hours = Minutes / 60;

            callTime.setText(String.format("%02d", Hours) + ":"+ String.format("%02d", Minutes) + ":"+ String.format("%02d", Seconds));


            handler.postDelayed(this, 0);
        }

    };

    /**
     * StartTime must be set before the first post, or the first tick would measure from zero
     * uptime.
     */
    private void setStartTimerValue(){
        StartTime = SystemClock.uptimeMillis();
        handler.postDelayed(runnable, 0);
    }

    private void resetTimerValue(){
        // Callbacks are removed first, so no pending tick can overwrite the "00:00:00" written at
        // the end.
        handler.removeCallbacks(runnable);
        MillisecondTime = 0L ;

         StartTime = 0L ;

        TimeBuff = 0L ;

         UpdateTime = 0L ;

         Seconds = 0 ;

         Minutes = 0 ;

         MilliSeconds = 0 ;
        callTime.setText("00:00:00");
    }

    /**
     * A one-second counter. The background loop sleeps, then publishes the incremented count.
     * cancel(true) interrupts the sleep, the catch leaves the loop, and AsyncTask then calls
     * onCancelled instead of onPostExecute. Each update is formatted by FormatTime and shown
     * through setTimer.
     */
    public class InCallProgress extends AsyncTask<Void, Long, Void> {

        private long seconds = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                while (true) {
                    Thread.sleep(1000);
                    publishProgress(++seconds);
                }
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // A NullPointerException while formatting or showing the time is caught, so that tick
            // is dropped without ending the task.
            try {
                Log.i("Call Progress", "Done");
                setTimer(new FormatTime(values[0]).getFormatedTime());
                Log.i("onProgressUpdate", new FormatTime(values[0]).getFormatedTime());

            } catch (NullPointerException n) {
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation resets the count and shows FormatTime's text for zero, which setTimer
            // also stores for onResume.
            seconds = 0;
            setTimer(new FormatTime(seconds).getFormatedTime());
            Log.i("onCancelled", new FormatTime(seconds).getFormatedTime());
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The same reset as onCancelled, for the case where the task finishes normally.
            seconds = 0;
            setTimer(new FormatTime(seconds).getFormatedTime());
            Log.i("onPostExecute", new FormatTime(seconds).getFormatedTime());
        }
    }
}

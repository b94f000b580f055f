/*
 * Runs the dial-pad screen of a SIP calling app. It keeps the typed number in an EditText and
 * sends key presses, call-control buttons and line changes to the PortSip engine and the sessions
 * held by CallManager. When a network is active, view creation fetches the balance and access
 * number with Volley, and typing a number of a set length starts a rate lookup. A Handler posts
 * local DTMF tones to a ToneGenerator guarded by a lock; the generator is made in onViewCreated
 * and released in onDestroyView. Pressing dial either places a GSM call through the stored access
 * number, opens OutgoingActivity for a SIP call, or sends a callback request through an AsyncTask.
 */
package com.pelvoFen.diallerv5.ui_fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.AccessnoDao;
import com.pelvoFen.diallerv5.model.BlanceDao;
import com.pelvoFen.diallerv5.model.RatesDao;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.OutgoingActivity;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.Ring;
import com.pelvoFen.diallerv5.util.Session;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.portsip.PortSipEnumDefine;
import com.portsip.PortSipSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


//Fragment for Dialer view
public class NumpadFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, PortMessageReceiver.BroadcastListener {

    //Instance fields
    
    ImageButton delete_btn = null;
    /**
     * Registration indicator pair: the first view's background switches between the online and
     * offline drawables and the second shows the matching word, set in onViewCreated and again in
     * setOnlineStatus.
     */
    TextView txt_online_status = null;
    TextView txt_online_String = null;
    TextView userName = null;
    /**
     * Static, so it is shared by every instance of the fragment; setBalance writes it, holding the
     * currency symbol when the server status is "1" and the raw currency code otherwise.
     */
    public static String currencyString;
    public static String balanceString;
    /**
     * Number prefix sent by setRate; the text watcher and onResume build it from the typed number
     * with a leading "00" or "+" removed.
     */
    String prefixValueString = null;
    /**
     * Shows the rate for the typed prefix; setRate hides it on any failure, and the text watcher
     * and onResume hide it whenever fewer than five characters are typed.
     */
    TextView txt_rateValue = null;
    ImageView dialer_image = null;
    /**
     * Digits-only copy of the typed number, taken when dial is pressed; the wifi and abroad dialog
     * handlers read it later, so it must be set before those buttons are clicked.
     */
    String callTo = null;

    //index of the next banner image to show
    int counterValue = 0;

    /**
     * Application object that holds the shared SIP engine (mEngine) and the conference flag
     * (mConference) that this fragment reads and writes.
     */
    MyApplication application;
    /**
     * Built by createProgressDialog just before a callback request starts, and dismissed in
     * GetCallBackData.onPostExecute when the result is not null.
     */
    private KProgressHUD progressDialog;
    /**
     * Host activity cast to MainActivity; onHiddenChanged uses its receiver field to send
     * registration broadcasts to this fragment.
     */
    MainActivity activity;

    /**
     * Static, set in onViewCreated; isOnline reads it, so isOnline needs a view to have been
     * created at least once before it is called.
     */
    private static ConnectivityManager cm;
    private EditText etSipNum;
    /**
     * cbRecvVideo decides whether an answered call accepts video, and cbConference mirrors
     * application.mConference.
     */
    CheckBox cbSendSdp, cbRecvVideo, cbSendVideo, cbConference;
    /**
     * Kept in fields so the OK handlers can look up the input boxes of the dialog that is showing;
     * each is set to null after its transfer is handled or when cancel is pressed.
     */
    AlertDialog TransferDLG, AttendTransferDLG;
    /**
     * Static number handed over by newInstance and copied into the input box in onViewCreated;
     * onDestroy resets it to an empty string.
     */
    private static String mContactNumber;
    private static final String TAG = NumpadFragment.class.getSimpleName();

    /**
     * Created only when system DTMF tones are enabled; playTone and onDestroyView both touch it,
     * so every access goes through mToneGeneratorLock.
     */
    private ToneGenerator mToneGenerator;
    private Object mToneGeneratorLock = new Object();
    /**
     * Static copy of the system "DTMF tone when dialing" setting, read each time a view is
     * created; when false, playTone returns at once.
     */
    private static boolean mDTMFToneEnabled;


    //DTMF Constants
    private static final int PLAY_TONE = 1;
    /**
     * Each local key tone stops by itself after 120 ms, because startTone is given this duration.
     */
    private static final int DTMF_DURATION_MS = 120;

    /**
     * Tip label at the top of the pad; showTips writes every message here as well as in a toast.
     */
    private TextView mtips;
    /**
     * Keys 2 to 9 and 0, styled by changeTextAppearence with a large digit over gray letters; key
     * 0 also has a long-press handler that inserts "+".
     */
    private TextView two, three, four, five, six, seven, eight, nine, zero;

    BroadcastReceiver bReceiver;

    /**
     * Stores the number in a static field instead of fragment arguments. If two instances are
     * created, the later call's number is the one the next view shows.
     */
    public static Fragment newInstance(String contactNumber) {
        mContactNumber = contactNumber;
        return new NumpadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast ties this fragment to MainActivity; hosting it in any other activity throws a
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        application = (MyApplication) activity.getApplicationContext();
        return inflater.inflate(R.layout.fragment_numpad, container, false);
    }

    /**
     * Sets things up in this order: login flag, view lookups, network fetches, tone generator,
     * status, key listeners, line spinner, then conference state and listener registration.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setting login status to true..
        MyApplication.getPref().edit().putBoolean("is_login", true).commit();
        userName = (TextView) view.findViewById(R.id.userName);
        etSipNum = (EditText) view.findViewById(R.id.etsipaddress);
        cbSendSdp = (CheckBox) view.findViewById(R.id.sendSdp);
        cbConference = (CheckBox) view.findViewById(R.id.conference);
        cbSendVideo = (CheckBox) view.findViewById(R.id.sendVideo);
        cbRecvVideo = (CheckBox) view.findViewById(R.id.acceptVideo);
        txt_rateValue = (TextView) view.findViewById(R.id.txt_rateValue);
        dialer_image = (ImageView) view.findViewById(R.id.dialer_image);
        // Must be assigned before the isOnline call just below, which reads this static field.
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no connection, neither request is sent, so the balance label is not updated and any
        // previously stored access_no is kept.
        if (isOnline()) {
            setBalance();
            getAccessNo();
        }

        //Preparing sound wave on keypad buttons press
        try {
            // Falls back to 1 (enabled) when the system setting is missing.
            mDTMFToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            synchronized (mToneGeneratorLock) {
                // Makes a new generator only when none exists, so a view created again after
                // onDestroyView has released the old one gets a fresh generator; volume 80 on the
                // 0 to 100 ToneGenerator scale.
                if (mDTMFToneEnabled && mToneGenerator == null) {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                    // Volume keys then control the DTMF stream while this activity is in front.
                    getActivity().setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            // Any failure reading the setting or creating the generator turns local tones off;
            // playTone then returns right away.
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }

        //Work for online status
        txt_online_status = (TextView) view.findViewById(R.id.txt_online_status);
        txt_online_String = (TextView) view.findViewById(R.id.txt_online_String);

        // Starting status comes from CallManager's regist flag; later changes arrive through
        // onBroadcastReceiver.
        if (CallManager.Instance().regist) {
            txt_online_status.setBackgroundResource(R.drawable.online);
            txt_online_String.setText("Online");

        } else {
            txt_online_status.setBackgroundResource(R.drawable.offline);
            txt_online_String.setText("Offline");
        }

        two = (TextView) view.findViewById(R.id.two);
        three = (TextView) view.findViewById(R.id.three);
        four = (TextView) view.findViewById(R.id.four);
        five = (TextView) view.findViewById(R.id.five);
        six = (TextView) view.findViewById(R.id.six);
        seven = (TextView) view.findViewById(R.id.seven);
        eight = (TextView) view.findViewById(R.id.eight);
        nine = (TextView) view.findViewById(R.id.nine);
        zero = (TextView) view.findViewById(R.id.zero);
        delete_btn = (ImageButton) view.findViewById(R.id.delete);

        zero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Message msg;
                // "+" is inserted only while the text has at most 17 characters, so the field
                // grows to no more than 18 this way; the tone below still plays when nothing is
                // inserted.
                if (etSipNum.getText().length() <= 17) {
                    int cursor = etSipNum.getSelectionStart();
                    String myNumber = etSipNum.getText().toString();
                    StringBuffer mBuffer = new StringBuffer(myNumber);
                    // getSelectionStart returns -1 when the field has no cursor; then nothing is
                    // inserted, and otherwise the cursor moves to just after the new "+".
                    if (cursor >= 0) {
                        mBuffer.insert(cursor, '+');
                        etSipNum.setText(mBuffer.toString());
                        etSipNum.setSelection(cursor + 1);
                    }
                }
                // The zero tone goes through mHandler like every other key tone, so playTone runs
                // on the handler's thread.
                msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_0);
                mHandler.sendMessage(msg);
                return true;
            }
        });

        //Considering user textChange & then set the rate..
        etSipNum.addTextChangedListener(new TextWatcher() {
            // Starts a rate lookup only at one exact length per format, and each format sends an
            // 8-character prefix: "0044207946" (10 chars) gives "44207946", "+44207946" (9) gives
            // "44207946", and "44207946" (8) is sent as is. Typing more digits does not query
            // again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (etSipNum.getText().toString().length() > 2) {
                    if (etSipNum.getText().toString().startsWith("00") && etSipNum.getText().toString().length() == 10) {
                        prefixValueString = etSipNum.getText().toString().trim();
                        prefixValueString = prefixValueString.substring(2);
                        setRate();
                    } else if (etSipNum.getText().toString().startsWith("+") && etSipNum.getText().toString().length() == 9) {
                        prefixValueString = etSipNum.getText().toString().trim();
                        prefixValueString = prefixValueString.substring(1);
                        setRate();
                    } else if (!etSipNum.getText().toString().startsWith("00") && !etSipNum.getText().toString().startsWith("+")
                            && etSipNum.getText().toString().length() == 8) {
                        prefixValueString = etSipNum.getText().toString().trim();
                        setRate();
                    }
                }
                // Short input hides the rate, so an old rate is not shown after the number has
                // been shortened.
                if (etSipNum.getText().toString().length() < 5) {
                    txt_rateValue.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        //Delete functionality
        delete_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long-pressing delete clears the whole number, while a short press (onClick)
                // removes one character.
                etSipNum.getText().clear();

                return true;
            }
        });

        //for spinner GUI starts
        Spinner spinner = view.findViewById(R.id.sp_lines);
        TableLayout dtmfPad = view.findViewById(R.id.dtmf_pad);
        TableLayout functionPad = view.findViewById(R.id.function_pad);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Line names come from the lines array resource; the spinner position is used directly as
        // CallManager's line index.
        spinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.lines, android.R.layout.simple_list_item_1));
        // Selection is restored before the listener is attached. If onItemSelected still fires for
        // this position, it sees the same CurrentLine and only refreshes the state.
        spinner.setSelection(CallManager.Instance().CurrentLine);
        spinner.setOnItemSelectedListener(this);
        //for spinner GUI ends


        //button click listeners for call, delete, and pad
        view.findViewById(R.id.dial).setOnClickListener(this);
        view.findViewById(R.id.pad).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        mtips = view.findViewById(R.id.txtips);
        // Prefills the number passed to newInstance and puts the cursor at the end so further key
        // presses append.
        etSipNum.setText(mContactNumber);
        etSipNum.setSelection(etSipNum.getText().length());


        //changing the text style
        changeTextAppearence("2", "ABC", two);
        changeTextAppearence("3", "DEF", three);
        changeTextAppearence("4", "GHI", four);
        changeTextAppearence("5", "JKL", five);
        changeTextAppearence("6", "MNO", six);
        changeTextAppearence("7", "PQRS", seven);
        changeTextAppearence("8", "TUV", eight);
        changeTextAppearence("9", "WXYZ", nine);
        changeTextAppearence("0", "+", zero);


        // Checkbox state is set before the listener is attached, so restoring it does not call
        // onCheckedChanged or create or destroy a conference.
        cbConference.setChecked(application.mConference);
        cbConference.setOnCheckedChangeListener(this);
        // Every child of every row in both pads gets this fragment as click listener, and onClick
        // then routes by view id.
        SetTableItemClickListener(functionPad);
        SetTableItemClickListener(dtmfPad);
        // Called directly because the framework calls onHiddenChanged only when visibility
        // changes; this registers the fragment for registration broadcasts on first display.
        onHiddenChanged(false);
    }

    //function to create the progress dialog used for callback requests
    private KProgressHUD createProgressDialog() {
        // Builds a spinning, non-cancellable HUD with a half-dimmed background, stores it in
        // progressDialog and returns it; the builder chain does not show it.
        progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Request sending to server...")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f);

        return progressDialog;
    }

    //funcion to get the currency symbol from currency code
    public String getCurrencySymbol(String currencyCode) {
        // Currency.getInstance throws for null or unknown ISO codes, and the catch then returns
        // the input unchanged, so "USD" becomes its locale symbol while an unknown code comes back
        // as it is.
        try {
            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol();
        } catch (Exception e) {
            return currencyCode;
        }
    }

    //function to load the banner image from url
    private void setBannerImage(String url) {
        // The URL goes through Constant.apiUrl before the request. With max width and height of 0,
        // Volley decodes the full image without scaling.
        ImageRequest imageRequest = new ImageRequest(Constant.apiUrl(url), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap response) {
                final FragmentActivity activity = getActivity();
                // The bitmap is applied only while the fragment is attached and
                // banner_rotaion_check is true; it becomes false when dial is pressed, so
                // responses arriving during a dial are dropped.
                if (isAdded() && activity != null && banner_rotaion_check) {
                    try {
                        Drawable d = new BitmapDrawable(getActivity().getResources(), response);
                        dialer_image.setBackgroundDrawable(d);
                    } catch (Exception exception) {

                    }
                }
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or decode error the bundled banner is set as the image source,
                // while a successful response replaces the background instead.
                dialer_image.setImageResource(R.drawable.dialpad_banner);
            }
        });

        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(imageRequest);
    }

    //function to pick the next banner image url
    private String getImageUrl() {
        // Returns the URL for the current counterValue and then advances it, cycling through
        // twenty banners: counter 0 gives the name with no suffix, 3 gives suffix _3 and leaves 4,
        // and 19 gives _19 and resets to 0.
        String imageUrl;
        if (counterValue == 0) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200.png";
        } else if (counterValue == 1) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_1.png";
        } else if (counterValue == 2) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_2.png";
        } else if (counterValue == 3) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_3.png";
        } else if (counterValue == 4) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_4.png";
        } else if (counterValue == 5) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_5.png";
        } else if (counterValue == 6) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_6.png";
        } else if (counterValue == 7) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_7.png";
        } else if (counterValue == 8) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_8.png";
        } else if (counterValue == 9) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_9.png";
        } else if (counterValue == 10) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_10.png";
        } else if (counterValue == 11) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_11.png";
        } else if (counterValue == 12) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_12.png";
        } else if (counterValue == 13) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_13.png";
        } else if (counterValue == 14) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_14.png";
        } else if (counterValue == 15) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_15.png";
        } else if (counterValue == 16) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_16.png";
        } else if (counterValue == 17) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_17.png";
        } else if (counterValue == 18) {
            counterValue++;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_18.png";
        } else if (counterValue == 19) {
            // Wraps to 0, so the next call starts the cycle again with the unsuffixed banner.
            counterValue = 0;
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200_19.png";
        } else {
            // A counter outside 0 to 19 (for example negative) returns the first banner and leaves
            // counterValue unchanged.
            imageUrl = "http://203.0.113.10/customer/dialerapi/banner_640_200.png";
        }
        return imageUrl;
    }

    //function to fetch and show the current balance
    private void setBalance() {
        // Sends the login action with the stored user name and password as query parameters, and
        // parses the reply as a BlanceDao array of which only the first element is used.
        String uri = Constant.apiUrl("http://203.0.113.20/customer/dialerapi/index2.php?" +
                "type=sip&action=login&" +
                "username=" + MyApplication.getPref().getString("user name", "") +
                "&password=" + MyApplication.getPref().getString("user pwd", ""));

        GenericRequest balanceRequest = new GenericRequest<>(uri, BlanceDao[].class, new Response.Listener<BlanceDao[]>() {
            @Override
            public void onResponse(BlanceDao[] response) {

                // A null or empty array leaves the balance label and both static fields as they
                // were.
                if (response != null && response.length > 0) {
                    BlanceDao item = response[0];
                    // Status is compared as the string "1". For currency "USD" and balance "12.50"
                    // the label reads " New Credit: $ 12.50" (symbol per locale); any other status
                    // gives "Credit : 12.50 USD".
                    if (item.getStatus().equals("1")) {
                        balanceString = item.getBal();
                        currencyString = item.getCur();
                        currencyString = getCurrencySymbol(currencyString);
                        userName.setText(" New Credit: " + currencyString + " " + item.getBal());
                        userName.setVisibility(View.VISIBLE);
                    } else {
                        balanceString = item.getBal();
                        currencyString = item.getCur();
                        userName.setText("Credit : " + item.getBal() + " " + item.getCur());
                        userName.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so on failure the label keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(balanceRequest);

    }

    //function to fetch and store the access no
    private void getAccessNo() {
        // Country code comes from the "ccode" preference, default "0"; the number found is saved
        // under "access_no", which the SIM option of the dial chooser reads.
        String uri = Constant.apiUrl("http://203.0.113.20/customer/dialerapi/accnumber.php?code=" + MyApplication.getPref().getString("ccode", "0"));

        GenericRequest accessNoRequest = new GenericRequest<>(uri, AccessnoDao[].class, new Response.Listener<AccessnoDao[]>() {
            @Override
            public void onResponse(AccessnoDao[] response) {

                if (response != null && response.length > 0) {
                    AccessnoDao item = response[0];
                    // A null first element gives a toast; an empty or null array saves nothing and
                    // shows nothing.
                    if (item != null) {
                        MyApplication.getPref().edit().putString("access_no", item.getNumber()).commit();
                    } else {
                        Toast.makeText(getActivity(), "Error in getting Access no", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(accessNoRequest);

    }

    //function used to set the dialpad tone when user made a dial action
    private void playTone(int tone) {

        // Three gates: the system DTMF setting, the ringer mode (silent or vibrate gives no tone),
        // and whether a generator exists.
        if (!mDTMFToneEnabled) {
            return;
        }

        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // Holding the lock means onDestroyView cannot release the generator between the null check
        // and startTone.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }

    }

    //function to fetch and show the call rate for the dialled prefix
    private void setRate() {
        // Reads prefixValueString at call time and shows "symbol sell" from the first RatesDao,
        // e.g. currency "EUR" and sell "0.05" give "€ 0.05".
        String uri = Constant.apiUrl("http://203.0.113.20/customer/dialerapi/index2.php?" +
                "username=" + MyApplication.getPref().getString("user name", "") +
                "&password=" + MyApplication.getPref().getString("user pwd", "") +
                "&type=sip&action=rates&" +
                "number=" + prefixValueString);

        GenericRequest rateRequest = new GenericRequest<>(uri, RatesDao[].class, new Response.Listener<RatesDao[]>() {
            @Override
            public void onResponse(RatesDao[] response) {

                if (response != null && response.length > 0) {
                    RatesDao item = response[0];
                    if (item.getStatus().equals("1")) {
                        txt_rateValue.setText(getCurrencySymbol(item.getCurrency()) + " " + item.getSell());
                        txt_rateValue.setVisibility(View.VISIBLE);
                    } else {
                        // A status other than "1", an empty reply or a network error all hide the
                        // rate.
                        txt_rateValue.setVisibility(View.GONE);
                    }
                } else {
                    txt_rateValue.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                txt_rateValue.setVisibility(View.GONE);
            }
        });

        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(rateRequest);

    }

    //function to update the registration status
    private void setOnlineStatus() {
        // The "Login Successfully" toast shows once per LoginToastToggle setting, since the flag
        // is cleared right after, so later registration broadcasts do not repeat it.
        if (CallManager.Instance().regist) {
            if (MyApplication.getPref().getBoolean("LoginToastToggle", false)) {
                Toast.makeText(getActivity(), "Login Successfully", Toast.LENGTH_SHORT).show();
                MyApplication.getPref().edit().putBoolean("LoginToastToggle", false).commit();
            }
            txt_online_status.setBackgroundResource(R.drawable.online);
            txt_online_String.setText("Online");

        } else {
            txt_online_status.setBackgroundResource(R.drawable.offline);
            txt_online_String.setText("Offline");

        }
    }

    //handler playing the dtmf tones on the ui thread
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the fragment. Key
        // handlers use it for PLAY_TONE, and GetCallBackData posts toasts through it from its
        // worker thread.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PLAY_TONE:
                        // obtainMessage boxes the int tone into msg.obj, so it is unboxed here;
                        // any exception during playback is swallowed by the catch below.
                        Integer tone = (Integer) msg.obj;
                        if (tone != null)
                            playTone(tone);

                        break;
                }
            } catch (Exception e) {

            }
        }
    };


    /**
     * A null intent is treated as an empty action. Only the registration-status action refreshes
     * the indicator, and every other action is ignored.
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        if ("PortSip.AndroidSample.Test.RegisterStatusChagnge".equals(action))
            setOnlineStatus();
    }


    /**
     * When the fragment is shown again, it sets itself as the activity receiver's listener, taking
     * over registration broadcasts from whichever fragment held them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ShowCurrentLineState();
            activity.receiver.broadcastReceiver = this;
        }
    }
  /**
   * Re-runs the text watcher's exact-length rate rules for a number kept across pause and resume.
   * An extra rule also queries any "+" number longer than 8, e.g. "+4420794601" sends
   * "4420794601".
   */
  @Override
    public void onResume() {
        super.onResume();
        if (etSipNum.getText().toString().length() > 2) {

            if (etSipNum.getText().toString().startsWith("00") && etSipNum.getText().toString().length() == 10) {

                prefixValueString = etSipNum.getText().toString().trim();
                prefixValueString = prefixValueString.substring(2);

                setRate();

            } else if (etSipNum.getText().toString().startsWith("+") && etSipNum.getText().toString().length() == 9) {

                prefixValueString = etSipNum.getText().toString().trim();
                prefixValueString = prefixValueString.substring(1);

                setRate();

            } else if (!etSipNum.getText().toString().startsWith("00") && !etSipNum.getText().toString().startsWith("+")
                    && etSipNum.getText().toString().length() == 8) {

                prefixValueString = etSipNum.getText().toString().trim();

                setRate();
            }
        }

        if (etSipNum.getText().toString().startsWith("+") && etSipNum.getText().toString().length() > 8) {

            prefixValueString = etSipNum.getText().toString().trim();
            prefixValueString = prefixValueString.substring(1);

            setRate();

        }
        if (etSipNum.getText().toString().length() < 5) {
            txt_rateValue.setVisibility(View.GONE);
        }

        // Banner updates turn back on once the user returns from a dial.
        banner_rotaion_check = true;

    }
    /**
     * Public flag: false from a dial press until the next onResume, and while false, banner
     * responses are not applied.
     */
    public boolean banner_rotaion_check = true;
    /**
     * Goes only one level deep and casts every direct child of the table to TableRow, so any other
     * child type throws a ClassCastException.
     */
    private void SetTableItemClickListener(TableLayout table) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);

            for (int j = 0, count = row.getChildCount(); j < count; j++) {
                row.getChildAt(j).setOnClickListener(this);
            }
        }
    }

    //used to set the tips, like error to toast, or showing in top of numpad
    private void showTips(String tips) {
        // Each tip both replaces the label text and raises a short toast.
        mtips.setText(tips);
        Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
    }

    //functions to show dialpad transfer dialog
    private void showTransferDialog() {
        // The dialog is stored in TransferDLG before it is shown, because handleTransfer looks up
        // the ettransferto field through that field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View callview = inflater.inflate(R.layout.transferdialog, null);

        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Transfer input");
        builder.setView(callview);
        builder.setPositiveButton("ok", (dialog, whichButton) -> {
            handleTransfer();
        });
        builder.setNegativeButton("cancel", (dialog, which) -> {
            handleNegativeButtonClick();
        });
        TransferDLG = builder.create();
        TransferDLG.show();
    }

    //functions to show attend transfer dialog
    private void showAttendTransferDialog() {
        // Same pattern as the plain transfer dialog, but its layout also has the ettransferline
        // box that handleAttendTransfer reads.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View callview = inflater.inflate(R.layout.attendtransferdialog, null);

        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Transfer input");
        builder.setView(callview);
        builder.setPositiveButton("ok", (dialog, whichButton) -> {
            handleAttendTransfer();
        });
        builder.setNegativeButton("cancel", (dialog, which) -> {
            handleNegativeButtonClick();
        });
        AttendTransferDLG = builder.create();
        AttendTransferDLG.show();
    }

    //clears the transfer dialogs when cancel is pressed
    private void handleNegativeButtonClick() {
        // Cancel clears both dialog fields no matter which dialog was open.
        AttendTransferDLG = null;
        TransferDLG = null;
    }

    //functions handling the transfer calls, for outgoing and incoming calls
    private void handleTransfer() {
        // Blind transfer: the current line must be connected and the target non-empty, then the
        // engine's refer result of 0 counts as success.
        Session activeSession = CallManager.Instance().getCurrentSession();
        if (activeSession.state != Session.CALL_STATE_FLAG.CONNECTED) {
            showTips("current line must be connected ");
            return;
        }
        // findViewById on the dialog searches the view set with setView, so the dialog must
        // already be shown for this lookup to succeed.
        String transferTo = ((EditText) TransferDLG.findViewById(R.id.ettransferto)).getText().toString();
        if (TextUtils.isEmpty(transferTo)) {
            showTips("The transfer number is empty");
            return;
        }
        int ret = application.mEngine.refer(activeSession.SessionID, transferTo);
        if (ret != 0) {
            showTips(activeSession.LineName + ": failed to transfer");
        } else
            showTips(activeSession.LineName + " success transfered");

        // Cleared only after refer was tried; the early returns above leave the field set.
        TransferDLG = null;

    }

    //functions handling the attend transfer calls, for outgoing and incoming calls
    private void handleAttendTransfer() {
        // Checks in order: the current line is connected, the target is given, the line number
        // parses and is in range, that line is connected, and it is a different session. Only then
        // does it call attendedRefer.
        Session selectSession = CallManager.Instance().getCurrentSession();
        if (selectSession.state != Session.CALL_STATE_FLAG.CONNECTED) {
            showTips("current line must be connected ");

            return;
        }

        EditText et_TransferTo = (EditText) AttendTransferDLG.findViewById(R.id.ettransferto);
        EditText et_Line = (EditText) AttendTransferDLG.findViewById(R.id.ettransferline);
        String transferTo = et_TransferTo.getText().toString();
        if (TextUtils.isEmpty(transferTo)) {
            showTips("The transfer number is empty");

            return;
        }

        int replaceLineIndex;
        try {
            // Non-numeric input becomes -1, so the range check below rejects it too.
            replaceLineIndex = Integer.parseInt(et_Line.getText().toString());
        } catch (NumberFormatException e) {
            replaceLineIndex = -1;
        }
        // Valid replace lines are 0 to MAX_LINES - 1.
        if (replaceLineIndex < 0 || replaceLineIndex >= CallManager.MAX_LINES) {
            showTips("The replace line out of range");

            return;
        }

        Session replaceTosession = CallManager.Instance().findSessionByIndex(replaceLineIndex);
        if (replaceTosession.state != Session.CALL_STATE_FLAG.CONNECTED) {
            showTips("The replace line does not established yet");

            return;
        }

        // Compares SessionID values, so the current call cannot be used as its own replacement.
        if (replaceTosession.SessionID == selectSession.SessionID) {
            showTips("The replace line can not be current line");

            return;
        }

        int ret = application.mEngine.attendedRefer(selectSession.SessionID, replaceTosession.SessionID, transferTo);
        if (ret != 0) {
            showTips(selectSession.LineName + ": failed to Attend transfer");
        } else
            showTips(selectSession.LineName + ": Transferring");
        AttendTransferDLG = null;
    }

    /**
     * Dispatches every pad and function button. It does nothing at all, not even for digit keys,
     * until the application's engine exists, and it reads the current session once before the
     * switch.
     */
    @Override
    public void onClick(View view) {
        if (application.mEngine == null)
            return;
        PortSipSdk mEngine = application.mEngine;
        Session activeSession = CallManager.Instance().getCurrentSession();

        switch (view.getId()) {
            case R.id.mic:
                // The branch depends on the button's label: only the exact text "SpeakOn" switches
                // to the speaker, and any other label switches to the earpiece.
                Button btn = (Button) view;
                String btnText = btn.getText().toString();
                if (btnText.equals("SpeakOn")) {
                    mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE);
                    btn.setText(R.string.speakoff);
                } else {
                    mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.EARPIECE);
                    btn.setText(R.string.speakon);
                }
                break;
            case R.id.attenttransfer:
                // Both transfer buttons require a connected current line before their dialog
                // opens.
                if (activeSession.state != Session.CALL_STATE_FLAG.CONNECTED) {
                    showTips("Need to make the call established first");

                    return;
                }
                showAttendTransferDialog();
                break;
            case R.id.transfer:

                if (activeSession.state != Session.CALL_STATE_FLAG.CONNECTED) {
                    showTips("Need to make the call established first");

                    return;
                }
                showTransferDialog();
                break;
            case R.id.hold:
                // Holds only a connected line that is not already held; the Hold flag is set only
                // when the engine returns 0.
                if (activeSession.state == Session.CALL_STATE_FLAG.CONNECTED) {
                    if (!activeSession.Hold) {
                        int ret = mEngine.hold(activeSession.SessionID);
                        if (ret != 0) {
                            showTips("hold operation failed.");

                            return;
                        }
                        activeSession.Hold = true;
                    } else {
                        return;
                    }
                }
                break;
            case R.id.unhold:
                // Mirror of hold: resumes only a connected, held line and clears the Hold flag
                // only on engine success.
                if (activeSession.state == Session.CALL_STATE_FLAG.CONNECTED) {
                    if (activeSession.Hold) {
                        int ret = mEngine.unHold(activeSession.SessionID);
                        if (ret != 0) {
                            showTips(activeSession.LineName + ": Un-Hold Failure.");

                            return;
                        }
                        activeSession.Hold = false;
                        showTips(activeSession.LineName + ": Un-Hold");
                    } else {
                        return;
                    }
                }
                break;
            case R.id.answer:
                // Only an incoming line can be answered. The state becomes CONNECTED before
                // answerCall, video acceptance follows cbRecvVideo, and the call joins the
                // conference when conference mode is on.
                if (activeSession.state != Session.CALL_STATE_FLAG.INCOMING) {
                    showTips("No incoming call on current line, please switch a line.");

                    return;
                }

                activeSession.state = Session.CALL_STATE_FLAG.CONNECTED;
                mEngine.answerCall(activeSession.SessionID, cbRecvVideo.isChecked());

                if (application.mConference)
                    mEngine.joinToConference(activeSession.SessionID);
                break;

            case R.id.hangup:
                // The ring stops in every case. An incoming call is rejected with SIP 486 Busy
                // Here, a connected or trying call is hung up, and the session is reset whatever
                // its state.
                Ring.getInstance(getActivity()).stop();
                if (activeSession.state == Session.CALL_STATE_FLAG.INCOMING) {
                    mEngine.rejectCall(activeSession.SessionID, 486);
                    showTips(activeSession.LineName + ": Rejected call");
                } else if (activeSession.state == Session.CALL_STATE_FLAG.CONNECTED
                        || activeSession.state == Session.CALL_STATE_FLAG.TRYING) {
                    mEngine.hangUp(activeSession.SessionID);
                    showTips(activeSession.LineName + ": Hang up");
                }
                activeSession.Reset();
                break;
            case R.id.reject:
                // Unlike hangup, reject acts only on an incoming call; otherwise it does nothing.
                if (activeSession.state == Session.CALL_STATE_FLAG.INCOMING) {
                    mEngine.rejectCall(activeSession.SessionID, 486);
                    activeSession.Reset();
                    Ring.getInstance(getActivity()).stop();
                    showTips(activeSession.LineName + ": Rejected call");
                }
                break;
            case R.id.mute:
                // Toggles using the session's Mute flag and passes the same value in all four mute
                // positions, then swaps the button label.
                if (activeSession.Mute) {
                    mEngine.muteSession(activeSession.SessionID, false, false, false, false);
                    activeSession.Mute = false;
                    Button btnMute = (Button) view;
                    btnMute.setText(R.string.mute);
                } else {
                    mEngine.muteSession(activeSession.SessionID, true, true, true, true);
                    activeSession.Mute = true;
                    Button btnMute = (Button) view;
                    btnMute.setText(R.string.unmute);
                }
                break;


            case R.id.dial: // call-to btn click here--------------
                // Set before the checks, so even a refused dial stops banner updates until the
                // next onResume.
                banner_rotaion_check = false;
                callTo = etSipNum.getText().toString();
                callTo = callTo.replaceAll(" ", "");
                // Removes every non-digit character, e.g. "+44 20-7946" becomes "4420 7946"
                // without the space, that is "44207946"; "+", "*" and "#" are dropped too.
                callTo = callTo.replaceAll("[^0-9]", "");
                if (callTo.length() <= 0) {
                    showTips("The phone number is empty.");
                    return;
                }

                // Checks in order: a non-empty number, an idle current line, at least one audio
                // codec, and network connectivity.
                if (!activeSession.IsIdle()) {
                    showTips("Current line is busy now, please switch a line.");
                    return;
                }
                if (mEngine.isAudioCodecEmpty()) {
                    showTips("Audio Codec Empty,add audio codec at first");
                    return;
                }

                if (!isOnline()) {
                    showTips(getResources().getString(R.string.no_internet_connectivity));
                    return;
                }

                /**
                 * To open mobile SIM or Wifi or from outside
                 *
                 */
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert);
                Button sim = (Button) dialog.findViewById(R.id.sim);
                Button wifi = (Button) dialog.findViewById(R.id.wifi);
                Button abroad = (Button) dialog.findViewById(R.id.abroad);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                sim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the dial string as access number, then one comma per unit of
                        // pause_time_before_ivr (default "2"), then the typed text. For access
                        // number A and pause 2 it is "A,,<number>". A non-numeric preference
                        // throws NumberFormatException.
                        StringBuilder sbPause = new StringBuilder(pref.getString("access_no", ""));
                        for (int i = 0; i < Integer.parseInt(pref.getString("pause_time_before_ivr", "2")); i++) {
                            sbPause.append(",");
                        }
                        // Uses the trimmed field text, not callTo, so a "+" typed by the user is
                        // kept in the GSM dial string.
                        sbPause.append(etSipNum.getText().toString().trim());
                        Log.e("access_no", sbPause.toString());
                        // ACTION_CALL dials directly, which needs the CALL_PHONE permission at run
                        // time.
                        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + sbPause.toString())));
                        dialog.cancel();
                    }
                });
                wifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the balrec and isCallMade preference flags and clears the field,
                        // then hands the digits-only callTo to OutgoingActivity.
                        MyApplication.getPref().edit().putBoolean("balrec", true).commit();
                        MyApplication.getPref().edit().putBoolean("isCallMade", true).commit();
                        etSipNum.setText("");
                        Intent i = new Intent(getActivity(), OutgoingActivity.class);
                        i.putExtra("extra_call_number", callTo);
                        startActivity(i);
                        dialog.cancel();
                    }
                });
                abroad.setOnClickListener(new View.OnClickListener() {///abroad button
                    @Override
                    public void onClick(View v) {
                        // Callback needs a stored callbacknum; without it, only a toast is shown.
                        String defaultNo = MyApplication.getPref().getString("callbacknum", "");
                        if (defaultNo != null && !defaultNo.equals("")) {
                            String callbackHash = null;
                            etSipNum.getText().clear();
                            // The hash input is user name, then password, then a fixed suffix,
                            // passed to Constant.MD5. If MD5 is unavailable, callbackHash stays
                            // null and the URL carries the text "null".
                            String callbackHashText = MyApplication.getPref().getString("user name", "")
                                    + MyApplication.getPref().getString("user pwd", "")
                                    + "myclick2call";
                            try {
                                callbackHash = Constant.MD5(callbackHashText);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }

                            String uri = "http://203.0.113.20/customer/dialerapi/index2.php?" +
                                    "type=sip&action=callback&" +
                                    "username=" + MyApplication.getPref().getString("user name", "");
                            uri = uri + "&password=" + MyApplication.getPref().getString("user pwd", "");
                            uri = uri + "&hash=" + callbackHash;
                            // num1 is the stored callback number and num2 the digits-only callTo.
                            uri = uri + "&num1=" + defaultNo;
                            uri = uri + "&num2=" + callTo;


                            // A fresh task is made for each request, since an AsyncTask can run
                            // only once; a malformed URL only prints a stack trace and sends
                            // nothing.
                            GetCallBackData getCallBackData = new GetCallBackData();
                            try {
                                progressDialog = createProgressDialog();
                                getCallBackData.execute(new URL(Constant.apiUrl(uri)));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please Enter Default Callback Number", Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                // With call_mode "access" (any case), the chooser is skipped and the SIM option
                // runs directly; the default "wifi" shows the chooser.
                if (pref.getString("call_mode", "wifi").equalsIgnoreCase("access")) {
                    sim.performClick();
                    break;
                }
                dialog.show();
                break;

            case R.id.delete:
                // Deletes the single character before the cursor; at position 0, or with no cursor
                // (-1), nothing is removed.
                int cursor = etSipNum.getSelectionStart();
                int previous = cursor - 1;
                if (previous >= 0) {
                    etSipNum.getText().delete(previous, cursor);
                }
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
                // Maps the pressed key's id to its character; every id in this case group sets
                // strKeyTone, so charAt below always has a value.
                String strKeyTone = null;
                Message msg;
                if (view.getId() == R.id.one) {
                    strKeyTone = "1";
                } else if (view.getId() == R.id.two) {
                    strKeyTone = "2";
                } else if (view.getId() == R.id.three) {
                    strKeyTone = "3";
                } else if (view.getId() == R.id.four) {
                    strKeyTone = "4";
                } else if (view.getId() == R.id.five) {
                    strKeyTone = "5";
                } else if (view.getId() == R.id.six) {
                    strKeyTone = "6";
                } else if (view.getId() == R.id.seven) {
                    strKeyTone = "7";
                } else if (view.getId() == R.id.eight) {
                    strKeyTone = "8";
                } else if (view.getId() == R.id.nine) {
                    strKeyTone = "9";
                } else if (view.getId() == R.id.zero) {
                    strKeyTone = "0";
                } else if (view.getId() == R.id.star) {
                    strKeyTone = "*";
                } else if (view.getId() == R.id.sharp) {
                    strKeyTone = "#";
                }

                char key = strKeyTone.charAt(0);
                // Negative selection values are clamped to 0 and the ends are ordered, so a key
                // replaces a selected range or is inserted at the cursor; with no cursor it goes
                // at the start.
                int start = Math.max(etSipNum.getSelectionStart(), 0);
                int end = Math.max(etSipNum.getSelectionEnd(), 0);
                etSipNum.getText().replace(Math.min(start, end), Math.max(start, end),
                        String.valueOf(key), 0, 1);

                // DTMF reaches the remote side only while registered and the current line is
                // connected; the engine codes are 0 to 9 for digits, 10 for "*" and 11 for "#".
                if (CallManager.Instance().regist) {
                    if (activeSession.state == Session.CALL_STATE_FLAG.CONNECTED) {
                        // '*' and '#' are sent as DTMF without a local tone
                        if (key == '*') {
                            // Returning here means "*" and "#" get no local tone during a call,
                            // while digits fall through and also play locally.
                            mEngine.sendDtmf(activeSession.SessionID, 0, 10, 160, true);
                            return;
                        } else if (key == '#') {
                            mEngine.sendDtmf(activeSession.SessionID, 0, 11, 160, true);
                            return;
                        } else {
                            int keyCode = Integer.parseInt(strKeyTone);
                            mEngine.sendDtmf(activeSession.SessionID, 0, keyCode, 160, true);
                        }
                    }
                }

                // Local tones: "*" uses TONE_DTMF_S and "#" uses TONE_DTMF_P; for digits the
                // parsed value equals ToneGenerator's constant, e.g. "7" gives 7, which is
                // TONE_DTMF_7.
                if (key == '*') {
                    msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_S);
                    mHandler.sendMessage(msg);

                } else if (key == '#') {
                    msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_P);
                    mHandler.sendMessage(msg);

                } else {
                    int keyCode = Integer.parseInt(strKeyTone);
                    msg = mHandler.obtainMessage(PLAY_TONE, keyCode);
                    mHandler.sendMessage(msg);

                }
                break;
        }
    }


    /*
     *
     * asynctask sending the request for the Callback feature only
     */
    class GetCallBackData extends AsyncTask<URL, Void, String> {
        /**
         * Per-task fields: doInBackground fills data and onPostExecute receives it as result,
         * staying null when the request fails.
         */
        InputStream inputStream = null;
        String data = null;

        @Override
        protected String doInBackground(URL... params) {
            try {
                System.out.println("the opcode url is " + params[0]);
                StringBuilder sb = new StringBuilder();
                // Reads the whole response body and joins the lines with no separator, so a JSON
                // reply spread over several lines is still parsed as one string.
                inputStream = params[0].openConnection().getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();
            } catch (final NullPointerException e) {
                System.out.println(
                        "null pointer exception " + e.toString());
                // doInBackground runs off the main thread, so the failure toast is posted through
                // mHandler and uses the application context.
                mHandler.post(() -> Toast.makeText(application, "Server not responding", Toast.LENGTH_SHORT).show());
            } catch (final IOException e) {
                System.out.println("io exception exception " + e.toString());
                mHandler.post(() -> Toast.makeText(application, "Server not responding", Toast.LENGTH_SHORT).show());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (NullPointerException | IOException e) {

                }
            }

            // Returns null on an I/O failure, which makes onPostExecute skip both the dismiss and
            // the parsing.
            return data;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("the JSON result is " + result);
                // With a null result, progressDialog is not dismissed here.
                if (result != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        // Expects a JSON array and shows the "msg" of its first object; a missing
                        // "status" or "msg" key throws JSONException, which is caught below with
                        // no toast.
                        JSONArray array = new JSONArray(result);
                        if (array != null && array.length() > 0) {
                            JSONObject jsonObject = array.getJSONObject(0);
                            if (jsonObject.getString("status") != null) {
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // An empty array gives a parsing-error toast.
                            Toast.makeText(getActivity(), "Json parsing Error", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (final NullPointerException e) {
                System.out.println("null pointer exception " + e.toString());
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        if (CallManager.Instance().CurrentLine == position) {
            ShowCurrentLineState();
            return;
        }
        if (cbConference.isChecked()) {
            CallManager.Instance().CurrentLine = position;
            mtips.setText("");
        } else {
            Session activeSession = CallManager.Instance().getCurrentSession();
            if (activeSession.state == Session.CALL_STATE_FLAG.CONNECTED && !activeSession.Hold) {
                application.mEngine.hold(activeSession.SessionID);
                activeSession.Hold = true;
                showTips(activeSession.LineName + ": Hold");
            }

            // CurrentLine must change before getCurrentSession is called again, so the second
            // lookup returns the newly selected line.
            CallManager.Instance().CurrentLine = position;
            activeSession = CallManager.Instance().getCurrentSession();
            if (activeSession.IsIdle()) {
                showTips(activeSession.LineName + ": Idle");
            } else if (activeSession.state == Session.CALL_STATE_FLAG.CONNECTED && activeSession.Hold) {
                application.mEngine.unHold(activeSession.SessionID);
                activeSession.Hold = false;
                showTips(activeSession.LineName + ": UnHold - call established");
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Nothing happens when the new state already matches application.mConference. Turning it on
     * creates a 320x240 video conference and adds the active sessions; turning it off destroys the
     * conference.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.conference) {
            if (application.mConference == isChecked)
                return;
            application.mConference = isChecked;
            if (isChecked) {
                application.mEngine.createVideoConference(null, 320, 240, false);

                CallManager.Instance().addActiveSessionToConfrence(application.mEngine);
            } else {
                application.mEngine.destroyConference();
            }

        }
    }

    private void ShowCurrentLineState() {
    }


    /**
     * Static check that counts a connecting network as online; it returns false when there is no
     * active network.
     */
    public static boolean isOnline() {
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Builds "digit\nletters": the digit is black and drawn at twice the size by RelativeSizeSpan
     * over its first character, and the letters are appended in gray, e.g. "2" over "ABC".
     */
    private void changeTextAppearence(String key, String values, TextView viewId) {
        Spannable span = new SpannableString(key);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(2f), 0, 1, 0);  // set size
        viewId.setText(span);
        Spannable span1 = new SpannableString(values);
        span1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewId.append("\n");
        viewId.append(span1);

    }

    /**
     * Releasing under the lock stops playTone from using a freed generator; onViewCreated creates
     * a new one next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the tone generator made with the view goes with it
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * Clearing the static number stops a later instance that was not built through newInstance
     * from showing the old number; the input box is cleared too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        mContactNumber = "";
        if (etSipNum != null && etSipNum.getText() != null) {
            etSipNum.getText().clear();
        }

    }
}

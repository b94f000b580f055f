/*
 * Runs the account screen: it shows registration status and balance and routes each option to its
 * own activity. When the view is created, views are bound, the invite code is requested, and
 * listeners are attached. The invite code is stored under "refercode" and later appended to the
 * invite share text. On every resume, setBalance fetches the balance, stores it in
 * NumpadFragment's static fields and updates the label. One onClick switch dispatches every
 * option. Results from request codes 8523 and 8524 replace the activity's parentFrame with the
 * numpad or contacts screen.
 */
package com.pelvoFen.diallerv5.ui_fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.loader.GenericRequest;
import com.pelvoFen.diallerv5.model.BlanceDao;
import com.pelvoFen.diallerv5.model.FeedbackDao;
import com.pelvoFen.diallerv5.model.InvitecodeDao;
import com.pelvoFen.diallerv5.ui_activities.BalanceTranferMain;
import com.pelvoFen.diallerv5.ui_activities.CallHistoryActivity;
import com.pelvoFen.diallerv5.ui_activities.CallSettingActivity;
import com.pelvoFen.diallerv5.ui_activities.CallbackActivity;
import com.pelvoFen.diallerv5.ui_activities.FeedbackActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.RefillHistoryActivity;
import com.pelvoFen.diallerv5.ui_activities.RegistrationSendSmsActivity;
import com.pelvoFen.diallerv5.ui_activities.SelectAmountActivity;
import com.pelvoFen.diallerv5.ui_activities.VoucherRefillActivity;
import com.pelvoFen.diallerv5.ui_activities.WebViewActivity;
import com.pelvoFen.diallerv5.util.CallManager;
import com.pelvoFen.diallerv5.util.Constant;
import com.pelvoFen.diallerv5.util.VolleyRequestQueue;

import java.util.Currency;

/**
 * Implementing View.OnClickListener lets a single onClick serve every option, distinguished by
 * view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private TextView txt_online_status = null, txt_balance = null;
    private Button btn_call_settings = null, btn_invite_friend = null, btn_rate_app = null,
            btn_creditcard_refill = null, btn_feedback = null, btn_balacne_transfer = null;
    private RelativeLayout btn_vouher_refill = null, btn_paypal = null,
            btn_call_history = null, btn_refill_hostory = null, btn_about_us = null, btn_logout = null,layout_callback = null;
    private static final int REQUEST_PAYPAL_PAYMENT = 20;
    Dialog radiodialog = null;
    String callButtonString = null;
    private RadioButton radiopaypalButton;
    private RadioGroup radiopaypalGroup;
    private String paypal_posting_url = null;
    String paypalamount;


    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before setListeners, because the listeners attach to the fields it
        // fills. initData only queues an asynchronous request, so its position does not affect the
        // views.
        initViews(view);
        initData();
        setListeners();
    }

    private void initData() {
        // Credentials come from the preference keys "user name" and "user pwd", with the password
        // trimmed. For example, a username of "ann lee" becomes "ann%20lee" on the next line.
        String url = Constant.apiUrl("http://203.0.113.10/customer/dialerapi/invcode.php?username="+ MyApplication.getPref().getString("user name","")+"&password="+MyApplication.getPref().getString("user pwd","").trim());
        url = url.replaceAll(" ","%20");
        GenericRequest<InvitecodeDao[]> myReq = new GenericRequest<InvitecodeDao[]>(url, InvitecodeDao[].class,
                new Response.Listener<InvitecodeDao[]>() {
                    @Override
                    public void onResponse(InvitecodeDao[] response) {
                        // A null or empty array is ignored and only the first element is read. The
                        // code is saved only when status is "1", using commit(), which writes
                        // synchronously.
                        if (response != null && response.length > 0) {
                            InvitecodeDao obj = response[0];
                            if (obj.getStatus().equals("1")) {
                                MyApplication.getPref().edit().putString("refercode",obj.getCode()).commit();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Volley performs the request off the main thread and delivers the listener callbacks on
        // the main thread.
        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(myReq);
    }

    private void initViews(View view) {
        txt_online_status = (TextView) view.findViewById(R.id.txt_online_status);
        txt_balance = (TextView) view.findViewById(R.id.txt_balance);
        btn_call_settings = (Button) view.findViewById(R.id.btn_call_settings);
        btn_invite_friend = (Button) view.findViewById(R.id.btn_invite_friend);
        btn_rate_app = (Button) view.findViewById(R.id.btn_rate_app);
        btn_vouher_refill = (RelativeLayout) view.findViewById(R.id.btn_vouher_refill);
        btn_paypal = (RelativeLayout) view.findViewById(R.id.btn_paypal);
        btn_creditcard_refill = (Button) view.findViewById(R.id.btn_creditcard_refill);
        btn_call_history = (RelativeLayout) view.findViewById(R.id.btn_call_history);
        btn_refill_hostory = (RelativeLayout) view.findViewById(R.id.btn_refill_hostory);
        btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
        btn_balacne_transfer = (Button) view.findViewById(R.id.btn_balacne_transfer);
        btn_about_us = (RelativeLayout) view.findViewById(R.id.btn_about_us);
        btn_logout = (RelativeLayout) view.findViewById(R.id.btn_logout);
        layout_callback = (RelativeLayout) view.findViewById(R.id.layout_callback);

        // Registration state is read once, when the view is created. The icon is not updated later
        // while this view lives.
        if (CallManager.Instance().regist) {
            txt_online_status.setBackgroundResource(R.drawable.online);
        } else {
            txt_online_status.setBackgroundResource(R.drawable.offline);
        }
    }

    void setListeners(){
        // this::onClick is equivalent to passing this, so every click reaches onClick below.
        btn_call_settings.setOnClickListener(this::onClick);
        btn_invite_friend.setOnClickListener(this::onClick);
        btn_rate_app.setOnClickListener(this::onClick);
        btn_vouher_refill.setOnClickListener(this::onClick);
        btn_paypal.setOnClickListener(this::onClick);
        btn_creditcard_refill.setOnClickListener(this::onClick);
        btn_call_history.setOnClickListener(this::onClick);
        btn_refill_hostory.setOnClickListener(this::onClick);
        btn_feedback.setOnClickListener(this::onClick);
        btn_balacne_transfer.setOnClickListener(this::onClick);
        btn_about_us.setOnClickListener(this::onClick);
        btn_logout.setOnClickListener(this::onClick);
        layout_callback.setOnClickListener(this::onClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the balance label refreshes after returning from the refill,
        // transfer or history screens.
        setBalance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_about_us:
                // This is the only launch here that carries an extra: "from" set to "help".
                Intent intent =new Intent(getActivity(), RegistrationSendSmsActivity.class);
                intent.putExtra("from","help");
                startActivity(intent);
                break;
            case R.id.btn_balacne_transfer:
                // Request codes 8524 and 8523 must match the checks in onActivityResult, or their
                // results are ignored.
                startActivityForResult(new Intent(getActivity(), BalanceTranferMain.class),8524);
                break;
            case R.id.btn_call_history:
                startActivityForResult(new Intent(getActivity(), CallHistoryActivity.class),8523);
                break;
            case R.id.btn_call_settings:
                startActivity(new Intent(getActivity(), CallSettingActivity.class));
                break;

            case R.id.btn_creditcard_refill:
                startActivity(new Intent(getActivity(), SelectAmountActivity.class));
                break;
            case R.id.btn_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.btn_invite_friend:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // If the invite-code request has not yet succeeded, the code is "" and only the
                // body text is shared.
                String inviteText =getActivity().getResources().getString(R.string.invite_body_text)+ MyApplication.getPref().getString("refercode","");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.invite_subject_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.btn_logout:
                AlertDialog.Builder logoutDialog = new AlertDialog.Builder(getActivity());
                // Html.fromHtml turns the font tag into coloured text for the dialog message.
                logoutDialog.setMessage(Html
                        .fromHtml("<font color='#FF8041'>" + getActivity().getResources().getString(R.string.text_exit_app)+ "</font>"));
                logoutDialog.setPositiveButton(getActivity().getResources().getString(R.string.text_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // API 21 and later removes the whole task from recents, API 16 and
                                // later finishes all activities in the task with this affinity,
                                // and older versions finish only this activity. The task is then
                                // moved back and the process is killed.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getActivity().finishAndRemoveTask();
                                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    getActivity().finishAffinity();
                                }else{
                                    getActivity().finish();
                                }
                                getActivity().moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                // The empty listener still dismisses the dialog, because AlertDialog buttons
                // dismiss on click.
                logoutDialog.setNegativeButton(getString(R.string.text_no),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int which)
                            {

                            }
                        });
                logoutDialog.create().show();
                break;
            case R.id.btn_paypal:
                startActivity(new Intent(getActivity(), WebViewActivity.class));
                break;
            case R.id.btn_rate_app:
                rateApp();
                break;
            case R.id.btn_refill_hostory:
                startActivity(new Intent(getActivity(), RefillHistoryActivity.class));
                break;
            case R.id.btn_vouher_refill:
                startActivity(new Intent(getActivity(), VoucherRefillActivity.class));
                break;
            case R.id.layout_callback:
                startActivity(new Intent(getActivity(), CallbackActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from call history replaces parentFrame with a numpad prefilled with the
        // returned "number" extra. resultCode is not checked. Missing data, a missing bundle, or a
        // blank number such as "  ", which trims to length 0, leaves the screen as it is.
        if(requestCode==8523){
            if(data!=null){
                Bundle bundle = data.getExtras();
                if(bundle!=null){

                    String number = bundle.getString("number");
                    if (number != null && number.trim().length() > 0) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.parentFrame, NumpadFragment.newInstance(number));
                        fragmentTransaction.commit();
                    }


                }

            }
        }
        // The switch to ContactsFragment depends on the static flag
        // Constant.flagMovingContactScreenFromBTScreen, which is not set here. Before switching,
        // flagForProductList is set to true, and neither flag is reset here.
        if(requestCode==8524){
            if(Constant.flagMovingContactScreenFromBTScreen){
                Constant.flagForProductList=true;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.parentFrame, new ContactsFragment());
                fragmentTransaction.commit();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void setBalance() {
        // The "login" action returns the account's balance and currency as an array of BlanceDao.
        String url = Constant.apiUrl("http://203.0.113.10/customer/dialerapi/index2.php?action=login&username=" + MyApplication.getPref().getString("user name", "") + "&password=" + MyApplication.getPref().getString("user pwd", ""));
        GenericRequest<BlanceDao[]> myReq = new GenericRequest<BlanceDao[]>(url, BlanceDao[].class,
                new Response.Listener<BlanceDao[]>()  {
                    @Override
                    public void onResponse(BlanceDao[] response) {
                        // Both status branches store bal and cur in NumpadFragment's static
                        // fields, which that class shares, and then update the label.
                        if (response != null && response.length>0) {
                            BlanceDao item = response[0];
                            if(item.getStatus().equals("1")){
                                NumpadFragment.balanceString = item.getBal();
                                NumpadFragment.currencyString = item.getCur();
                                String cur = getCurrencySymbol(NumpadFragment.currencyString);
                                // The label changes only for balances longer than one character.
                                // "5" leaves the old text, while "5.00" shows as "Credit : " plus
                                // the symbol plus " 5.00".
                                if (NumpadFragment.balanceString != null && NumpadFragment.balanceString.length() > 1) {
                                    txt_balance.setText("Credit : " + cur + " " + NumpadFragment.balanceString);
                                }
                            }else{
                                NumpadFragment.balanceString = item.getBal();
                                NumpadFragment.currencyString = item.getCur();
                                String cur = getCurrencySymbol(NumpadFragment.currencyString);
                                if (NumpadFragment.balanceString != null && NumpadFragment.balanceString.length() > 1) {
                                    txt_balance.setText("Credit : " + cur + " " + NumpadFragment.balanceString);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener()  {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(myReq);
    }
    /**
     * For a code that Currency recognises, this returns its symbol for the default locale. A
     * string that is not an ISO 4217 code, such as "dollars", makes getInstance throw, so
     * "dollars" itself is returned. A null code also throws, so null is returned.
     */
    public static String getCurrencySymbol(String currencyCode) {

        String currencySymbol = "$";

        try {

            Currency currency = Currency.getInstance(currencyCode);

            currencySymbol = currency.getSymbol();

        } catch (Exception e) {

            currencySymbol = currencyCode;

        }

        return currencySymbol;

    }

    /**
     * First tries the store app through the market: scheme. If no activity handles it,
     * startActivity throws ActivityNotFoundException and the https store page is opened instead.
     */
    public void rateApp()
    {
        try
        {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, "com.orbitcall.dialer")));
        // NO_HISTORY keeps the store page out of the back stack. From API 21, MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as its own entry in recents. Older versions use
        // CLEAR_WHEN_TASK_RESET.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        flags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Builds and shows a dialog with an EditText. Submitting non-blank text sends it with the
     * stored credentials and shows the server's reply in a toast.
     */
    public void feedBackDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("     "+getActivity().getResources().getString(R.string.feedback_string));
        builder.setMessage("Enter Feedback");

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Blank input, after trimming, shows a toast and sends nothing. The dialog still
                // closes after the click.
                if(input.getText().toString().trim().equals("") || input.getText().toString().trim().equals(null)){
                    Toast.makeText(getActivity(), "Please Enter Feedback and then try again.", Toast.LENGTH_LONG).show();
                }else{
                    // Uri.encode escapes each value, so feedback such as "great app" is sent as
                    // "great%20app".
                    String url = Constant.apiUrl("http://203.0.113.10/customer/dialerapi/feedback.php?username="+ Uri.encode(MyApplication.getPref().getString("user name",""))+"&password="+Uri.encode(MyApplication.getPref().getString("user pwd",""))+"&msg="+Uri.encode(input.getText().toString().trim()));
                    url = url.replaceAll(" ","%20");
                    GenericRequest<FeedbackDao> myReq=new GenericRequest<FeedbackDao>(url,FeedbackDao.class,new Response.Listener<FeedbackDao>() {
                        @Override
                        public void onResponse(FeedbackDao response) {
                            // A null response shows no toast.
                            if(response!=null){
                                // the dialog's context: the answer may come after this tab was left
                                if(response.getStatus().equals("1")){
                                    Toast.makeText(input.getContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(input.getContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any network or parse failure shows the same fixed message.
                            Toast.makeText(input.getContext(), "Server not responding", Toast.LENGTH_SHORT).show();
                        }
                    });
                    VolleyRequestQueue.getInstance(getActivity()).getRequestQueue().add(myReq);
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel() dismisses the dialog and fires any cancel listener. None is set here.
                dialog.cancel();
            }
        });

        //show dialog
        builder.show();

    }


}

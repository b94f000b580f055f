/*
 * Lists top-up product strings, one row per option, each prefixed with the destination currency
 * symbol, and on a confirmed tap sends a signed refill request on a background task. Rows index
 * productList and the lists in Constant.objInternationalDao with the same position, so those lists
 * must line up with productList and be at least as long. Confirming builds a query from the shared
 * object, adds a digest of the prices, product code and destination number, and hands the URL to
 * MakePaymentBackgorund. That task shows the shared progress dialog pd while it fetches, then
 * reports the JSON answer in a toast.
 */
package com.pelvoFen.diallerv5.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.util.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InternationalListViewAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Backs the count, the items and the row text; the list passed in is kept by reference.
     */
    private List<String> productList = null;
    private ArrayList<String> arraylist;
    /**
     * Created by each task's onPreExecute and dismissed in its onPostExecute; a task started later
     * replaces the reference.
     */
    ProgressDialog pd;

    public InternationalListViewAdapter(Context context,
                                        List<String> productList_list) {
        mContext = context;
        this.productList = productList_list;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<String>();
        this.arraylist.addAll(productList_list);

    }

    /**
     * Caches a row's views so findViewById runs only when a row is first inflated; the holder
     * travels with the row through setTag and getTag.
     */
    public class ViewHolder {
        TextView txt_amount_value;
        TextView txt_option;
        RelativeLayout layoutTop;
        ImageView img_arrow;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public String getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.international_list_item, null);
            holder.txt_amount_value = (TextView) view
                    .findViewById(R.id.txt_amount_value);
            holder.txt_option = (TextView) view.findViewById(R.id.txt_option);
            holder.layoutTop = (RelativeLayout) view
                    .findViewById(R.id.layoutTop);
            holder.img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is set again on every bind, so a recycled row always captures the position
        // it is showing now.
        holder.layoutTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                // The prompt shows the product string and the retail price at the same index;
                // Html.fromHtml turns the font tag into coloured text.
                alertDialogBuilder.setMessage(Html.fromHtml("<font color='#FF8041'>Are you sure you want to proceed with "

                        + productList.get(position) + " ($ " + Constant.objInternationalDao.getRetailPriceList().get(position) + ") refill ?</font>"));
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                {


                                    String hashkey_string = "";

                                    String wholesalePrice = Constant.objInternationalDao.getWholesalePriceList().get(position);
                                    String retailPrice = Constant.objInternationalDao.getRetailPriceList().get(position);
                                    String productCode = productList.get(position);
                                    String destinationNumber = Constant.objInternationalDao.getDestinationMsisdn();


                                    // Values are joined with no separators, so wholesale "4.50",
                                    // retail "5.00", code "10" and number "123" give
                                    // "4.505.0010123" followed by the fixed suffix; any change to
                                    // order or format changes the digest.
                                    hashkey_string = wholesalePrice + retailPrice + productCode + destinationNumber + "HASH_SALT_PLACEHOLDER";

                                    try {

                                        // The digest from Constant.MD5 goes into the hash
                                        // parameter unencoded.
                                        String hashKey = Constant.MD5(hashkey_string);

                                        // Every other value is passed through Uri.encode, which
                                        // writes a space as %20.
                                        String api_url = "http://203.0.113.10/customer/dialerapi/topup.php?" +
                                                "&username=" + Uri.encode(MyApplication.getPref().getString("user name", "")) +
                                                "&countryname=" + Uri.encode(Constant.objInternationalDao.getCountry()) +
                                                "&countryid=" + Uri.encode(Constant.objInternationalDao.getCountryid()) +
                                                "&operatorname=" + Uri.encode(Constant.objInternationalDao.getOperator()) +
                                                "&operatorid=" + Uri.encode(Constant.objInternationalDao.getOperatorid()) +
                                                "&msisdn=" + Uri.encode(Constant.objInternationalDao.getDestinationMsisdn()) +
                                                "&wc=" + Uri.encode(Constant.objInternationalDao.getWholesalePriceList().get(position)) +
                                                "&rc=" + Uri.encode(Constant.objInternationalDao.getRetailPriceList().get(position)) +
                                                "&pc=" + Uri.encode(Constant.objInternationalDao.getProductList().get(position)) +
                                                "&hash=" + hashKey;

                                        // Removes any literal space still left in the address,
                                        // including inside values that were not encoded.
                                        api_url = api_url.replaceAll(" ", "");

                                        // The address passes through Constant.apiUrl before the
                                        // URL is built; if anything here throws, the empty catch
                                        // swallows it, so no request starts and the user sees
                                        // nothing.
                                        URL url_make_payment = new URL(Constant.apiUrl(api_url));
                                        // Called from the dialog's click handler on the UI thread,
                                        // as AsyncTask.execute requires.
                                        new MakePaymentBackgorund().execute(url_make_payment);

                                    } catch (Exception ex) {
                                    }
                                }
                            }

                        });

                // Cancel only closes the dialog; nothing is sent.
                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }

                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        });


        // Options are numbered from 1, so position 0 shows "Option 1".
        holder.txt_option.setText("Option " + (position + 1));
        // With currency "USD" in a US locale and product "10", the row reads "$10".
        holder.txt_amount_value.setText(getCurrencySymbol(Constant.objInternationalDao.getDestinationCurrency()) + productList.get(position));
        return view;
    }

    /**
     * Currency.getInstance throws for an unknown or null code; the catch then returns the code
     * itself, so "XYZ" shows as "XYZ10" and null shows as "null10".
     */
    public String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception ex) {
            return currencyCode;
        }
    }

    /**
     * Fetches the first URL given and returns the body as one string, or null when the fetch
     * fails.
     */
    class MakePaymentBackgorund extends AsyncTask<URL, Void, String> {

        /**
         * Kept as fields so the finally block can close the stream and a failed fetch leaves data
         * null.
         */
        InputStream inputStream = null;
        String data = null;

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up during the request.
         */
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected String doInBackground(URL... params) {
            try {


                System.out.println("the opcode url is " + params[0]);
                StringBuilder sb = new StringBuilder();
                // Lines are joined with no line breaks, which still leaves a valid JSON body.
                inputStream = params[0].openConnection().getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                // Skipped when an exception is thrown earlier, leaving data null, which
                // onPostExecute reports as "Server not responding".
                data = sb.toString();


            } catch (NullPointerException e) {
                System.out.println("null pointer exception " + e.toString());
            } catch (IOException e) {
                System.out.println("io exception exception " + e.toString());
            } finally {
                // A failure while closing is ignored; the body already read is still returned.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                } catch (NullPointerException e) {

                }
            }


            return data;
        }

        @Override
        protected void onPostExecute(String response) {

            // the progress dialog is closed whatever the server answered
            pd.dismiss();

            try {
                System.out.println("the JSON result is " + response);

                // A null response means the fetch failed.
                if (response != null) {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Success only when error_code equals "0", ignoring case; the server's
                    // error_txt is shown as is, otherwise it is prefixed with "Refill failed: ".
                    if (jsonResponse != null && jsonResponse.getString("error_code").equalsIgnoreCase("0")) {
                        Toast.makeText(mContext, jsonResponse.getString("error_txt"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "Refill failed: " + jsonResponse.getString("error_txt"), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(mContext, "Server not responding", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Also reached when the body is not JSON or lacks error_code or error_txt.
                Toast.makeText(mContext, "Server not responding", Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                System.out.println("null pointer exception " + e.toString());
            }

        }

    }
}

/*
 * Looks up the products available for the number typed into editAmount and lists the ones the
 * server allows. A click on the submit button builds a query from that number and the credentials
 * saved by LoginActivity, then runs GetAmountList, which downloads the reply on a background
 * thread and parses it on the UI thread. A successful reply fills the three static price lists,
 * stores an InternationalListDao in Constant.objInternationalDao and shows the products in
 * listViewProduct. The activity and its task share the ProgressDialog field pd, which onPreExecute
 * creates and the reply handling dismisses.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.adapter.InternationalListViewAdapter;
import com.pelvoFen.diallerv5.model.InternationalListDao;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.util.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalTranfer extends Activity {
    String username;
    String password;
    String secretKey = "YOUR_SECRET_KEY";

    Button btnContact;
    EditText editReceiver, editReceiverName, editAmount;
    String currency;
    ProgressDialog pd;


    Button buttonTransferSubmit;
    InternationalListViewAdapter objAdapter;
    ListView listViewProduct = null;
    TextView txtOfferLable = null;

    /**
     * These are static, so they outlive the activity; each successful reply replaces all three
     * with new lists whose entries line up by index.
     */
    public static ArrayList<String> listProductPrice, listratePrice, listwholesalePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_tranfer);

        initView();

        // These are the same preference keys that LoginActivity.SaveUserInfo writes; an empty
        // string comes back if no login has been saved yet.
        username = MyApplication.getPref().getString("user name", "");
        password = MyApplication.getPref().getString("user pwd", "");

        currency = NumpadFragment.currencyString;

        buttonTransferSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; any other text goes on as the phone value.
                if (editAmount.getText().toString().length() < 1) {
                    Toast.makeText(InternationalTranfer.this, "Please fill all fields", Toast.LENGTH_LONG).show();
                } else {
                    String urlString = "http://203.0.113.10/customer/dialerapi/get_products.php?";
                    String phone = editAmount.getText().toString().trim();
                    // Each value is percent-encoded with Uri.encode, so a space in the number or
                    // credentials becomes %20 before the next step removes literal spaces.
                    urlString = urlString + "phone=" + Uri.encode(phone) + "&username="
                            + Uri.encode(username) + "&password=" + Uri.encode(password);
                    urlString = urlString.replaceAll(" ", "");
                    try {
                        // The string passes through Constant.apiUrl before it becomes a URL; an
                        // exception from either step is logged and no request is made. Each click
                        // starts a new task, so two quick clicks run two requests.
                        new GetAmountList().execute(new URL(Constant.apiUrl(urlString)));
                    } catch (Exception e) {
                        Log.e(getPackageName() + "Alex", "Malformed URL", e);
                    }

                }
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish(), so it already holds when this screen closes.
                Constant.flagMovingContactScreenFromBTScreen = true;
                finish();
            }
        });
    }

    /**
     * Returns false unless at least 0.5 would remain after paying. With a balance of 10, an amount
     * of 9.75 leaves 0.25 and gives false, while 9.5 leaves exactly 0.5 and gives true. A stored
     * balance that is empty or not numeric makes parseDouble throw NumberFormatException.
     */
    public boolean checkUserBalance() {
        double user_balance = Double.parseDouble(MyApplication.getPref().getString("account_balance", ""));
        double amountFromPhone = Double.parseDouble(editAmount.getText().toString().trim());
        if (user_balance - amountFromPhone < 0.5) {
            return false;
        }
        return true;
    }

    /**
     * Returns the lowercase hex MD5 digest of the string's bytes in the platform default charset,
     * two characters per byte, or null if the MD5 algorithm is not available.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // The mask 0xFF turns a negative byte such as -1 into 0xFF, and OR-ing 0x100
                // forces three hex digits so a leading zero survives. For example, byte 0x0A
                // becomes 0x10A, which prints as "10a", and substring(1, 3) keeps "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private void initView() {
        editAmount = (EditText) findViewById(R.id.editAmount);
        editReceiver = (EditText) findViewById(R.id.editReceiver);
        editReceiverName = (EditText) findViewById(R.id.editReceiverName);
        buttonTransferSubmit = (Button) findViewById(R.id.buttonTransferSubmit);
        btnContact = (Button) findViewById(R.id.btnContact);
        txtOfferLable = (TextView) findViewById(R.id.txtOfferLable);
        // The offer label starts hidden and is shown only after a reply is handled.
        txtOfferLable.setVisibility(View.GONE);

        // A contact picked elsewhere arrives through Constant.selectedContact. It must have at
        // least two characters, is copied without spaces, and is then reset to "" so it fills the
        // field only once.
        if (Constant.selectedContact != null && Constant.selectedContact.length() > 1) {
            editAmount.setText(Constant.selectedContact.replaceAll(" ", ""));
            Constant.selectedContact = "";
        }

        listViewProduct = (ListView) findViewById(R.id.listViewProduct);
    }

    /*******************
     * Get the list of products for the entered number
     *******************/
    class GetAmountList extends AsyncTask<URL, Void, String> {
        /**
         * This state belongs to one task. Each click creates a new GetAmountList, so a reply never
         * mixes with an earlier request's data.
         */
        InputStream inputStream = null;
        String data = null;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(InternationalTranfer.this);
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected String doInBackground(URL... urlStrings) {
            try {
                System.out.println("the opcode url is " + urlStrings[0].getPath());
                StringBuilder buffer = new StringBuilder();
                // Lines are joined with no separator because readLine drops line endings; the JSON
                // parser does not need them.
                inputStream = urlStrings[0].openConnection().getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = bReader.readLine()) != null) {
                    buffer.append(line);
                }
                // On IOException data stays null, which onPostExecute reports as "Server not
                // responding".
                data = buffer.toString();
            } catch (NullPointerException e) {
                System.out.println("null pointer exception " + e.toString());
            } catch (IOException e) {
                System.out.println("io exception exception " + e.toString());
            } finally {
                // The stream is closed in finally whether or not reading succeeded; it is still
                // null if openConnection or getInputStream failed before the assignment.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(getApplication().getPackageName() + "Alex", "Input Stream not opened",
                            e);
                    finish();
                } catch (NullPointerException npe) {
                    Log.e(getApplication().getPackageName() + "Alex", "Input Stream not opened",
                            npe);
                    finish();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                System.out.println("the JSON result is " + response);
                if (response != null) {
                    JSONObject jObject = new JSONObject(response);
                    if (jObject != null) {
                        // An error_code of "0" marks success. Any other code hides the list and
                        // the label and shows error_txt instead.
                        if (jObject.getString("error_code").equalsIgnoreCase("0")) {

                            // Thousands separators are stripped before parsing, so "1,250.00"
                            // becomes 1250.0. Despite its name, user_balance holds max_amount,
                            // which is the upper bound for the offers below.
                            double user_balance = Double.parseDouble(jObject.getString("max_amount").replaceAll(",", ""));

                            JSONArray productList = jObject.getJSONArray("product_list");
                            JSONArray ratePriceList = jObject.getJSONArray("retail_price_list");
                            JSONArray wholesalePriceList = jObject.getJSONArray("wholesale_price_list");
                            // Fresh lists are created on every successful reply, so lists handed
                            // out earlier keep their old contents.
                            listProductPrice = new ArrayList<String>();
                            listratePrice = new ArrayList<String>();
                            listwholesalePrice = new ArrayList<String>();

                            if (listProductPrice.size() > 0) {
                                listProductPrice.clear();
                            }
                            if (listratePrice.size() > 0) {
                                listratePrice.clear();
                            }
                            if (listwholesalePrice.size() > 0) {
                                listwholesalePrice.clear();
                            }
                            // only products below the maximum amount are offered
                            if (productList != null && productList.length() > 0) {
                                for (int k = 0; k < productList.length(); k++) {
                                    // The bound is strict: with max_amount 20 and products "10",
                                    // "20" and "25", only "10" is kept.
                                    if (user_balance > Double.parseDouble(productList.getString(k))) {
                                        listProductPrice.add(productList.getString(k));
                                    }
                                }
                            }

                            if (ratePriceList != null && ratePriceList.length() > 0) {
                                for (int l = 0; l < ratePriceList.length(); l++) {
                                    // The retail and wholesale loops test the product at the same
                                    // index, so the entries they keep line up with
                                    // listProductPrice. A retail or wholesale array longer than
                                    // product_list makes productList.getString throw
                                    // JSONException, which is reported as "Server not responding".
                                    if (user_balance > Double.parseDouble(productList.getString(l))) {
                                        listratePrice.add(ratePriceList.getString(l));
                                    }
                                }
                            }

                            if (wholesalePriceList != null && wholesalePriceList.length() > 0) {
                                for (int m = 0; m < wholesalePriceList.length(); m++) {
                                    if (user_balance > Double.parseDouble(productList.getString(m))) {
                                        listwholesalePrice.add(wholesalePriceList.getString(m));
                                    }
                                }
                            }

                            // The DAO is stored only when at least one product passes the bound;
                            // it keeps max_amount without commas together with the filtered lists.
                            if (listProductPrice != null && listProductPrice.size() > 0) {
                                Constant.objInternationalDao = new InternationalListDao(jObject.getString("max_amount").replaceAll(",", ""),
                                        jObject.getString("country"),
                                        jObject.getString("countryid"),
                                        jObject.getString("operator"),
                                        jObject.getString("operatorid"),
                                        jObject.getString("destination_msisdn"),
                                        jObject.getString("destination_currency"),
                                        listProductPrice,
                                        listratePrice,
                                        listwholesalePrice,
                                        jObject.getString("authentication_key"),
                                        jObject.getString("error_code"),
                                        jObject.getString("error_txt"));

                                objAdapter = new InternationalListViewAdapter(InternationalTranfer.this, listProductPrice);
                                listViewProduct.setAdapter(objAdapter);
                                listViewProduct.setVisibility(View.VISIBLE);
                                txtOfferLable.setVisibility(View.VISIBLE);

                                editAmount.clearFocus();

                            } else {
                                // When no product is under the bound, the list is emptied but the
                                // list and label stay visible, and a toast explains.
                                listViewProduct.setAdapter(null);
                                listViewProduct.setVisibility(View.VISIBLE);
                                txtOfferLable.setVisibility(View.VISIBLE);
                                Toast.makeText(InternationalTranfer.this, "Sorry, no record found.", Toast.LENGTH_SHORT).show();
                            }
                            pd.dismiss();
                        } else {
                            listViewProduct.setVisibility(View.GONE);
                            txtOfferLable.setVisibility(View.GONE);
                            Toast.makeText(InternationalTranfer.this, jObject.getString("error_txt"), Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                } else {
                    pd.dismiss();
                    Toast.makeText(InternationalTranfer.this, "Server not responding", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // A malformed reply or a missing key ends up here and shows the same message as a
                // failed download.
                Log.e(getPackageName() + "Sam",
                        "JSON Exception", e);
                pd.dismiss();
                Toast.makeText(InternationalTranfer.this, "Server not responding", Toast.LENGTH_LONG).show();
            } catch (NullPointerException npe) {
                Log.e(getPackageName() + "Sam",
                        "Null Pointer Exception", npe);
                System.out.println("null pointer exception " + npe.toString());
            }
        }
    }
}

/*
 * Shows a contact form whose phone and VoIP rows appear and disappear on click, then writes the
 * entered data to the Android contacts provider in one batch. onCreateView binds the views and
 * makes this fragment the click listener for every add, hide and leave control. onActivityCreated
 * then fills the name and up to five numbers from an optional serialized "contact" argument. Two
 * counters track how many rows of each kind are showing and pick the next row to reveal. The save
 * menu item passes every field to addContact, which can replace an edited contact, also stores the
 * joined VoIP numbers in the local database, and returns to the contacts list on success.
 */
package com.pelvoFen.diallerv5.ui_fragments.contacts_types;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_fragments.ContactsFragment;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Form for entering a contact's name, organisation, up to five phone numbers and up to five VoIP
 * numbers, and saving it to the device contacts. Optional "contact" arguments prefill the form,
 * and saving then replaces that contact.
 */
public class AddNewOrModifyContactFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AddNewOrModifyContactFragment";
    /**
     * Rows for the five VoIP and five phone entries; onClick and onActivityCreated switch them
     * between VISIBLE and GONE, and their EditTexts are read on save whatever the row's
     * visibility.
     */
    private RelativeLayout imsmsLayout,addVoIPnumberLayoutOne,addVoIPnumberLayoutTwo,
            addVoIPnumberLayoutThree,addVoIPnumberLayoutFour,addVoIPnumberLayoutFive,
            addPhonenumberLayoutOne,addPhonenumberLayoutTwo,addPhonenumberLayoutThree,
            addPhonenumberLayoutFour,addPhonenumberLayoutFive;

    private EditText et_voip_five,et_department,et_company,et_surname,et_firstName,
            et_voip_one,et_voip_two,et_voip_three,et_voip_four,et_title,et_number_one_phone,
            et_number_two_phone,et_number_three_phone,et_number_four_phone,et_number_five_phone;
    /**
     * Row counters: each add click shows the row at index counter+1 and increments it, each hide
     * click decrements it; the VoIP counter starts at 1, so its first add click reveals row two.
     */
    private int buttonclickforvoiplayout=1,buttonclickforphonenumber=0;
    /**
     * Each workText view hides the row with the same number; deleteNumber leaves the form without
     * saving.
     */
    private TextView addAnotherVoipNumber,addAnotherPhoneNumber,deleteNumber,workTextOne,
            workTextTwo,workTextThree,workTextFour,workTextFive,workTextOnePhone,
            workTextTwoPhone,workTextThreePhone,workTextFourPhone,workTextFivePhone;
    private Toolbar toolBar;
    /**
     * Taken from getContext() in onCreateView and used later for toasts, the database helper and
     * the content resolver in addContact.
     */
    private Context mContext;
    private Db_Helper databaseObject;
    /**
     * Set only from the "contact" argument; when non-null, addContact deletes that contact's raw
     * contacts before inserting the new data.
     */
    private AllContactsData mSelectedContact;

    /**
     * Binds every view the other methods read, registers this fragment for all clicks handled in
     * onClick, and makes the toolbar the activity's action bar.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_new_contact, container, false);
        // Without this call onCreateOptionsMenu is not invoked, so the save item would never
        // appear.
        setHasOptionsMenu(true);

        toolBar = view.findViewById(R.id.toolBar);

        et_surname = view.findViewById(R.id.et_surname);
        et_firstName = view.findViewById(R.id.et_firstName);
        et_company = view.findViewById(R.id.et_company);
        et_department = view.findViewById(R.id.et_department);
        et_title = view.findViewById(R.id.et_title);

        et_voip_one = view.findViewById(R.id.et_voip_one);
        et_voip_two = view.findViewById(R.id.et_voip_two);
        et_voip_three = view.findViewById(R.id.et_voip_three);
        et_voip_four = view.findViewById(R.id.et_voip_four);
        et_voip_five = view.findViewById(R.id.et_voip_five);

        et_number_one_phone = view.findViewById(R.id.et_number_one_phone);
        et_number_two_phone = view.findViewById(R.id.et_number_two_phone);
        et_number_three_phone = view.findViewById(R.id.et_number_three_phone);
        et_number_four_phone = view.findViewById(R.id.et_number_four_phone);
        et_number_five_phone = view.findViewById(R.id.et_number_five_phone);

        addAnotherVoipNumber = view.findViewById(R.id.addAnotherVoipNumber);
        addAnotherPhoneNumber = view.findViewById(R.id.addAnotherPhoneNumber);
        deleteNumber = view.findViewById(R.id.deleteNumber);

        addVoIPnumberLayoutOne = view.findViewById(R.id.addVoIPnumberLayoutOne);
        addVoIPnumberLayoutTwo = view.findViewById(R.id.addVoIPnumberLayoutTwo);
        addVoIPnumberLayoutThree = view.findViewById(R.id.addVoIPnumberLayoutThree);
        addVoIPnumberLayoutFour = view.findViewById(R.id.addVoIPnumberLayoutFour);
        addVoIPnumberLayoutFive = view.findViewById(R.id.addVoIPnumberLayoutFive);

        addPhonenumberLayoutOne = view.findViewById(R.id.addPhonenumberLayoutOne);
        addPhonenumberLayoutTwo = view.findViewById(R.id.addPhonenumberLayoutTwo);
        addPhonenumberLayoutThree = view.findViewById(R.id.addPhoneNumberLayoutThree);
        addPhonenumberLayoutFour = view.findViewById(R.id.addPhoneNumberLayoutFour);
        addPhonenumberLayoutFive = view.findViewById(R.id.addPhoneNumberLayoutFive);

        imsmsLayout = view.findViewById(R.id.imsmsLayout);

        workTextOne = view.findViewById(R.id.workTextOne);
        workTextTwo = view.findViewById(R.id.workTextTwo);
        workTextThree = view.findViewById(R.id.workTextThree);
        workTextFour = view.findViewById(R.id.workTextFour);
        workTextFive = view.findViewById(R.id.workTextFive);

        workTextOnePhone = view.findViewById(R.id.workTextOnePhone);
        workTextTwoPhone = view.findViewById(R.id.workTextTwoPhone);
        workTextThreePhone = view.findViewById(R.id.workTextThreePhone);
        workTextFourPhone = view.findViewById(R.id.workTextFourPhone);
        workTextFivePhone = view.findViewById(R.id.workTextFivePhone);

        // Captured once here; onOptionsItemSelected and addContact rely on onCreateView having run
        // first.
        mContext = getContext();
        databaseObject = new Db_Helper(mContext);

        addAnotherPhoneNumber.setOnClickListener(this);
        addAnotherVoipNumber.setOnClickListener(this);
        workTextOne.setOnClickListener(this);
        workTextTwo.setOnClickListener(this);
        workTextThree.setOnClickListener(this);
        workTextFour.setOnClickListener(this);
        workTextFive.setOnClickListener(this);

        workTextOnePhone.setOnClickListener(this);
        workTextTwoPhone.setOnClickListener(this);
        workTextThreePhone.setOnClickListener(this);
        workTextFourPhone.setOnClickListener(this);
        workTextFivePhone.setOnClickListener(this);

        deleteNumber.setOnClickListener(this);

        // The host activity must be a MainActivity or the cast throws; requireNonNull throws if
        // setting the toolbar left no action bar.
        if(getActivity()!=null){
            ((MainActivity) getActivity()).setSupportActionBar(toolBar);
            // Enabling the up button makes the toolbar's home icon arrive in onOptionsItemSelected
            // as android.R.id.home.
            Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).
                    setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).
                    setDisplayShowHomeEnabled(true);
        }

       return view;
    }

    /**
     * Runs after onCreateView, so the EditTexts and row layouts are already bound when the prefill
     * writes to them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle!=null){
            // A missing key or a null argument bundle leaves mSelectedContact null, so the form
            // stays empty and saving inserts a new contact.
            mSelectedContact = (AllContactsData) bundle.getSerializable("contact");
            if(mSelectedContact!=null){
                //Name
                String name = mSelectedContact.getName();
                // The whole stored name goes into the first-name field and the surname stays
                // empty, so saving unchanged turns "Ann Lee" into "Ann Lee " with a trailing
                // space.
                if(name!=null && !name.equals("")){
                    et_firstName.setText(name);
                }
                //Numbers
                ArrayList<String> mNumbers = mSelectedContact.getNumbers();
                // Each shown row takes the number at its index; with three numbers rows one to
                // three are filled and the counter becomes 3, so the next add click reveals row
                // four. With seven numbers only the first five are shown and the counter stops at
                // 5.
                if(mNumbers!=null){
                    if(mNumbers.size()>0){
                        addPhonenumberLayoutOne.setVisibility(View.VISIBLE);
                        et_number_one_phone.setText(mNumbers.get(0));
                    }
                    if(mNumbers.size()>1){
                        addPhonenumberLayoutTwo.setVisibility(View.VISIBLE);
                        et_number_two_phone.setText(mNumbers.get(1));
                    }
                    if(mNumbers.size()>2){
                        addPhonenumberLayoutThree.setVisibility(View.VISIBLE);
                        et_number_three_phone.setText(mNumbers.get(2));
                    }
                    if(mNumbers.size()>3){
                        addPhonenumberLayoutFour.setVisibility(View.VISIBLE);
                        et_number_four_phone.setText(mNumbers.get(3));
                    }
                    if(mNumbers.size()>4){
                        addPhonenumberLayoutFive.setVisibility(View.VISIBLE);
                        et_number_five_phone.setText(mNumbers.get(4));
                    }
                    // the add button goes on after the rows shown
                    buttonclickforphonenumber = Math.min(mNumbers.size(), 5);
                }
            }
        }
    }

    /**
     * Adds the save_contacts menu, whose save item is handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_contacts, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * All add, hide and leave controls registered in onCreateView are routed through this one
     * switch on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.addAnotherVoipNumber:
                // The branch is picked by the count, not by which row is hidden; at 5 no branch
                // matches and the click does nothing.
                if(buttonclickforvoiplayout==0){
                    addVoIPnumberLayoutOne.setVisibility(View.VISIBLE);
                    buttonclickforvoiplayout++;
                }else if(buttonclickforvoiplayout==1){
                    addVoIPnumberLayoutTwo.setVisibility(View.VISIBLE);
                    buttonclickforvoiplayout++;
                }else if(buttonclickforvoiplayout==2){
                    addVoIPnumberLayoutThree.setVisibility(View.VISIBLE);
                    buttonclickforvoiplayout++;
                }else if(buttonclickforvoiplayout==3){
                    addVoIPnumberLayoutFour.setVisibility(View.VISIBLE);
                    buttonclickforvoiplayout++;
                }else if(buttonclickforvoiplayout==4){
                    addVoIPnumberLayoutFive.setVisibility(View.VISIBLE);
                    buttonclickforvoiplayout++;
                }
                break;

            case R.id.addAnotherPhoneNumber:
                // Same scheme as the VoIP rows but starting from 0, so the first click reveals row
                // one; onActivityCreated may have already raised the count.
                if(buttonclickforphonenumber==0){
                    addPhonenumberLayoutOne.setVisibility(View.VISIBLE);
                    buttonclickforphonenumber++;
                }else if(buttonclickforphonenumber==1){
                    addPhonenumberLayoutTwo.setVisibility(View.VISIBLE);
                    buttonclickforphonenumber++;
                }else if(buttonclickforphonenumber==2){
                    addPhonenumberLayoutThree.setVisibility(View.VISIBLE);
                    buttonclickforphonenumber++;
                }else if(buttonclickforphonenumber==3){
                    addPhonenumberLayoutFour.setVisibility(View.VISIBLE);
                    buttonclickforphonenumber++;
                }else if(buttonclickforphonenumber==4){
                    addPhonenumberLayoutFive.setVisibility(View.VISIBLE);
                    buttonclickforphonenumber++;
                }
                break;

            // Hiding a row only changes visibility and the counter; the text typed into it stays
            // in the EditText.
            case R.id.workTextOne:
                addVoIPnumberLayoutOne.setVisibility(View.GONE);
                buttonclickforvoiplayout--;
                break;

            case R.id.workTextTwo:
                addVoIPnumberLayoutTwo.setVisibility(View.GONE);
                buttonclickforvoiplayout--;
                break;

            case R.id.workTextThree:
                addVoIPnumberLayoutThree.setVisibility(View.GONE);
                buttonclickforvoiplayout--;
                break;

            case R.id.workTextFour:
                addVoIPnumberLayoutFour.setVisibility(View.GONE);
                buttonclickforvoiplayout--;
                break;

            case R.id.workTextFive:
                addVoIPnumberLayoutFive.setVisibility(View.GONE);
                buttonclickforvoiplayout--;
                break;

            // Phone rows follow the same hide rule: the counter drops by one whichever row was
            // hidden.
            case R.id.workTextOnePhone:
                addPhonenumberLayoutOne.setVisibility(View.GONE);
                buttonclickforphonenumber--;
                break;

            case R.id.workTextTwoPhone:
                addPhonenumberLayoutTwo.setVisibility(View.GONE);
                buttonclickforphonenumber--;
                break;

            case R.id.workTextThreePhone:
                addPhonenumberLayoutThree.setVisibility(View.GONE);
                buttonclickforphonenumber--;
                break;
            case R.id.workTextFourPhone:
                addPhonenumberLayoutFour.setVisibility(View.GONE);
                buttonclickforphonenumber--;
                break;
            case R.id.workTextFivePhone:
                addPhonenumberLayoutFive.setVisibility(View.GONE);
                buttonclickforphonenumber--;
                break;
            // Leaves the form by replacing it with the contacts list; nothing is saved.
            case R.id.deleteNumber:
                goToPreviousPage();
                break;

            default:
                break;
        }
    }

    /**
     * The home icon and the save item both end in goToPreviousPage, the save only after a
     * successful batch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                goToPreviousPage();
                break;

            case R.id.action_save_user:
                // The form is rejected only when both the first name and the first phone number
                // are blank; either one alone is enough to save.
                if(et_firstName.getText().toString().trim().equals("") &&
                        (et_number_one_phone.getText().toString().trim().equals(""))){
                    Toast.makeText(mContext, "Name and number cannot be empty !!", Toast.LENGTH_SHORT)
                            .show();
                }else{
                    // First name and surname are always joined with a space, so an empty surname
                    // gives "Ann ".
                    String fullName = et_firstName.getText().toString()+" "+et_surname.getText().toString();
                    // Number fields one to five become home, mobile, work-mobile, home-extra and
                    // work-mobile-extra arguments in that order; addContact gives them the types
                    // mobile, home, work, home and other.
                    String homePhoneNo = et_number_one_phone.getText().toString();
                    String mobilePhoneNo = et_number_two_phone.getText().toString();
                    String W_mobilePhoneNo = et_number_three_phone.getText().toString();
                    String organisation = et_company.getText().toString();
                    String title = et_title.getText().toString();
                    String department = et_department.getText().toString();
                    String homePhoneNoExtra = et_number_four_phone.getText().toString();
                    String workMobileExtra = et_number_five_phone.getText().toString();
                    // The five VoIP fields are passed as they are, empty or not; addContact
                    // decides which to join.
                    String homeVoIP = et_voip_one.getText().toString();
                    String H_voIP1 = et_voip_two.getText().toString();
                    String H_voIP2 = et_voip_three.getText().toString();
                    String H_voIP3 = et_voip_four.getText().toString();
                    String H_voIP4 = et_voip_five.getText().toString();
                    addContact(mContext, fullName,homePhoneNo,mobilePhoneNo,W_mobilePhoneNo,organisation,title,
                            department,homePhoneNoExtra,workMobileExtra,homeVoIP,H_voIP1,H_voIP2,H_voIP3,H_voIP4);
                }
                break;


            default:
                break;
        }

        // Both handled cases and the default fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one batch of provider operations and applies it in a single applyBatch call. Every
     * value comes from EditText text, so none is null; blank numbers are left out.
     */
    void addContact(Context mContext,String displayName, String homePhoneNo, String mobilePhoneNo,
                    String W_mobilePhoneNo, String organisation, String title, String department,
                    String homePhoneNoExtra, String workMobileExtra,String homeVoIP,
                    String H_voIP1,String H_voIP2,String H_voIP3,String H_voIP4) {

        // The index of each operation in this list matters, since later inserts refer back to
        // earlier ones by position.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        // An edited contact is replaced: its raw contacts are deleted in the same batch
        if (mSelectedContact != null) {
            // Deletes every raw contact linked to the edited contact's id; it sits first in the
            // batch, ahead of the inserts that recreate the data.
            operationList.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{mSelectedContact.getId()})
                    .build());
        }
        // The raw contact insert goes at this position: 0 for a new contact, 1 when the delete
        // above was added first.
        int rawContactIndex = operationList.size();

        //Getting new raw contact id
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        // Null account type and name store the raw contact without any sync account.
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        // This insert stays at rawContactIndex. Every later row uses that back-reference to take the
        // raw contact id it produces.
        operationList.add(builder.build());

        //display name
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // The back-reference makes the provider fill RAW_CONTACT_ID with the id returned by the
        // insert at rawContactIndex when the batch runs.
        builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
        // From the save path displayName is a concatenation, so it is never null and the name row
        // is always added.
        if (displayName != null) {
            operationList.add(builder.build());
        }

        //Numbers
        if (!homePhoneNo.trim().isEmpty()) {
            // Each non-blank number adds one Phone data row; blank or whitespace-only fields add
            // nothing.
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homePhoneNo);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            operationList.add(builder.build());
        }

        // Stored with TYPE_HOME, the same type as the fourth field.
        if (!mobilePhoneNo.trim().isEmpty()) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobilePhoneNo);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            operationList.add(builder.build());

        }

        // Stored with TYPE_WORK.
        if (!W_mobilePhoneNo.trim().isEmpty()) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, W_mobilePhoneNo);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            operationList.add(builder.build());

        }

        // Stored with TYPE_HOME like the second field.
        if (!homePhoneNoExtra.trim().isEmpty()) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homePhoneNoExtra);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            operationList.add(builder.build());

        }

        // Stored with TYPE_OTHER.
        if (!workMobileExtra.trim().isEmpty()) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, workMobileExtra);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            operationList.add(builder.build());

        }

        //Organization
        if (organisation != null && title != null && department != null) {
            // Every argument comes from EditText text on the save path, so this guard holds there
            // and the organisation row, the VoIP storage and applyBatch all run inside it.
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(
                    ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organisation);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title);
            // TYPE is set three times to the same value; each put replaces the earlier one,
            // leaving one TYPE_WORK.
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
            operationList.add(builder.build());

            //Storing the VoIP numbers for this contact in the local database, under its first number
            if(!homePhoneNo.trim().isEmpty()){
                // Non-empty VoIP values are joined with " , "; an empty first field gives a
                // leading separator, e.g. "", "123" and "456" give " , 123 , 456". With all five
                // empty an empty string is stored.
                String voipNumbers = "";
                if(!homeVoIP.equals("")){
                    voipNumbers = voipNumbers+homeVoIP;
                }
                if(!H_voIP1.equals("")){
                    voipNumbers = voipNumbers+" , "+H_voIP1;
                }
                if(!H_voIP2.equals("")){
                    voipNumbers = voipNumbers+" , "+H_voIP2;
                }
                if(!H_voIP3.equals("")){
                    voipNumbers = voipNumbers+" , "+H_voIP3;
                }
                if(!H_voIP4.equals("")){
                    voipNumbers = voipNumbers+" , "+H_voIP4;
                }

                Log.e("V",voipNumbers);
                // The local row is keyed by the first phone number and written before applyBatch,
                // so it is stored even when the batch later throws.
                boolean result = databaseObject.insertVoIPNumbers(homePhoneNo,voipNumbers);
                Log.e("DB-INSERT", String.valueOf(result));

            }

            try {
                // Applies the delete and all inserts in one call; the back-references only resolve
                // inside this single batch.
                mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                // Refreshes the shared list adapter held statically by AllContactsFragment; that
                // field must be set before a save succeeds.
                AllContactsFragment.adapter.notifyDataSetChanged();
                goToPreviousPage();
            } catch (Exception e) {
                // Any failure, including one from the adapter refresh, keeps the form open and
                // shows the exception message.
                e.printStackTrace();
                Toast.makeText(mContext, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called from the delete control, the up button and a successful save; getActivity() must be
     * non-null at that time.
     */
    private void goToPreviousPage(){
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        // Replaces whatever sits in parentFrame with a new contacts list without adding to the
        // back stack, so this form's state is dropped.
        transaction.replace(R.id.parentFrame,new ContactsFragment());
        transaction.commit();
    }
}

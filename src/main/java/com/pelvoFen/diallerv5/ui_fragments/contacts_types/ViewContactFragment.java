/*
 * Shows one contact's details: VoIP and mobile numbers, name, initials and picture, with actions
 * to toggle favourite, change the picture, call, and open an edit form. The contact arrives
 * through newInstance and onCreateView reads it from the "contact" argument before building the
 * list, picture dialog and click handlers. Taps go through onClick and DialogclickEvent, and
 * results return through onActivityResult. Navigation replaces the parentFrame container with
 * another fragment. Favourite state is read and written in Db_Helper, keyed by the contact's first
 * number.
 */
package com.pelvoFen.diallerv5.ui_fragments.contacts_types;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.adapter.ContactNumberListAdapter;
import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_activities.BalanceTranferMain;
import com.pelvoFen.diallerv5.ui_activities.MainActivity;
import com.pelvoFen.diallerv5.ui_fragments.ContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.NumpadFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.util.Constant;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ViewContactFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = "ViewContactFragment";
    private RecyclerView numberList;
    private ArrayList<AllContactsData> contactsData;
    /**
     * Static, so shared by all instances; onCreateView overwrites it with the contact from this
     * fragment's own arguments.
     */
    private static AllContactsData mSelectedContact;
    private CircularImageView contact_image_view;
    /**
     * Request codes that let onActivityResult tell camera and gallery results apart; 8525
     * separately marks the balance-transfer activity.
     */
    private int CAMERA_REQUEST = 100;
    private int PICK_IMAGE = 101;
    private Button addImageFromCameraButton, addImageFromGalleryButton, removeImageButton;
    private AlertDialog alertDialog;
    private Context mContext;
    private Db_Helper helper;
    private ImageView addToFavoriteButton;
    private RelativeLayout callNowLayout;

    public ViewContactFragment() {
        // Required empty public constructor
    }

    /**
     * The contact is put into the arguments with putSerializable, so AllContactsData is
     * Serializable.
     */
    public static ViewContactFragment newInstance(AllContactsData selectedContact) {
        mSelectedContact = selectedContact;
        // kept in the arguments too, which a recreated fragment gets back
        ViewContactFragment fragment = new ViewContactFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("contact", selectedContact);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_contact, container, false);
        setHasOptionsMenu(true);
        // Reads the argument rather than relying on the static field, which a later newInstance
        // call may have replaced; the fragment therefore needs a "contact" argument, and
        // getArguments is non-null only when one was set.
        mSelectedContact = (AllContactsData) getArguments().getSerializable("contact");
        mContext = getContext();
        Toolbar toolbar = view.findViewById(R.id.toolBar);
        numberList = view.findViewById(R.id.contact_number_list);
        helper = new Db_Helper(mContext);
        contactsData = new ArrayList<>();
        callNowLayout = view.findViewById(R.id.callNowLayout);
        addToFavoriteButton = view.findViewById(R.id.addToFavoriteButton);
        contact_image_view = view.findViewById(R.id.contact_image_view);

        // The three picture buttons are created in code and stacked in this vertical layout, which
        // becomes the dialog's custom view.
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        //this is the key line to activate the ripple effect for the custom AlertDialog
        TypedValue outValue = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Each button gets the ripple theme through a ContextThemeWrapper and the resolved
        // selectable background for pressed feedback.
        addImageFromCameraButton = new Button(new ContextThemeWrapper(mContext, R.style.ripple_effect_theme));
        addImageFromCameraButton.setText(R.string.imagefromcamera);
        addImageFromCameraButton.setBackgroundResource(outValue.resourceId);

        addImageFromGalleryButton = new Button(new ContextThemeWrapper(mContext, R.style.ripple_effect_theme));
        addImageFromGalleryButton.setText(R.string.imagefromgallery);
        addImageFromGalleryButton.setBackgroundResource(outValue.resourceId);

        removeImageButton = new Button(new ContextThemeWrapper(mContext, R.style.ripple_effect_theme));
        removeImageButton.setText(R.string.imageremove);
        removeImageButton.setBackgroundResource(outValue.resourceId);

        ll.addView(addImageFromCameraButton);
        ll.addView(addImageFromGalleryButton);
        ll.addView(removeImageButton);

        numberList.setLayoutManager(new LinearLayoutManager(mContext));
        numberList.setHasFixedSize(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Html.fromHtml renders the h5 tag so the title appears as a styled heading; the dialog is
        // built once and reused each time the picture is tapped.
        builder.setTitle(Html.fromHtml("<h5>Please select an option</h5>"))
                .setCancelable(true).setView(ll);
        alertDialog = builder.create();
        // All three buttons route to DialogclickEvent, which tells them apart by object identity.
        addImageFromCameraButton.setOnClickListener(view1 -> DialogclickEvent(addImageFromCameraButton));
        addImageFromGalleryButton.setOnClickListener(view1 -> DialogclickEvent(addImageFromGalleryButton));
        removeImageButton.setOnClickListener(view1 -> DialogclickEvent(removeImageButton));

        // VoIP rows come first: getVoipnumber is looked up by the first stored number and returns
        // a comma-separated string, and empty pieces are dropped, e.g. "111,,222" yields two rows,
        // "111" and "222".
        if (mSelectedContact.getNumbers().size() > 0) {
            String[] voipNumbers = (helper.getVoipnumber(mSelectedContact.getNumbers().get(0))).split(",");
            for (String voipNumber : voipNumbers) {
                if (!voipNumber.equals("")) {
                    contactsData.add(new AllContactsData("VoIP", voipNumber));
                }
            }
        }
        // Then each non-empty stored number becomes a Mobile row, in the contact's own order.
        for (int i = 0; i < mSelectedContact.getNumbers().size(); i++) {
            if (!mSelectedContact.getNumbers().get(i).equals("")) {
                contactsData.add(new AllContactsData("Mobile", mSelectedContact.getNumbers().get(i)));
            }
        }

        ContactNumberListAdapter adapter = new ContactNumberListAdapter(mContext, contactsData);
        numberList.setAdapter(adapter);

        TextView firstTwoAlphabets = view.findViewById(R.id.contact_text);
        String name = mSelectedContact.getName();
        // Shows at most two leading characters, e.g. "Sam" gives "Sa"; Math.min keeps a one-letter
        // name in range, and an empty name gives empty text.
        firstTwoAlphabets.setText(name.substring(0, Math.min(2, name.length())));

        contact_image_view.setImageBitmap(mSelectedContact.getContactImage());

        TextView contactName = view.findViewById(R.id.userName);
        contactName.setText(mSelectedContact.getName());

        TextView firstName = view.findViewById(R.id.et_firstName);
        firstName.setText(mSelectedContact.getName());

        callNowLayout.setOnClickListener(this);
        addToFavoriteButton.setOnClickListener(this);
        contact_image_view.setOnClickListener(this);

        // The host must be a MainActivity for these casts; the toolbar becomes its action bar, and
        // the up arrow's tap arrives as android.R.id.home in onOptionsItemSelected.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }

        // The star starts filled only when the first number is already a favourite; otherwise the
        // layout's default icon stays.
        if (mSelectedContact != null) {
            if (mSelectedContact.getNumbers() != null) {
                if (mSelectedContact.getNumbers().size() > 0) {
                    if (helper.isAddedInFavorite(mSelectedContact.getNumbers().get(0))) {
                        addToFavoriteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_blue_24dp));
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // edit_menu supplies the action_edit item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToPreviousPage();
                break;
            case R.id.action_edit:
                // The form reads the name and numbers; the picture stays out of the saved arguments
                Bundle arguments = new Bundle();
                arguments.putSerializable("contact", new AllContactsData(mSelectedContact.getId(),
                        mSelectedContact.getName(), mSelectedContact.getNumbers(), null));
                AddNewOrModifyContactFragment editFragment = new AddNewOrModifyContactFragment();
                editFragment.setArguments(arguments);
                // Like every transaction in this class, this replaces the container without adding
                // to the back stack.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.parentFrame, editFragment);
                transaction.commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns by replacing the container with a new ContactsFragment, so that screen is rebuilt
     * from scratch rather than restored.
     */
    private void goToPreviousPage() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.parentFrame, new ContactsFragment());
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToFavoriteButton:
                // The database check on the first number decides between remove and insert; the
                // icon and toast change before the write, whose result is only logged. The contact
                // needs at least one number here.
                if (helper.isAddedInFavorite(mSelectedContact.getNumbers().get(0))) {
                    addToFavoriteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_black_24dp));
                    Toast.makeText(mContext, "Removed from Favorite", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, String.valueOf(helper.removeFavorites(mSelectedContact.getNumbers().get(0))));
                } else {
                    addToFavoriteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_blue_24dp));
                    Toast.makeText(mContext, "Marked as Favorite", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, String.valueOf(helper.insertFavourites(mSelectedContact)));
                }
                break;

            case R.id.contact_image_view:
                // Opens the prebuilt dialog; whichever button is tapped dismisses it in
                // DialogclickEvent.
                alertDialog.show();
                break;

            case R.id.callNowLayout:
                // When Constant.flagForProductList is set, the first number is stored in
                // Constant.selectedContact and BalanceTranferMain opens for a result under code
                // 8525; otherwise NumpadFragment opens with the first number.
                if (Constant.flagForProductList) {

                    Constant.selectedContact = mSelectedContact.getNumbers().get(0);
                    Intent intent;
                    intent = new Intent(getActivity(), BalanceTranferMain.class);
                    startActivityForResult(intent, 8525);

                } else {
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    transaction.replace(R.id.parentFrame, NumpadFragment.newInstance(mSelectedContact.getNumbers().get(0)));
                    transaction.commit();
                }
            default:
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses the dialog first, then picks the action by comparing the button reference; both
     * camera and gallery results come back to onActivityResult under their request codes.
     */
    public void DialogclickEvent(Button b) {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (b == addImageFromCameraButton) {
            // Without an output Uri, the camera app returns only a small thumbnail bitmap in the
            // "data" extra.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } else if (b == addImageFromGalleryButton) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } else if (b == removeImageButton) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera thumbnail is only displayed; nothing here saves it with the contact.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
            contact_image_view.setImageBitmap(photo);
        } else if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {

            // A picked gallery image comes back as a content Uri, not as a bitmap extra
            Uri imageUri = data != null ? data.getData() : null;
            if (imageUri != null) {
                try {
                    // Decodes the full image through the content resolver; on IOException the
                    // error is logged and the current picture stays.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imageUri);
                    contact_image_view.setImageBitmap(photo);
                } catch (IOException e) {
                    Log.e(TAG, "Could not load picked image", e);
                }
            }

        } else if (requestCode == 8525) {
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.parentFrame, new SettingsFragment());
            transaction.commit();
        }
    }
}

/*
 * Drives the contacts screens of the dialer end to end under Robolectric, starting from two
 * contacts seeded into the device contacts provider. Each test logs in, waits for the app to load
 * those contacts into AppConstants.contactData, then opens a tab of ContactsFragment and works its
 * lists, contact page, edit form, favourites and friends. Results are checked through the shown
 * views, toasts, the Db_Helper tables and the started intents. The tab helpers depend on that
 * order: seed first, then log in, then pick a tab.
 */
package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvoFen.diallerv5.database.Db_Helper;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.ui_activities.BalanceTranferMain;
import com.pelvoFen.diallerv5.ui_activities.InternationalTranfer;
import com.pelvoFen.diallerv5.ui_fragments.ContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.SettingsFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.AddNewOrModifyContactFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.AllContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.FavouriteContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.FriendsContactsFragment;
import com.pelvoFen.diallerv5.ui_fragments.contacts_types.ViewContactFragment;
import com.pelvoFen.diallerv5.util.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsTest extends AppTest {

    /**
     * Opens one contacts tab and returns its fragment. It waits for exactly two loaded contacts,
     * so seedTwoContacts must run before it. The last wait also needs the tab to have a view,
     * because callers look up its RecyclerView at once.
     */
    private Fragment contactsTab(int tabButton, Class<? extends Fragment> tabClass) throws Exception {
        loggedIn();
        drive(() -> AppConstants.contactData.size() == 2);
        click(R.id.contactsButton);
        drive(() -> shown() instanceof ContactsFragment);
        click(tabButton);
        drive(() -> tabClass.isInstance(tab()) && tab().getView() != null);
        return tab();
    }

    /**
     * The child fragment in contactsFrame of whatever fragment is shown; it only means the
     * contacts tab while shown() is a ContactsFragment.
     */
    private Fragment tab() {
        return shown().getChildFragmentManager().findFragmentById(R.id.contactsFrame);
    }

    private RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Anna is given an empty middle number, so the tests can check that blank slots are kept in
     * the data but left out of what is displayed and saved.
     */
    private void seedTwoContacts() {
        deviceContact("Bob", "4915187654321");
        deviceContact("Anna", "441234567890", "", "4930123456");
    }

    @Test
    public void mainLoadsTheDeviceContactsAndListsThem() throws Exception {
        seedTwoContacts();
        List<String> said = new ArrayList<>();
        // The receiver is registered before the contacts load starts, so the single
        // CONTACT_DOWNLOADED broadcast sent during loading is caught and counted.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                said.add(intent.getAction());
            }
        }, new IntentFilter("sip.dialer.aquasoftphone.CONTACT_DOWNLOADED"));
        Fragment all = contactsTab(R.id.allButton, AllContactsFragment.class);
        assertEquals(List.of("sip.dialer.aquasoftphone.CONTACT_DOWNLOADED"), said);
        // Anna was seeded after Bob but is expected at index 0, and her numbers still hold the
        // empty middle entry.
        AllContactsData anna = AppConstants.contactData.get(0);
        assertEquals("Anna", anna.getName());
        assertEquals(Arrays.asList("441234567890", "", "4930123456"), anna.getNumbers());

        RecyclerView list = list(all, R.id.allContactDataList);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Anna", text(first, R.id.contacts_name));
        // The row joins only the non-empty numbers: "441234567890" and "4930123456" give
        // "441234567890, 4930123456", and the blank between them is skipped.
        assertEquals("441234567890, 4930123456", text(first, R.id.contact_number));
        first.performClick();
        drive(() -> shown() instanceof ViewContactFragment);
    }

    @Test
    public void aContactPageShowsItsNumbersAndFavourite() throws Exception {
        seedTwoContacts();
        // Two VoIP extensions are stored under Anna's first number before the page opens. The page
        // then lists 2 VoIP rows plus her 2 non-empty numbers, 4 rows in all, with the VoIP rows
        // first and "Mobile" for 441234567890 at index 2.
        new Db_Helper(host.app).insertVoIPNumbers("441234567890", "101 , 102");
        row(list(contactsTab(R.id.allButton, AllContactsFragment.class), R.id.allContactDataList), 0).performClick();
        drive(() -> shown() instanceof ViewContactFragment);
        RecyclerView numbers = shown().getView().findViewById(R.id.contact_number_list);
        assertEquals(4, numbers.getAdapter().getItemCount());
        assertEquals("VoIP", text(row(numbers, 0), R.id.contacts_name));
        assertEquals("Mobile", text(row(numbers, 2), R.id.contacts_name));
        assertEquals("441234567890", text(row(numbers, 2), R.id.contact_number));

        Db_Helper db = new Db_Helper(host.app);
        // The favourite button toggles: the first click stores the number as a favourite and the
        // second removes it, and each click shows its own toast.
        click(R.id.addToFavoriteButton);
        assertTrue(toastIs("Marked as Favorite"));
        assertTrue(db.isAddedInFavorite("441234567890"));
        click(R.id.addToFavoriteButton);
        assertTrue(toastIs("Removed from Favorite"));
        assertFalse(db.isAddedInFavorite("441234567890"));

        click(R.id.contact_image_view);
        // Child 0 of the chooser dialog is the camera entry; clicking it must start an
        // image-capture intent.
        View camera = ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        camera.performClick();
        Intent capture = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The capture result is fed back with the bitmap in the "data" extra, and the same bitmap
        // must then be shown in the contact image.
        shadowOf(host.top()).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(photo, ((BitmapDrawable) ((ImageView) view(R.id.contact_image_view)).getDrawable()).getBitmap());

        shadowOf(host.top()).clickMenuItem(R.id.action_edit);
        drive(() -> shown() instanceof AddNewOrModifyContactFragment && shown().getView() != null);
        assertEquals("Anna", ((EditText) view(R.id.et_firstName)).getText().toString());
        assertEquals("4930123456", ((EditText) view(R.id.et_number_three_phone)).getText().toString());

        // the add button goes on after the filled rows; saving replaces the contact
        click(R.id.addAnotherPhoneNumber);
        assertEquals(View.VISIBLE, view(R.id.addPhoneNumberLayoutFour).getVisibility());
        ((EditText) view(R.id.et_number_four_phone)).setText("4930555555");
        shadowOf(host.top()).clickMenuItem(R.id.action_save_user);
        // The saved name carries a trailing space ("Anna "), as the first name is written with an
        // empty last name. The save also replaces Anna in place, so the list stays at two
        // contacts.
        drive(() -> AppConstants.contactData.size() == 2 && "Anna ".equals(AppConstants.contactData.get(0).getName()));
        // The empty middle slot is dropped on save, so the added fourth number ends up third.
        assertEquals(Arrays.asList("441234567890", "4930123456", "4930555555"), AppConstants.contactData.get(0).getNumbers());
    }

    @Test
    public void callNowOpensTheDialPadWithTheFirstNumber() throws Exception {
        seedTwoContacts();
        // Row 1 is Bob, whose single number is the one the dial pad must receive.
        row(list(contactsTab(R.id.allButton, AllContactsFragment.class), R.id.allContactDataList), 1).performClick();
        drive(() -> shown() instanceof ViewContactFragment);
        click(R.id.callNowLayout);
        assertDialPadWith("4915187654321");
    }

    @Test
    public void aNewContactIsSavedWithItsVoipNumbers() throws Exception {
        seedTwoContacts();
        contactsTab(R.id.allButton, AllContactsFragment.class);
        click(R.id.addContactButton);
        drive(() -> shown() instanceof AddNewOrModifyContactFragment && shown().getView() != null);
        // Saving an empty form is refused with a toast and the form stays open.
        shadowOf(host.top()).clickMenuItem(R.id.action_save_user);
        assertTrue(toastIs("Name and number cannot be empty !!"));

        ((EditText) view(R.id.et_firstName)).setText("Carla");
        // On a new contact the add button reveals layout one, which holds et_number_one_phone.
        click(R.id.addAnotherPhoneNumber);
        assertEquals(View.VISIBLE, view(R.id.addPhonenumberLayoutOne).getVisibility());
        ((EditText) view(R.id.et_number_one_phone)).setText("4915100000001");
        ((EditText) view(R.id.et_number_three_phone)).setText("4930999999");
        ((EditText) view(R.id.et_voip_one)).setText("777");
        shadowOf(host.top()).clickMenuItem(R.id.action_save_user);
        drive(() -> shown() instanceof ContactsFragment && tab() instanceof AllContactsFragment && tab().getView() != null);
        // The VoIP extension is stored under the contact's first number, 4915100000001.
        assertEquals("777", new Db_Helper(host.app).getVoipnumber("4915100000001"));

        RecyclerView list = list(tab(), R.id.allContactDataList);
        drive(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Carla ", text(row(list, 2), R.id.contacts_name));
        // Only the two filled numbers are kept, and Carla is appended after Anna and Bob at index
        // 2, with the same trailing space in her name.
        assertEquals(Arrays.asList("4915100000001", "4930999999"), AppConstants.contactData.get(2).getNumbers());
        row(list, 2).performClick();
        drive(() -> shown() instanceof ViewContactFragment);
        RecyclerView numbers = shown().getView().findViewById(R.id.contact_number_list);
        assertEquals("777", text(row(numbers, 0), R.id.contact_number));
    }

    @Test
    public void favouritesComeFromTheDatabaseAndRedial() throws Exception {
        seedTwoContacts();
        // The favourite is written straight into the database, so this tab reads it from there and
        // not from the contact page.
        new Db_Helper(host.app).insertFavourites(new AllContactsData("1", "Bob",
                new ArrayList<>(List.of("4915187654321")), null));
        RecyclerView favourites = list(contactsTab(R.id.favouritesButton, FavouriteContactsFragment.class), R.id.favouriteList);
        View bob = row(favourites, 0);
        assertEquals("Bob", text(bob, R.id.contacts_name));
        bob.performClick();
        assertDialPadWith("4915187654321");
    }

    @Test
    public void friendsComeFromTheDialerApiAndRedial() throws Exception {
        seedTwoContacts();
        Fragment friends = contactsTab(R.id.friendsButton, FriendsContactsFragment.class);
        RecyclerView list = list(friends, R.id.friendsList);
        // The friends list gets its adapter only once the dialer API answer arrives, so the wait
        // is on the adapter and not on the tab.
        drive(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        View leo = row(list, 1);
        // Leo London and his number come from the dialer API replacement's data, not from the
        // seeded contacts.
        assertEquals("Leo London", text(leo, R.id.contacts_name));
        leo.performClick();
        assertDialPadWith("441234567890");
    }

    @Test
    public void theTopUpContactButtonComesBackWithTheNumber() throws Exception {
        seedTwoContacts();
        loggedIn();
        drive(() -> AppConstants.contactData.size() == 2);
        click(R.id.settingsButton);
        drive(() -> shown() instanceof SettingsFragment);
        click(R.id.btn_balacne_transfer);
        drive(() -> host.top() instanceof BalanceTranferMain);
        Activity transfers = host.top();
        // The international transfer screen is started on top of the transfers screen, so the host
        // pauses and stops the one below it.
        Activity international = host.start(new Intent(host.app, InternationalTranfer.class));
        international.findViewById(R.id.btnContact).performClick();
        transfers.finish(); // the tab's activity finishing finishes the tab host, as on a device
        drive(() -> shown() instanceof ContactsFragment && tab() instanceof AllContactsFragment && tab().getView() != null);

        // Bob at row 1 is chosen; call now must carry his number back to the transfer flow.
        row(list(tab(), R.id.allContactDataList), 1).performClick();
        drive(() -> shown() instanceof ViewContactFragment);
        click(R.id.callNowLayout);
        drive(() -> host.top() instanceof BalanceTranferMain);
        // Call now from this flow reopens the transfer tabs on tab index 1 instead of opening the
        // dial pad.
        assertEquals(1, ((TabActivity) host.top()).getTabHost().getCurrentTab());
        Activity topUp = host.start(new Intent(host.app, InternationalTranfer.class));
        // A fresh InternationalTranfer picks up the chosen number into editAmount.
        assertEquals("4915187654321", ((EditText) topUp.findViewById(R.id.editAmount)).getText().toString());
    }
}

/*
 * Hosts the main screen: the toolbar, the tab fragment in parentFrame and, on demand, the SIP
 * settings in settingFrame. It listens for the SIP service's register, call and presence
 * broadcasts through a PortMessageReceiver whose public listener other code may set. It keeps a
 * snapshot of the device contacts in AppConstants.contactData, reloaded on a worker thread at
 * start and whenever the contacts provider changes, and announces each reload with a local
 * broadcast. The settings fragment lives in the framework fragment manager while the tabs live in
 * the support one, so showing one hides the other by hand, and Back reverses it.
 */
package com.pelvoFen.diallerv5.ui_activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvoFen.diallerv5.R;
import com.pelvoFen.diallerv5.model.AllContactsData;
import com.pelvoFen.diallerv5.receiver.PortMessageReceiver;
import com.pelvoFen.diallerv5.ui_fragments.SettingFragment;
import com.pelvoFen.diallerv5.util.AppConstants;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The main screen: the bottom bar (HomeFragment) switches the tab shown in parentFrame. It loads
 * the device contacts, again whenever they change, and hosts the SIP settings (SettingFragment)
 * from its menu, hiding the tab while they show.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Menu id of the settings entry; onOptionsItemSelected passes every other id to the
     * superclass.
     */
    private static final int MENU_SIP_SETTINGS = 1;
    public PortMessageReceiver receiver;
    private SettingFragment settingFragment;
    /**
     * Built on the main looper, so onChange, and the reload it starts, are triggered on the main
     * thread; loadContacts itself moves the queries to a worker thread.
     */
    private final ContentObserver contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadContacts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its listener starts null, and PortMessageReceiver ignores broadcasts until one is set.
        receiver = new PortMessageReceiver();
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        IntentFilter filter = new IntentFilter();
        // Literal copies of the PortSipService action strings; a change there has to be mirrored
        // here, or those broadcasts stop arriving.
        filter.addAction("PortSip.AndroidSample.Test.RegisterStatusChagnge");
        filter.addAction("PortSip.AndroidSample.Test.CallStatusChagnge");
        filter.addAction("PortSip.AndroidSample.Test.PRESENCEStatusChagnge");
        registerReceiver(receiver, filter);

        // Passing true for notifyForDescendants also reports changes under child URIs, such as
        // single contacts. The observer is unregistered in onDestroy.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        // Initial load; later reloads come from the observer.
        loadContacts();
    }

    /** Reads the device contacts off the main thread, then publishes them and says so. */
    private void loadContacts() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Built in full on the worker thread and published only once finished, so readers
            // never see a half-filled list.
            final ArrayList<AllContactsData> contacts = new ArrayList<>();
            Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            if (c != null) {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    // Column 0 is _ID and column 1 is DISPLAY_NAME, in the order of the projection
                    // above. Each row costs one extra query for numbers and one photo read.
                    contacts.add(new AllContactsData(id, c.getString(1), getNumbers(id), getPhoto(id)));
                }
                c.close();
            }
            // The assignment and the broadcast run on the main thread, so the shared list is only
            // replaced there.
            mainHandler.post(() -> {
                AppConstants.contactData = contacts;
                // A local broadcast, so only receivers in this process that are registered for
                // this action hear of the new list.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("sip.dialer.aquasoftphone.CONTACT_DOWNLOADED"));
            });
        }).start();
    }

    /**
     * Returns the contact's numbers in phone-row id order. The list is empty when the contact has
     * none or the query gives no cursor.
     */
    private ArrayList<String> getNumbers(String contactId) {
        ArrayList<String> numbers = new ArrayList<>();
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                ContactsContract.CommonDataKinds.Phone._ID + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                numbers.add(c.getString(0));
            }
            c.close();
        }
        return numbers;
    }

    /**
     * Returns null when the contact has no photo; otherwise the stream is decoded as it is, with
     * no size options.
     */
    private Bitmap getPhoto(String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
        return photo == null ? null : BitmapFactory.decodeStream(photo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SIP_SETTINGS, Menu.NONE, "SIP settings");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item keeps its default handling.
        if (item.getItemId() != MENU_SIP_SETTINGS) {
            return super.onOptionsItemSelected(item);
        }
        // The settings fragment is added once and afterwards only shown or hidden, so it stays the
        // same instance for the activity's life.
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
            getFragmentManager().beginTransaction().add(R.id.settingFrame, settingFragment).commit();
        } else {
            getFragmentManager().beginTransaction().show(settingFragment).commit();
        }
        // Whatever tab is current in parentFrame is hidden so the two screens don't overlap. The
        // support and framework managers each commit their own transaction.
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.parentFrame);
        getSupportFragmentManager().beginTransaction().hide(tab).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes visible settings and shows the tab again; only when settings are
        // absent or hidden does it fall through to the default.
        if (settingFragment != null && !settingFragment.isHidden()) {
            getFragmentManager().beginTransaction().hide(settingFragment).commit();
            Fragment tab = getSupportFragmentManager().findFragmentById(R.id.parentFrame);
            getSupportFragmentManager().beginTransaction().show(tab).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both undo registrations made in onCreate; without them the receiver and the observer
        // would outlive the activity.
        unregisterReceiver(receiver);
        getContentResolver().unregisterContentObserver(contactsObserver);
    }
}

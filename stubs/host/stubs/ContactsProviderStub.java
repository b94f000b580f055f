package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Android's contacts provider, which the host (a device; Robolectric here) gives the
 * app. It keeps what the app inserts (raw contacts with their name and phone rows) and deletes,
 * tells the contacts' observers of each change, as Android's provider does, and answers the
 * queries the app makes: the contacts, their phone numbers, PhoneLookup by number, no photo.
 */
public class ContactsProviderStub extends ContentProvider {

    /** Contact id to its display name, and the data rows (contact id, mime type, value) in insert order. */
    private final Map<Long, String> names = new TreeMap<>();
    private final List<Object[]> data = new ArrayList<>();
    private long lastContactId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            names.put(++lastContactId, null);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return ContentUris.withAppendedId(uri, lastContactId);
        }
        long contactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
        String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            names.put(contactId, values.getAsString(StructuredName.DISPLAY_NAME));
        }
        data.add(new Object[]{contactId, mimeType, values.getAsString(ContactsContract.Data.DATA1)});
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, data.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> path = uri.getPathSegments();
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            List<Map.Entry<Long, String>> contacts = new ArrayList<>(names.entrySet());
            if (sortOrder != null && sortOrder.startsWith(ContactsContract.Contacts.DISPLAY_NAME)) {
                contacts.sort(Map.Entry.comparingByValue(Comparator.nullsLast(Comparator.naturalOrder())));
            }
            for (Map.Entry<Long, String> contact : contacts) {
                addRow(cursor, contact.getKey(), contact.getValue(), null);
            }
        } else if (uri.equals(Phone.CONTENT_URI)) {
            // The app asks for one contact's numbers: "contact_id = ?"
            long contactId = Long.parseLong(selectionArgs[0]);
            for (Object[] row : data) {
                if (row[0].equals(contactId) && Phone.CONTENT_ITEM_TYPE.equals(row[1])) {
                    addRow(cursor, contactId, names.get(contactId), (String) row[2]);
                }
            }
        } else if (path.size() == 2 && uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            String number = path.get(1);
            for (Object[] row : data) {
                if (Phone.CONTENT_ITEM_TYPE.equals(row[1]) && !((String) row[2]).isEmpty()
                        && PhoneNumberUtils.compare((String) row[2], number)) {
                    addRow(cursor, (Long) row[0], names.get((Long) row[0]), (String) row[2]);
                }
            }
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, long contactId, String name, String number) {
        Object[] values = new Object[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            String column = cursor.getColumnName(i);
            values[i] = column.equals(ContactsContract.Contacts._ID) || column.equals(Phone.CONTACT_ID) ? contactId
                    : column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? name
                    : column.equals(Phone.NUMBER) ? number : null;
        }
        cursor.addRow(values);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Deletes raw contacts with their data rows: "contact_id=?", as the app asks for them. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!uri.equals(ContactsContract.RawContacts.CONTENT_URI)) return 0;
        Long contactId = Long.valueOf(selectionArgs[0]);
        if (!names.containsKey(contactId)) return 0;
        names.remove(contactId);
        data.removeIf(row -> row[0].equals(contactId));
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

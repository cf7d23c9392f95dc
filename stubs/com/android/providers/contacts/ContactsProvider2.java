// Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY): in-memory raw contacts with a name and phone numbers, one contact each.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filled as on a phone: insert into {@link RawContacts#CONTENT_URI} (gives the contact's id), then
 * into {@link Data#CONTENT_URI} rows with {@link Data#RAW_CONTACT_ID} and {@link Data#MIMETYPE}
 * {@link StructuredName#CONTENT_ITEM_TYPE} ({@link StructuredName#DISPLAY_NAME}) or
 * {@link Phone#CONTENT_ITEM_TYPE} ({@link Phone#NUMBER}).
 * Answers {@link Contacts#CONTENT_URI} (sorted by display_name when asked) and
 * {@link Phone#CONTENT_URI} (all rows, or {@code contact_id = ?}).
 */
public class ContactsProvider2 extends ContentProvider {
    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
    private static final String[] PHONE_COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};

    // contact id -> display name, in insertion order
    private final Map<Long, String> names = new LinkedHashMap<>();
    // each phone row: {data id, contact id, number}
    private final List<Object[]> phones = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        if (uri.equals(RawContacts.CONTENT_URI)) {
            // Here a raw contact is its own contact and shares its id; on a phone, raw contacts
            // are joined into contacts with ids of their own.
            names.put(id, null);
            return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
        }
        if (!uri.equals(Data.CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long contactId = values.getAsLong(Data.RAW_CONTACT_ID);
        String mimetype = values.getAsString(Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            names.put(contactId, values.getAsString(StructuredName.DISPLAY_NAME));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            phones.add(new Object[] {id, contactId, values.getAsString(Phone.NUMBER)});
        } else {
            throw new IllegalArgumentException("Unknown mimetype " + mimetype);
        }
        return ContentUris.withAppendedId(Data.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(Contacts.CONTENT_URI)) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Long, String> contact : names.entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(Contacts._ID, contact.getKey());
                row.put(Contacts.DISPLAY_NAME, contact.getValue());
                row.put(Contacts.HAS_PHONE_NUMBER, countPhones(contact.getKey()) > 0 ? 1 : 0);
                rows.add(row);
            }
            if (sortOrder != null) {
                // Only this sort order, and for phones only contact_id = ?, are accepted here; the
                // real provider takes any SQL order or selection.
                if (!sortOrder.equals(Contacts.DISPLAY_NAME + " ASC")) {
                    throw new IllegalArgumentException("Unsupported sort " + sortOrder);
                }
                rows.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
                        String.valueOf(a.get(Contacts.DISPLAY_NAME)), String.valueOf(b.get(Contacts.DISPLAY_NAME))));
            }
            return cursor(projection != null ? projection : CONTACT_COLUMNS, rows);
        }
        if (uri.equals(Phone.CONTENT_URI)) {
            String contactId = null;
            if (selection != null) {
                if (!selection.equals(Phone.CONTACT_ID + " = ?")) {
                    throw new IllegalArgumentException("Unsupported selection " + selection);
                }
                contactId = selectionArgs[0];
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object[] phone : phones) {
                if (contactId != null && !contactId.equals(String.valueOf(phone[1]))) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(Phone._ID, phone[0]);
                row.put(Phone.CONTACT_ID, phone[1]);
                row.put(Phone.DISPLAY_NAME, names.get((Long) phone[1]));
                row.put(Phone.NUMBER, phone[2]);
                rows.add(row);
            }
            return cursor(projection != null ? projection : PHONE_COLUMNS, rows);
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    private int countPhones(long contactId) {
        int count = 0;
        for (Object[] phone : phones) {
            if ((Long) phone[1] == contactId) {
                count++;
            }
        }
        return count;
    }

    private static Cursor cursor(String[] columns, List<Map<String, Object>> rows) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri in this stub, unlike the real provider, which gives the MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }
}

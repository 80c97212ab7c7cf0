// A stand-in for Android's own contacts provider (content://com.android.contacts), for runs under
// Robolectric, which has none.
package com.evletec.host;

import java.util.List;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.PhoneNumberUtils;

/**
 * One table data(_id, contact_id, mimetype, display_name, data1, data15): a row per phone number
 * (data1), e-mail address (data1) or photo (data15), each carrying its contact's id and name.
 * Paths: data (all rows), data/<_id>, data/phones (phone rows), contacts/<id>/photo (the contact's
 * photo row), phone_lookup/<number> (_id = contact id, display_name, number of the phone rows
 * whose number without separators equals the given one without separators).
 * Changes are also told to observers of raw_contacts, as Android's provider notifies the whole
 * authority.
 * Register with Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY).
 */
public class ContactsProvider extends TableProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final String LOOKUP = "(SELECT contact_id AS _id, display_name, data1 AS number, mimetype FROM data)";

    private static final String LOOKUP_NUMBER =
            "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(number, '-', ''), ' ', ''), '(', ''), ')', ''), '.', '')";

    @Override
    protected String[] tables() {
        return new String[] {
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                        + " display_name TEXT, data1 TEXT, data15 BLOB)" };
    }

    @Override
    protected Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (first.equals("data") && path.size() == 1) {
            return new Target("data");
        }
        if (first.equals("data") && path.size() == 2) {
            return path.get(1).equals("phones") ? new Target("data", "mimetype", Phone.CONTENT_ITEM_TYPE)
                    : new Target("data", "_id", path.get(1));
        }
        if (first.equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
            return new Target("data", "contact_id", path.get(1), "mimetype", Photo.CONTENT_ITEM_TYPE);
        }
        if (first.equals("phone_lookup") && path.size() == 2) {
            return new Target(LOOKUP, "mimetype", Phone.CONTENT_ITEM_TYPE,
                    LOOKUP_NUMBER, PhoneNumberUtils.stripSeparators(path.get(1)));
        }
        return null;
    }

    @Override
    protected void notifyChange(Uri uri) {
        super.notifyChange(uri);
        super.notifyChange(ContactsContract.RawContacts.CONTENT_URI);
    }
}

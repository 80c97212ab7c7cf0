package com.evletec.dialer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.util.ArrayMap;

import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.SortableGroupList;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Both maps are static and shared by every instance. Each loadContacts replaces them, and all
 * lookups read whatever the latest load left.
 */
public class ContactsCache {
	private static ArrayMap<String, ItemGroup> contactsByPhone = null;
	private static ArrayMap<Integer, ItemGroup> contactsById = null;
	private DialerCache cache = null;
	
	/**
	 * Without reload, or with a null context, no query runs. Lookups then use maps from an earlier
	 * load, or return null or empty results if none ran.
	 */
	public ContactsCache(Context context, boolean reload) {
		if(context != null) {
			if(reload) {
				loadContacts(context);
			}
		}
	}

	public static Bitmap loadContactPhoto(Context context, ItemGroup group) {
		// check input data
	    if(context == null || group == null)
	        return null;

	    // check contact id
	    int id = group.getId();
	    if(id < 0) {
	        return null;
	    }

	    // check contact photo quote
	    int rank = group.getRank();
	    // Rank -1 means not yet tried, 1 means a photo was found and 0 means no photo. Any other
	    // rank returns null without a query, so a contact marked 0 is never queried again.
	    if(rank != -1 && rank != 1) {
	        return null;
	    }

	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	    InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);

	    Bitmap result;
	    if(photoDataStream != null) {
	        // The rank becomes 1 once a stream exists, even if decoding returns null.
	        result = BitmapFactory.decodeStream(photoDataStream);
	        try { photoDataStream.close(); } catch (IOException e) {}
	        group.setRank(1);
	    } else {
	        result = null;
	        group.setRank(0);
	    }

	    return result;
	}
    public static String lookupDisplayName(Context context, String phone) {
        // check input parameters
        if(context == null || phone == null) {
            return null;
        }

        // prepare contact lookup query
        String displayName = null;
        // The number is encoded so characters like '#' or '/' stay inside one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String projection[] = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        // abort if query fail
        if(cursor == null) {
            return null;
        }

        // check data found
        if(cursor.moveToFirst()) {
            // Only the first match's name is returned. No match gives null.
            displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        // close result set every call
        cursor.close();
        return displayName;
    }
	public static String[] getContactEmails(Context context, ItemGroup group) {
		// check input data
	    if(context == null || group == null) {
	        // Missing input gives an empty array, never null. The same holds when a contact has no
	        // emails.
	        return new String[0];
	    }

	    // create query to retrieve contact emails
	    ArrayList<String> emails = new ArrayList<String>();
	    String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email.MIMETYPE + " = ?";
	    String[] selectionArgs = { Integer.toString(group.getId()), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };

	    // execute query
	    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);

	    // close result set every route
	    try {
		    if (cursor.moveToFirst()) {
			    // read contact emails from query result
			    int columnNumber = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA);
			    do {
				    emails.add(cursor.getString(columnNumber));
			    } while (cursor.moveToNext());
		    }
	    } finally {
	        cursor.close();
	    }

	    return emails.toArray(new String[emails.size()]);
	}
	
	public int loadContacts(Context context) {
		if(context == null) {
			return -1;
		}
		
		// Both maps are replaced before the query, so a lookup during loading sees empty maps
		// rather than stale ones.
		contactsByPhone = new ArrayMap<String, ItemGroup>();
		contactsById = new ArrayMap<Integer, ItemGroup>();

		// select all contacts with phones
        String[] projection = new String[] {
        		Phone.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER
        };
        
        // execute query
		Cursor cursor = context.getContentResolver()
			.query(Phone.CONTENT_URI, projection, null, null, null);
		// On an empty result, the cursor is already after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		
		// scan all phones
				
		while(!cursor.isAfterLast()) {
			// read contact id
            int intId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));

			// read display contact name
			String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));

			// read contact phone
            String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

			// remove separators
			phone = FormatUtils.stripPhoneSeparators(phone);

            // try to find some same phones for this contact with multiple numbers
			ItemGroup value = contactsById.get(intId);
			// One row arrives per number, so rows for the same contact merge into one group. The
			// name from the first row is kept.
			if(value != null) {
				boolean found = false;
                int nameCount = value.getNameCount();

				// prepare all and check if it registered already
				String[] phoneList = new String[nameCount + 1];
                for(int i = 0; i < nameCount; i++) {
					phoneList[i] = value.getName(i);
					if(phoneList[i] != null && phoneList[i].equals(phone)) {
						// skip already registered phone number for this contact
						found = true;
					}
				}

				// not found ? register new
				if(!found) {
					// The array was sized one longer for this slot. For example, names
					// {"123","456"} plus "789" becomes {"123","456","789"}. On a duplicate, the
					// array is dropped.
					phoneList[nameCount] = phone;
					value.setNames(phoneList);
                    contactsById.put(intId, value);
				}
			} else {
				// create new contact with single number phone
				ItemGroup group = new ItemGroup(intId, name, new String[]{phone});
                contactsById.put(intId, group);
			}

			// next
			cursor.moveToNext();
		}
		
		// make single phones list
		
		for(int i = 0; i < contactsById.size(); i++) {
			ItemGroup group = contactsById.valueAt(i);
			if(group != null && group.getNames() != null) {
				String[] phoneList = group.getNames();
				for(int j = 0; j < phoneList.length; j++) {
					// A number shared by two contacts maps to whichever group comes later in
					// contactsById.
					contactsByPhone.put(group.getName(j), group);
				}
			}
		}

		// done
		cursor.close();
		return 0;
	}
	
	public SortableGroupList getContacts() {
		// check contacts available
		if(contactsById == null) {
			return new SortableGroupList();
		}
		
		// copy all contacts
		ArrayList<ItemGroup> groups =
		        new ArrayList<ItemGroup>(contactsById.values());
		SortableGroupList list = new SortableGroupList();
		list.addAll(groups);
		// The list is a new sorted copy, but its groups are the cached objects, so changes to them
		// show up in the cache.
		list.sortByLabel();
		
		return list;
	}
	
	public String getContactName(String phone) {
		if(contactsByPhone == null || phone == null || phone.length() <= 0) {
			return null;
		}
		
		ItemGroup group = contactsByPhone.get(phone);
		if(group == null || group.getLabel() == null) {
			return null;
		}
		
		return group.getLabel();
	}
	
	/**
	 * Resets every hit to zero, then counts each log entry against exact map keys. Keys are stored
	 * without separators, so log numbers must be in the same form to match. The list must be
	 * non-null once contacts are loaded.
	 */
	public void updateCallCounts(LogEntryList list) {
		// check contacts available
		
		if(contactsById == null) {
			return;
		}
		
		// update all contacts hits
		
		for(int i = 0; i < contactsById.size(); i++) {
			ItemGroup group = contactsById.valueAt(i);
			if(group == null) {
				continue;
			}
			
			for(int j = 0; j < group.getNameCount(); j++) {
				group.setHit(j, 0);
			}
		}
		
		// foreach calls

		for(int i = 0; i < list.size(); i++) {
			// find group by phone
			LogEntry entry = list.get(i);
			ItemGroup group = contactsByPhone.get(entry.getNumber());
			if(group == null) {
				continue;
			}

			// find contact by id
			ItemGroup cachedGroup = contactsById.get(group.getId());
			if(cachedGroup == null) {
				continue;
			}

			// have simple contact ?
			if(cachedGroup.getNameCount() == 1) {
				// fast increment
				cachedGroup.incrementHit(0);
				continue;
			}

			// find phone in group
			for(int j = 0; j < cachedGroup.getNameCount(); j++) {
				// check or increment
				if(cachedGroup.getName(j).equals(entry.getNumber())) {
					cachedGroup.incrementHit(j);
					// break this phones search
					break;
				}
			}
		}
	}
	
	public ItemGroup getContactByPhone(String phone) {
        // Returns null for a null or empty phone, or before any load.
        return (contactsByPhone != null && phone != null && phone.length() > 0) ? contactsByPhone.get(phone) : null;
	}
}

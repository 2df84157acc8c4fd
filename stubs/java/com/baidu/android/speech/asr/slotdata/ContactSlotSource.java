// Stand-in for the speech recognition SDK's contact slot source: the display names of the contacts
// that have a phone number, read from the ContactsContract provider and watched for changes.
package com.baidu.android.speech.asr.slotdata;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ContactSlotSource extends ObservableSlotSource {

    static final String DATA_TYPE = "contact";

    private ContentObserver contactObserver;

    ContactSlotSource(Context context, boolean autoControl) {
        super(context, DATA_TYPE, autoControl);
    }

    @Override
    public List<String> getData() {
        Set<String> names = new LinkedHashSet<String>();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME },
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[] { "1" }, null);
        if (cursor == null) {
            return new ArrayList<String>();
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<String>(names);
    }

    /** Watches the contacts provider; called again for every added observer, so it registers once. */
    @Override
    public synchronized void start() {
        if (contactObserver == null) {
            contactObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    notifyChanged();
                }
            };
            mContext.getContentResolver().registerContentObserver(
                    ContactsContract.AUTHORITY_URI, true, contactObserver);
        }
        notifyChanged();
    }

    @Override
    public synchronized void stop() {
        if (contactObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(contactObserver);
            contactObserver = null;
        }
    }
}

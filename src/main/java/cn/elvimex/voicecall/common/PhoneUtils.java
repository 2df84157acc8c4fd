/*
 * Phone helpers for placing a call, a short vibration and reading the address book.
 * sendContactList queries on the calling thread and hands the result over as a Handler message, so
 * it can run on a worker thread while the handler's looper receives MSG_CONTACTS_LOADED.
 */
package cn.elvimex.voicecall.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;

import java.util.ArrayList;

import cn.elvimex.voicecall.model.ContactEntity;

/**
 * 电话相关操作：拨号、振动、读取通讯录
 */
public final class PhoneUtils {

    /** Message sent to the handler with the loaded contacts in obj. */
    public static final int MSG_CONTACTS_LOADED = 17;

    public static void callNumber(Context context, String number) {
        // ACTION_CALL dials at once without the dialer asking, which on Android needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // The new-task flag lets a context that is not an Activity start the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts 100 milliseconds; with no vibrator service nothing happens.
        if (vibrator != null)
            vibrator.vibrate(100);
    }

    /**
     * Reads every phone row of the address book, with the call count saved under "callcount", and
     * sends the list to the handler as one message.
     */
    public static void sendContactList(Context context, Handler handler) {
        ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
        // Counts are keyed by display name, so two contacts with the same name share one count.
        SharedPreferences counts = context.getSharedPreferences("callcount", Context.MODE_PRIVATE);
        // Each phone row becomes one entry, so a contact with two numbers appears twice; the
        // provider's default order is kept.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Rows missing a name or number are skipped; spaces and hyphens are stripped, so
                // "138-0013 8000" becomes "13800138000".
                if (name != null && number != null)
                    contacts.add(new ContactEntity(name, number.replace(" ", "").replace("-", ""),
                            counts.getInt(name, 0)));
            }
            cursor.close();
        }
        // The message is sent even when the cursor is null, then with an empty list.
        handler.obtainMessage(MSG_CONTACTS_LOADED, contacts).sendToTarget();
    }
}

package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's address book (the ContactsContract provider, authority com.android.contacts),
 * used by the start and the tests under Robolectric. Serves Phone rows (display_name, data1) and Contacts
 * rows (display_name) of the contacts given to install().
 */
public class ContactsProviderStandIn extends ContentProvider {

    static String[] contacts = {};

    /** Installs the sample address book. */
    public static void install() {
        install("张三", "13800138000", "李四", "13912345678", "王五", "01062345678",
                "赵六", "15000000001", "孙七", "18611112222", "周八", "02087654321",
                "吴九", "13600001111", "郑十", "13511112222", "陈一", "+8613722223333",
                "林二", "15933334444", "黄三", "18844445555", "张三丰", "13055556666");
    }

    /** Installs an address book of name, number pairs (none: an empty address book). */
    public static void install(String... nameNumberPairs) {
        contacts = nameNumberPairs;
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Selection, its arguments and sortOrder are ignored here, so every installed contact
        // comes back in install order, unlike the real contacts provider, which filters and sorts
        // the rows.
        boolean phones = uri.getPath().startsWith("/data");
        String[] columns = projection != null ? projection : new String[] { "display_name", "data1" };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i + 1 < contacts.length; i += 2) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (columns[c].equals("display_name"))
                    row[c] = contacts[i];
                else if (columns[c].equals("data1") && phones)
                    row[c] = contacts[i + 1];
                else if (columns[c].equals("_id") || columns[c].equals("contact_id"))
                    row[c] = i / 2 + 1;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

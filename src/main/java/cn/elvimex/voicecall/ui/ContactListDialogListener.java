package cn.elvimex.voicecall.ui;

import android.content.DialogInterface;

/**
 * Forwards every button press to ContactListActivity.exit and ignores which button it was.
 */
final class ContactListDialogListener implements android.content.DialogInterface.OnClickListener {
    final ContactListActivity activity;

    ContactListDialogListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ContactListActivity.exit(activity);
    }
}

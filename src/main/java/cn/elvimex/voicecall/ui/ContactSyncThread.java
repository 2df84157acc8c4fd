package cn.elvimex.voicecall.ui;

import android.content.Context;

/**
 * Background thread that only runs ContactListActivity.initMatcherNames with the given context.
 */
final class ContactSyncThread extends Thread {

    final Context context;

    ContactSyncThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ContactListActivity.initMatcherNames(context);
    }
}

/*
 * Background thread that has PhoneUtils.sendContactList deliver the contact list to the activity's
 * handler, off the thread that starts it.
 */
package cn.elvimex.voicecall.ui;

import android.content.Context;

import cn.elvimex.voicecall.common.PhoneUtils;

final class ContactLoadThread extends Thread {

    final ContactListActivity activity;
    Context context;

    public ContactLoadThread(ContactListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void run() {
        PhoneUtils.sendContactList(context, activity.handler);
        super.run();
    }
}

package cn.elvimex.voicecall.ui;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;

import cn.elvimex.voicecall.common.FileWriter;

/**
 * Copies one asset to path in chunks of up to 2048 bytes, then starts loading the contacts.
 */
final class AssetCopyThread extends Thread {

    final ContactListActivity activity;
    Context context;
    String fileName;
    String path;

    public AssetCopyThread(ContactListActivity activity, Context context, 
    String fileName, String path) {
        this.activity = activity;
        this.context = context;
        this.fileName = fileName;
        this.path = path;
    }

    @Override
    public final void run() {
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(context.getAssets().open(fileName));
            byte buffer[] = new byte[2048];
            int count;
            // Passes the byte count with each chunk. For example, a 5000-byte asset may arrive
            // as 2048, 2048 and 904.
            while ((count = input.read(buffer)) != -1) {
                FileWriter.writeBytes(buffer, path, fileName, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        // Runs even when open or read failed, because the IOException is only logged.
        ContactListActivity.loadContacts(activity);
        super.run();
    }
}

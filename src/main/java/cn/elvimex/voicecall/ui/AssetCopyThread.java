package cn.elvimex.voicecall.ui;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;

import cn.elvimex.voicecall.common.FileWriter;

/**
 * Copies one asset to targetPath in chunks of up to 2048 bytes, then calls loadContacts.
 */
final class AssetCopyThread extends Thread {

    final ContactListActivity activity;
    Context context;
    String fileName;
    String path;

    public AssetCopyThread(ContactListActivity contactlistactivity, Context context, 
    String fileName, String path) {
        activity = contactlistactivity;
        this.context = context;
        this.fileName = fileName;
        this.path = path;
    }

    @Override
    public final void run() {
        Context assetContext = context;
        String assetName = fileName;
        String targetPath = path;
        BufferedInputStream bufferedinputstream = null;
        try {
            bufferedinputstream = new BufferedInputStream(assetContext.getAssets().open(assetName));
            byte buffer[] = new byte[2048];
            int i;
            // Passes the byte count i with each chunk. For example, a 5000-byte asset may arrive
            // as 2048, 2048 and 904.
            while ((i = bufferedinputstream.read(buffer)) != -1) {
                FileWriter.writeBytes(buffer, targetPath, assetName, i);
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } finally {
            if (bufferedinputstream != null) {
                try {
                    bufferedinputstream.close();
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

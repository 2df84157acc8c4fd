/*
 * Chooses between an online engine and the local AsrEngine from the network state, and routes
 * start, stop and reset requests to it. Each request checks the network again and replaces the
 * engine when it is not of the type the check calls for, so the engine field can change between
 * calls. setEnabled, isEnabled and resetState act on whatever engine is current, which is a fresh
 * instance after a swap.
 */
package cn.elvimex.voicecall.voice;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.elvimex.voicecall.net.NetworkUtils;
import cn.elvimex.voicecall.ui.ContactListActivity;

public class VoiceManager {
    private static final String TAG = VoiceManager.class.getName();

    public VoiceEngine engine;

    Context context;

    boolean active = false;

    private Handler handler;

    
    private AudioManager audioManager;

    public VoiceManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // The constructor looks only at the active network. ContactListActivity.isOnline is not
        // consulted until the first request.
        boolean isWan = (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
        if (isWan) {
            engine = new OnlineEngine(context, this.handler);
        } else {
            engine = new AsrEngine(context, this.handler);
        }
    }

    public final void startListening() {
        // the local engine is used unless the online one is chosen here
        boolean useOnline = false;
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean isWan = (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
            // Reached only when NetworkUtils reports a network. The context must then be a
            // ContactListActivity, or this cast throws.
            useOnline = isWan && (!((ContactListActivity) context).isOnline);
        }
        if (useOnline) {
            try {
                // The cast does the type test. If engine is an AsrEngine, the cast throws
                // ClassCastException and the catch builds an OnlineEngine. If engine is null, the
                // cast passes and the null check builds one. An existing OnlineEngine is kept.
                if (((OnlineEngine) engine) == null) {
                    engine = new OnlineEngine(context, this.handler);
                }
            } catch (Exception ex) {
                engine = new OnlineEngine(context, this.handler);
            }
        } else {
            try {
                // This is the same cast test in reverse: an online engine makes the cast throw and
                // is replaced by an AsrEngine.
                if (((AsrEngine) engine) == null) {
                    engine = new AsrEngine(context, this.handler);
                }
            } catch (Exception ex) {
                engine = new AsrEngine(context, this.handler);
            }
        }
        
        // For AsrEngine, this only schedules the start 300 ms later.
        engine.startRecognition();
    }

    public final void setEnabled(boolean b) {
        engine.setEnabled(b);
    }

    public final void stopListening() {
        // the local engine is used unless the online one is chosen here
        boolean useOnline = false;
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean isWan = (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
            useOnline = isWan && (!((ContactListActivity) context).isOnline);
        }
        if (useOnline) {
            try {
                if (((OnlineEngine) engine) == null) {
                    engine = new OnlineEngine(context, this.handler);
                }
            } catch (Exception ex) {
                engine = new OnlineEngine(context, this.handler);
            }
        } else {
            try {
                if (((AsrEngine) engine) == null) {
                    engine = new AsrEngine(context, this.handler);
                }
            } catch (Exception ex) {
                engine = new AsrEngine(context, this.handler);
            }
        }
        
        // If the network changed since startListening, the engine is swapped first and this stop
        // goes to the new instance.
        engine.stopRecognition();
    }

    public final void cancel() {
        // Unlike the two methods above, this skips NetworkUtils and decides on the active network
        // alone. The cast to ContactListActivity therefore runs whenever that network is connected
        // or connecting.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isWan = (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
        if (isWan && (!((ContactListActivity) context).isOnline)) {
            try {
                if (((OnlineEngine) engine) == null) {
                    engine = new OnlineEngine(context, this.handler);
                }
            } catch (Exception ex) {
                engine = new OnlineEngine(context, this.handler);
            }
        } else {
            try {
                if (((AsrEngine) engine) == null) {
                    engine = new AsrEngine(context, this.handler);
                }
            } catch (Exception ex) {
                engine = new AsrEngine(context, this.handler);
            }
        }
        
        // AsrEngine's reset does nothing, so on the local path this call has no effect.
        engine.reset();
    }

    public final boolean isEnabled() {
        return engine.isEnabled();
    }

    public final void resetState() {
        engine.resetState();
    }
}

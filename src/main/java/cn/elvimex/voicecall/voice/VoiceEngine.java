/*
 * Base for speech recognition engines that holds the context, the shared handler, a results list
 * and an enabled flag. Its start, stop and reset hooks do nothing unless a subclass overrides
 * them.
 */
package cn.elvimex.voicecall.voice;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public abstract class VoiceEngine {
    protected boolean enabled = false;

    protected Context context;

    protected Handler handler;

    protected ArrayList results;
    
    /**
     * Stays -1 until the first recognizer callback, and resetState puts it back to -1.
     */
    int state = -1;
    

    public VoiceEngine(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        this.results = new ArrayList();
    }

    void startRecognition() {
        
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void stopRecognition()
    {
    }

    void reset()
    {
    }

    public int getState()
    {
        return state;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void resetState()
    {
        state = -1;
    }
}

/*
 * Runs offline speech recognition through a local recognizer that is given the device contacts as
 * slot data. Listening starts 300 ms after startRecognition, on the shared handler. Recognizer
 * events come back through AsrResultListener, which updates state and reports to the context.
 */
package cn.elvimex.voicecall.voice;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.speech.asr.LocalSpeechRecognizer;
import com.baidu.android.speech.asr.slotdata.ISlotDataSource;
import com.baidu.android.speech.asr.slotdata.SlotSourceFactory;

import java.util.ArrayList;
import java.util.List;

public class AsrEngine extends VoiceEngine {
    static final String TAG = AsrEngine.class.getName();

    VoiceInputCallback callback;
    LocalSpeechRecognizer recognizer;
    private int status = 0;
    int[] scenario = { 1 };

    public AsrEngine(Context context, Handler handler) {
        super(context, handler);
        // The context must implement VoiceInputCallback, or this cast throws ClassCastException.
        callback = (VoiceInputCallback) context;
        List<ISlotDataSource> slotDataSources = new ArrayList<ISlotDataSource>();
        slotDataSources.add(SlotSourceFactory.createContactSlot(
                context.getApplicationContext(), true));
        recognizer = new LocalSpeechRecognizer(context, slotDataSources);
    }
    
    @Override
    public final void startRecognition() {
        // Starting is deferred, and StartListeningTask checks the enabled flag when it runs, not
        // at this call.
        handler.postDelayed(new StartListeningTask(this), 300);
    }

    @Override
    public final void stopRecognition() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }


    @Override
    final void reset() {
        
    }

    @Override
    public final int getState() {
        return state;
    }
}

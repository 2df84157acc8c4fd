/*
 * Collects what a voice engine reports through VoiceInputCallback so tests can assert on it. It
 * wraps the Robolectric application so it can also serve as a Context.
 */
package cn.elvimex.voicecall.voice;

import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A context that records what an engine reports. */
class RecordingCallback extends ContextWrapper implements VoiceInputCallback {
    ArrayList<String> results;
    /**
     * Stays -1 until a result or an error arrives, so a missing report can be told apart from any
     * real engine type.
     */
    int type = -1;
    /**
     * Stays null until showError runs; tests poll this field to learn that an error arrived.
     */
    String error;

    RecordingCallback() {
        super(RuntimeEnvironment.getApplication());
    }

    public void setVoiceLevel(int level) {}

    public void showError(String code, int engineType) {
        error = code;
        type = engineType;
    }

    public void showResults(ArrayList<String> r, int engineType) {
        // The list is copied, so later changes to the engine's list do not alter what the test
        // sees.
        results = new ArrayList<String>(r);
        type = engineType;
    }

    public void onListenStart() {}

    public void onSpeechEnd() {}
}

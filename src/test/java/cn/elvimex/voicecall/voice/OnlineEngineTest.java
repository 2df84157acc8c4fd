package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnlineEngineTest {
    RecordingCallback cb = new RecordingCallback();
    Handler handler = new Handler(Looper.getMainLooper());
    OnlineEngine engine = new OnlineEngine(cb, handler);

    ShadowSpeechRecognizer listen() {
        engine.startRecognition();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void platformResultsReachTheCallbackAsType1() {
        ShadowSpeechRecognizer recognizer = listen();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals(0, engine.getState());
        assertTrue(handler.hasMessages(16));
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("打电话给 张三。", "张三")));
        recognizer.triggerOnResults(bundle);
        assertEquals(Arrays.asList("打电话给张三", "张三"), cb.results);
        assertEquals(1, cb.type);
        assertEquals(4, engine.getState());
    }

    @Test
    public void platformErrorIsShownAndSetsState3() {
        listen().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("onlineError:7", cb.error);
        assertEquals(1, cb.type);
        assertEquals(3, engine.getState());
    }
}

/*
 * Checks OnlineEngine, which listens through Android's SpeechRecognizer, using Robolectric's
 * ShadowSpeechRecognizer to fire the recognizer's events by hand. listen() starts recognition and
 * hands back the shadow of the newest recognizer, so a test can trigger ready, results or an error
 * on it. The answers land in a RecordingCallback. One test runs the whole main screen with
 * Robolectric's default network and reuses LocalRecognitionTest's wait helpers.
 */
package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.ui.ContactListActivity;
import standin.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlineEngineTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty callback and a
     * new engine on the main looper.
     */
    RecordingCallback cb = new RecordingCallback();
    OnlineEngine engine = new OnlineEngine(cb, new Handler(Looper.getMainLooper()));

    ShadowSpeechRecognizer listen() {
        engine.startRecognition();
        // Idling first lets any work that startRecognition queued on the main looper run before
        // the newest recognizer is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void resultsReachTheCallbackAsType1() {
        ShadowSpeechRecognizer recognizer = listen();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // After ready, the engine is expected to be in state 0, with a message of what 16 still
        // queued on its handler.
        assertTrue(engine.getState() == 0 && engine.handler.hasMessages(16));
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("打电话给 张三。", "张三")));
        recognizer.triggerOnResults(bundle);
        // The engine is expected to drop the space and the full-width full stop from the first
        // candidate, pass the second unchanged, and keep their order.
        assertEquals(Arrays.asList("打电话给张三", "张三"), cb.results);
        // Reports from this engine are expected to carry type 1, and the state is expected to be 4
        // after results.
        assertTrue(cb.type == 1 && engine.getState() == 4);
    }

    // 有网络时主界面用在线引擎（Robolectric默认的活动网络是已连接的移动网络）
    @Test
    public void withNetworkTheMainScreenListensOnline() throws Exception {
        ContactsProviderStandIn.install();
        ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        LocalRecognitionTest.waitFor(() -> a.<ListView>findViewById(R.id.contact_list).getCount() > 1);
        a.voiceManager.startListening();
        assertTrue(a.voiceManager.engine instanceof OnlineEngine);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("打电话给李四")));
        // The results are fired on the newest recognizer right after startListening, with no
        // idling in between.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
        LocalRecognitionTest.waitForContact(a, "打电话给李四", "李四");
    }

    @Test
    public void errorIsShownWithState3() {
        // SpeechRecognizer.ERROR_NO_MATCH is 7, so the expected text is the onlineError: prefix
        // followed by that platform code.
        listen().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("onlineError:7", cb.error);
        assertTrue(cb.type == 1 && engine.getState() == 3);
    }
}

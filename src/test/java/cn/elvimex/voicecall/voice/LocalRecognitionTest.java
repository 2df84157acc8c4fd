/*
 * Checks offline speech recognition under Robolectric. With no active network, a sentence written
 * to a temporary file named by the voicecall.mic property is heard through AsrEngine by
 * ContactListActivity's voice manager. The contact list is then expected to narrow to the named
 * contact. The static helpers waitFor and waitForContact are also used by OnlineEngineTest, so
 * their timing and checks serve both engines. A second test drives AsrEngine directly with no
 * microphone set and expects the error callback.
 */
package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.ui.ContactListActivity;
import standin.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalRecognitionTest {
    /**
     * Runs after every test so that a microphone path set by one test never reaches another, for
     * example nothingHeardIsError7, which needs no microphone.
     */
    @After
    public void unplugMic() {
        System.clearProperty("voicecall.mic");
    }

    /**
     * Polls up to 250 times. Each round advances the main looper 20 ms and sleeps 20 ms of real
     * time so worker threads can progress, which gives about 5 s before the final assert fails.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void waitForContact(ContactListActivity a, String sentence, String name) throws Exception {
        ListView list = a.findViewById(R.id.contact_list);
        // The retry button becoming visible is the signal waited for; the sentence and the list
        // are checked only after it.
        waitFor(() -> a.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE);
        // getText returns a CharSequence, so it is turned into a String first, because comparing
        // styled text with a String by equals could fail.
        assertEquals(sentence, "" + a.<TextView>findViewById(R.id.sentence_text).getText());
        // Exactly one row must remain, which shows that the recognized name filtered the list.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, "" + row.<TextView>findViewById(R.id.item_name).getText());
    }

    @Test
    public void heardNameListsTheContact() throws Exception {
        ContactsProviderStandIn.install();
        // 无网络时用本地引擎
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Path mic = Files.createTempFile("mic", ".txt");
        Files.write(mic, "打电话给张三".getBytes("UTF-8"));
        // The file's path becomes the property value, and "" + turns the Path into its string
        // form.
        System.setProperty("voicecall.mic", "" + mic);
        ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.contact_list);
        // Waits until more than one contact is listed, so the later count of 1 shows filtering and
        // not a half-loaded list.
        waitFor(() -> list.getCount() > 1);
        a.voiceManager.startListening();
        assertTrue(a.voiceManager.engine instanceof AsrEngine);
        waitForContact(a, "打电话给张三", "张三");
        Files.delete(mic);
    }

    @Test
    public void nothingHeardIsError7() throws Exception {
        RecordingCallback cb = new RecordingCallback();
        AsrEngine engine = new AsrEngine(cb, new Handler(Looper.getMainLooper()));
        engine.startRecognition();
        waitFor(() -> cb.error != null);
        // With nothing heard, the callback is expected to get the prefixed error number 7, and the
        // engine is expected to end in state 3.
        assertEquals("baidueError:7", cb.error);
        assertEquals(3, engine.getState());
    }
}

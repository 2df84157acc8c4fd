package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.ui.ContactListActivity;
import standin.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalRecognitionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    void say(String sentence) throws Exception {
        File mic = tmp.newFile();
        Files.write(mic.toPath(), sentence.getBytes(StandardCharsets.UTF_8));
        System.setProperty("voicecall.mic", mic.getPath());
    }

    @After
    public void unplugMic() {
        System.clearProperty("voicecall.mic");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void heardNameListsTheContact() throws Exception {
        ContactsProviderStandIn.install();
        say("打电话给张三");
        ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        a.voiceManager.startListening();
        View retry = a.findViewById(R.id.retry_button);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("打电话给张三", ((TextView) a.findViewById(R.id.sentence_text)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void silenceIsError7() throws Exception {
        say("");
        RecordingCallback cb = new RecordingCallback();
        AsrEngine engine = new AsrEngine(cb, new Handler(Looper.getMainLooper()));
        engine.startRecognition();
        waitFor(() -> cb.error != null);
        assertEquals("baidueError:7", cb.error);
        assertEquals(3, engine.getState());
    }
}

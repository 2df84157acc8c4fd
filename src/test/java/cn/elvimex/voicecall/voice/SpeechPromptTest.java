/*
 * Checks the text-to-speech path. TextReadManager schedules ReadTask prompts with a delay on the
 * main looper, and TtsEngine speaks text by writing synthesized PCM to an AudioTrack. Every
 * listener event is added to a blocking queue, so the test thread reads the events in order while
 * synthesis runs elsewhere. Some tests hold the lock of SpeechDataOrganizer.soSynthesizer to keep
 * a read busy while they act. Robolectric's main looper clock is advanced by hand to fire the
 * delayed reads.
 */
package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import com.baidu.speechsynthesizer.data.SpeechDataOrganizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeechPromptTest {
    /**
     * Listener calls may come from other threads, so a blocking queue both keeps their order and
     * hands them over to the test thread.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    private final TtsListener listener = new TtsListener() {
        public void onError(String errorMsg) { heard.add("error " + errorMsg); }
        public void onComplete() { heard.add("complete"); }
        public void onStart() { heard.add("start"); }
        public void onCancel() { heard.add("cancel"); }
    };

    /**
     * Waits up to 5 s and gives null on timeout, so a missing event fails the assert instead of
     * hanging the test.
     */
    private String next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void refusedLicenceIsReportedAndNextPromptRuns() throws Exception {
        TextReadManager manager = new TextReadManager(RuntimeEnvironment.getApplication());
        // Runs twice. The second pass shows that a read ending in error left the manager free, so
        // the next prompt runs and reports as well.
        for (int i = 0; i < 2; i++) {
            manager.scheduleRead(0, new ReadTask("你好", listener));
            // Idling the main looper runs the read that was scheduled with no delay.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("error 1001", next());
            assertFalse(manager.busy);
        }
    }

    // 还在等待的朗读：停止后不再朗读；新安排的朗读取代它
    @Test
    public void waitingReadIsDroppedByStopOrANewerRead() throws Exception {
        TextReadManager manager = new TextReadManager(RuntimeEnvironment.getApplication());
        manager.scheduleRead(100, new ReadTask("你好", listener));
        // The stop comes before the 100 ms delay passes, and 200 ms later no engine has been
        // created.
        manager.stopPlayText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(manager.ttsEngine);
        manager.scheduleRead(100, new ReadTask("你好", listener));
        // Both reads are scheduled at the same clock time, and the 300 ms read replaces the 100 ms
        // one. At 200 ms no engine exists yet. At 400 ms the second read has run and reported.
        manager.scheduleRead(300, new ReadTask("再见", listener));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(manager.ttsEngine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("error 1001", next());
    }

    @Test
    public void pcmBehindLicenceIsPlayedThenFinishes() throws Exception {
        final AudioTrack[] track = new AudioTrack[1];
        // Records the track that plays and the byte count of each write. This lets the test see
        // the PCM reach the device and post an event to that same track.
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
            track[0] = t;
            heard.add("write " + data.length);
        });
        TtsEngine engine = new TtsEngine(RuntimeEnvironment.getApplication(), listener);
        // Holding the engine keeps the licence check waiting; the PCM goes in behind it.
        synchronized (SpeechDataOrganizer.soSynthesizer) {
            engine.speak("你好");
            SpeechDataOrganizer organizer =
                    ReflectionHelpers.getField(SpeechDataOrganizer.soSynthesizer, "listener");
            organizer.onNewData(new byte[3200]);
            organizer.setLastPackageReceived(true);
            assertEquals("start", next());
            assertEquals("write 3200", next());
            // the device reaches the end marker
            ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track[0])),
                    ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 1600),
                    ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
            // Idling the main looper delivers the event posted through AudioTrack's static hook,
            // after which the listener is expected to report complete.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("complete", next());
        }
        // The check for error 1001 comes only after the synchronized block has been left, and that
        // error follows complete in the queue.
        assertEquals("error 1001", next());
    }

    @Test
    public void sameListenerRescheduleWhileBusyStops() {
        TextReadManager manager = new TextReadManager(RuntimeEnvironment.getApplication());
        synchronized (SpeechDataOrganizer.soSynthesizer) {
            manager.scheduleRead(0, new ReadTask("你好", listener));
            shadowOf(Looper.getMainLooper()).idle();
            // The held lock keeps this first read busy after the looper has idled.
            assertTrue(manager.busy);
            // A second read with the same listener while busy is expected to stop the running read
            // instead of queueing: busy drops at once and nothing waits on the main looper.
            manager.scheduleRead(0, new ReadTask("再见", listener));
            assertFalse(manager.busy);
            assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        }
        // Runs after the lock is released and expects the paused message, logged by the stop,
        // under this tag.
        assertTrue(ShadowLog.getLogsForTag("BaiduTtsEntity").stream()
                .anyMatch(item -> item.msg.equals("朗读已暂停")));
    }
}

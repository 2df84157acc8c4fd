package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.baidu.android.speech.asr.RecognitionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AsrResultListenerTest {
    static RecognitionResult result(int cmdId, String text) {
        RecognitionResult r = new RecognitionResult();
        r.cmdId = cmdId;
        r.originalResult = text;
        return r;
    }

    @Test
    public void mapsEventsToStateAndNormalizesResults() {
        RecordingCallback cb = new RecordingCallback();
        AsrEngine engine = new AsrEngine(cb, new Handler(Looper.getMainLooper()));
        AsrResultListener l = new AsrResultListener(engine);
        l.onReadyForSpeech(null);
        assertEquals(0, engine.getState());
        l.onBeginningOfSpeech();
        assertEquals(1, engine.getState());
        l.onEndOfSpeech();
        assertEquals(2, engine.getState());
        // 101: top result only, trimmed
        l.onResults(Arrays.asList(result(101, "张 三，\t"), result(101, "张三丰")));
        assertEquals(Arrays.asList("张三"), cb.results);
        assertTrue(cb.type == 0 && engine.getState() == 4);
        // others: all, untrimmed
        l.onResults(Arrays.asList(result(0, "ＡＢ！\t"), result(0, "李四")));
        assertEquals(Arrays.asList("AB\t", "李四"), cb.results);
    }
}

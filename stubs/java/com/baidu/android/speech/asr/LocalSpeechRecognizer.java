// Stand-in for the speech recognition SDK's LocalSpeechRecognizer (the offline engine). Plain
// stand-in: the "heard" sentence is the UTF-8 text read from the audio source; a sentence holding a
// slot value (a contact name) gives cmdId 101 results with that value, any other sentence one cmdId
// 0 result, and nothing heard error 7.
package com.baidu.android.speech.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.speech.asr.slotdata.ISlotDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LocalSpeechRecognizer implements NoProGuard {

    public static final int CMD_SLOT = 101;
    public static final int CMD_NONE = 0;
    /** 语音输入流异常 */
    public static final int ERROR_AUDIO = 1;
    /** 没有检测到语音 */
    public static final int ERROR_NO_SPEECH = 7;

    /** Slot values per source, refreshed whenever a source tells its observers. */
    private final Map<ISlotDataSource, List<String>> slots = new LinkedHashMap<ISlotDataSource, List<String>>();

    private final Observer slotObserver = new Observer() {
        @Override
        public void update(Observable observable, Object source) {
            if (source instanceof ISlotDataSource) {
                reload((ISlotDataSource) source);
            }
        }
    };

    private Listen current;

    public LocalSpeechRecognizer(Context context, List<ISlotDataSource> slotDataSources) {
        if (slotDataSources != null) {
            for (ISlotDataSource source : slotDataSources) {
                // An auto-controlled source starts on its first observer and reports its data then.
                source.getObserverManager().addObserver(slotObserver);
                synchronized (slots) {
                    if (slots.containsKey(source)) {
                        continue;
                    }
                }
                reload(source);
            }
        }
    }

    private void reload(ISlotDataSource source) {
        List<String> data = source.getData();
        synchronized (slots) {
            slots.put(source, data != null ? new ArrayList<String>(data) : new ArrayList<String>());
        }
    }

    /**
     * Listens once: reads the audio source to its end on a worker thread and delivers ready, begin
     * of speech, voice levels, end of speech and the results (or an error) to the listener on the
     * looper of the calling thread. params: "expect_result_count" caps the cmdId 101 results.
     */
    public synchronized void startListening(InputStream audioSource, IRecognitionListener listener,
            Bundle params) {
        if (current != null) {
            current.stopped = true;
        }
        Looper looper = Looper.myLooper();
        Listen listen = new Listen(audioSource, listener,
                params != null ? params.getInt("expect_result_count", 1) : 1,
                new Handler(looper != null ? looper : Looper.getMainLooper()));
        current = listen;
        // The microphone is read only once ready has been delivered, so everything heard comes
        // after what the caller posts right after this call.
        listen.handler.post(listen.event(Listen.READY, params));
    }

    /** Ends a listen still waiting for speech: nothing more reaches its listener. */
    public synchronized void stopListening() {
        if (current != null && !current.ended) {
            current.stopped = true;
        }
        current = null;
    }

    /** The slot values held in the sentence, longest (best) first, at most max. */
    private List<String> slotsIn(String sentence, int max) {
        List<String> found = new ArrayList<String>();
        synchronized (slots) {
            for (List<String> values : slots.values()) {
                for (String value : values) {
                    if (value.length() > 0 && sentence.contains(value) && !found.contains(value)) {
                        found.add(value);
                    }
                }
            }
        }
        Collections.sort(found, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        return found.size() > max ? found.subList(0, max) : found;
    }

    private List<RecognitionResult> recognize(String sentence, int max) {
        List<RecognitionResult> results = new ArrayList<RecognitionResult>();
        for (String value : slotsIn(sentence, Math.max(max, 1))) {
            RecognitionResult result = new RecognitionResult();
            result.cmdId = CMD_SLOT;
            result.slotDatas = new ArrayList<String>(Collections.singletonList(value));
            result.originalResult = sentence;
            // The share of the sentence the slot value covers.
            result.confidenceScore = value.length() * 100 / sentence.length();
            results.add(result);
        }
        if (results.isEmpty()) {
            RecognitionResult result = new RecognitionResult();
            result.cmdId = CMD_NONE;
            result.slotDatas = new ArrayList<String>();
            result.originalResult = sentence;
            result.confidenceScore = 100;
            results.add(result);
        }
        return results;
    }

    /** One listen: the worker reads the audio source, events run on the caller's looper. */
    private final class Listen implements Runnable {
        static final int READY = 0, BEGIN = 1, LEVEL = 2, END = 3, RESULTS = 4, ERROR = 5;

        final InputStream audioSource;
        final IRecognitionListener listener;
        final int maxResults;
        final Handler handler;
        volatile boolean stopped = false;
        /** Set once end of speech is delivered: the heard sentence is then recognized regardless. */
        volatile boolean ended = false;

        Listen(InputStream audioSource, IRecognitionListener listener, int maxResults, Handler handler) {
            this.audioSource = audioSource;
            this.listener = listener;
            this.maxResults = maxResults;
            this.handler = handler;
        }

        @Override
        public void run() {
            String sentence;
            try {
                sentence = readAll().trim();
            } catch (IOException e) {
                handler.post(event(ERROR, ERROR_AUDIO));
                return;
            }
            if (stopped) {
                return;
            }
            if (sentence.length() == 0) {
                handler.post(event(ERROR, ERROR_NO_SPEECH));
                return;
            }
            handler.post(event(BEGIN, null));
            // One level per character: louder for letters and digits than for pauses.
            for (int i = 0; i < sentence.length(); i++) {
                handler.post(event(LEVEL, Character.isLetterOrDigit(sentence.charAt(i)) ? 80 : 10));
            }
            handler.post(event(END, null));
            handler.post(event(RESULTS, recognize(sentence, maxResults)));
        }

        private String readAll() throws IOException {
            if (audioSource == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                int n;
                while (!stopped && (n = audioSource.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                audioSource.close();
            }
            return new String(out.toByteArray(), "UTF-8");
        }

        Runnable event(final int what, final Object arg) {
            return new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (stopped) {
                        return;
                    }
                    switch (what) {
                    case READY:
                        listener.onReadyForSpeech((Bundle) arg);
                        Thread worker = new Thread(Listen.this, "LocalSpeechRecognizer");
                        worker.setDaemon(true);
                        worker.start();
                        break;
                    case BEGIN:
                        listener.onBeginningOfSpeech();
                        break;
                    case LEVEL:
                        listener.onVoiceLevelChanged((Integer) arg);
                        break;
                    case END:
                        ended = true;
                        listener.onEndOfSpeech();
                        break;
                    case RESULTS:
                        listener.onResults((List<RecognitionResult>) arg);
                        break;
                    default:
                        listener.onError((Integer) arg);
                    }
                }
            };
        }
    }
}

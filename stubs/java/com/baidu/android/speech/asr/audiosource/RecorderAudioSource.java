// Stand-in for the speech recognition SDK's RecorderAudioSource (the microphone): what is "said" is
// the UTF-8 text of the file named by the system property voicecall.mic; no property or no file
// means nothing is heard.
package com.baidu.android.speech.asr.audiosource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecorderAudioSource extends InputStream {

    public static final String MIC_PROPERTY = "voicecall.mic";

    private InputStream in;
    private boolean opened = false;

    /** The microphone is opened on the first read, on the recognizer's worker thread. */
    private InputStream open() throws IOException {
        if (!opened) {
            opened = true;
            String path = System.getProperty(MIC_PROPERTY);
            if (path != null && new File(path).isFile()) {
                in = new FileInputStream(path);
            }
        }
        return in;
    }

    @Override
    public synchronized int read() throws IOException {
        InputStream stream = open();
        return stream == null ? -1 : stream.read();
    }

    @Override
    public synchronized int read(byte[] buf, int off, int len) throws IOException {
        InputStream stream = open();
        return stream == null ? -1 : stream.read(buf, off, len);
    }

    @Override
    public synchronized void close() throws IOException {
        opened = true;
        if (in != null) {
            in.close();
            in = null;
        }
    }
}

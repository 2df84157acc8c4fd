// Stand-in for the speech recognition SDK's RecognitionResult: one candidate of a recognition.
package com.baidu.android.speech.asr;

import java.util.List;

public class RecognitionResult implements NoProGuard {
    /** 0..100 */
    public int confidenceScore;
    /** 101: a slot value (contact name) was heard; 0: free text. */
    public int cmdId;
    /** The slot values the result holds (Strings). */
    public List<String> slotDatas;
    /** The heard sentence. */
    public String originalResult;
}

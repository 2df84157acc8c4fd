// Stand-in for the speech recognition SDK's ISlotDataSource: a source of slot values (e.g. contact
// names) that the recognizer watches.
package com.baidu.android.speech.asr.slotdata;

import java.util.List;
import java.util.Observable;

public interface ISlotDataSource {

    String getDataType();

    /** Observers are told (with this source as argument) when getData() changes. */
    Observable getObserverManager();

    List<String> getData();
}

// Stand-in for the speech recognition SDK's SlotSourceFactory: builds the slot sources.
package com.baidu.android.speech.asr.slotdata;

import android.content.Context;

public final class SlotSourceFactory {

    /**
     * Contact names as slot data. With autoControl the source watches the address book only while
     * it has observers.
     */
    public static ObservableSlotSource createContactSlot(Context context, boolean autoControl) {
        return new ContactSlotSource(context, autoControl);
    }
}

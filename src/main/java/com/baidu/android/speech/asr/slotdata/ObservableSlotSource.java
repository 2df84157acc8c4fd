/*
 * Base class for slot data sources that push themselves to observers through a private Observable.
 * Subclasses implement getData, start and stop, and call notifyChanged when their list may have
 * changed. Observers are told only when the list's hash differs from the last hash sent, and they
 * receive this source as the argument. When autoControl is on, adding or removing observers also
 * starts or stops the source.
 */
package com.baidu.android.speech.asr.slotdata;

import android.content.Context;
import android.util.Log;

import com.baidu.android.speech.asr.NoProGuard;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class ObservableSlotSource implements NoProGuard, ISlotDataSource {

    private String dataType;

    private Observable observerManager = new SlotObservable();

    protected Context mContext;
    private boolean autoControl;

    /**
     * Every add or delete recounts the observers after the change. With zero left the source is
     * stopped; with any other count it is started. This means start runs again on each added
     * observer, even if the source is already running.
     */
    final class SlotObservable extends Observable {

        private ObservableSlotSource slotSource;

        private SlotObservable() {
            this.slotSource = ObservableSlotSource.this;
        }

        @Override
        public final void addObserver(Observer observer) {
            super.addObserver(observer);
            if (slotSource.autoControl) {
                if (slotSource.observerManager.countObservers() == 0) {
                    slotSource.stop();
                } else {
                    slotSource.start();
                }
            }
        }

        @Override
        public final synchronized void deleteObserver(Observer observer) {
            super.deleteObserver(observer);
            if (slotSource.autoControl) {
                if (slotSource.observerManager.countObservers() == 0) {
                    slotSource.stop();
                } else {
                    slotSource.start();
                }
            }
        }

        @Override
        public final synchronized void deleteObservers() {
            super.deleteObservers();
            if (slotSource.autoControl) {
                if (slotSource.observerManager.countObservers() == 0) {
                    slotSource.stop();
                } else {
                    slotSource.start();
                }
            }
        }

        @Override
        public final void notifyObservers(Object data) {
            // Observable.notifyObservers does nothing unless the changed flag is set. Setting it
            // here makes every call deliver, and Observable clears the flag again after notifying.
            setChanged();
            super.notifyObservers(data);
        }

    }

    public ObservableSlotSource(Context context, String dataType, boolean autoControl) {
        // Keeps the application context rather than the one passed in, so a short-lived context is
        // not retained. The context passed in must be non-null.
        this.mContext = context.getApplicationContext();
        this.dataType = dataType;
        this.autoControl = autoControl;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    @Override
    public Observable getObserverManager() {
        return observerManager;
    }

    /**
     * Starts at -1, the same value used for a null list, so a first call that returns null sends
     * nothing. An empty list hashes to 1, so it does send.
     */
    private int lastDataHash = -1;

    /**
     * It is used to call by the sub-class,
     * notify observers changed when this method is called.
     */
    protected void notifyChanged() {
        if(Log.isLoggable("ObservableSlotSource", Log.DEBUG)){
            Log.d("ObservableSlotSource", "notifyChanged Observer size is "+observerManager.countObservers());
        }
        List<String> newData = getData();
        int newDataHash = -1;
        if (newData != null && newData.size() >= 0) {
            newDataHash = newData.hashCode();
        }
        // Equal hashes count as unchanged data. For example, two calls that both return ["a"]
        // notify observers only once.
        if (lastDataHash != newDataHash) {
            this.lastDataHash = newDataHash;
            observerManager.notifyObservers(this);
        } else {
            if(Log.isLoggable("ObservableSlotSource", Log.DEBUG)){
                Log.d("ObservableSlotSource", "data not changed");
            }
        }
    }

    public abstract void start();

    public abstract void stop();

}
